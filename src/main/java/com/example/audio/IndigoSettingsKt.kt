/*
 * Band centre frequencies in hertz; their count sets the length of sanitised band lists.
 */
@file:JvmName("IndigoSettingsKt")

package com.example.audio

val indigoEqFrequencies: List<Int> = listOf(60, 240, 1000, 3500, 12000)
