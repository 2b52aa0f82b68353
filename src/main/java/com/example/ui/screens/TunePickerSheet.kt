/*
 * Names the picker sheet the Tune screen has open: COUNTRY, GENRE or SORT.
 */
package com.example.ui.screens

internal enum class TunePickerSheet { COUNTRY, GENRE, SORT }
