/*
 * Names three choices, COUNTRY, GENRE and SORT, visible only within this file.
 */
package com.example.ui.screens

internal enum class TunePickerSheet { COUNTRY, GENRE, SORT }
