/*
 * Equaliser presets shown as chips in the sound sheet. Each gives one gain in dB per entry of
 * indigoEqFrequencies (60, 240, 1000, 3500 and 12000 Hz); OFF is flat.
 */
package com.example.audio

enum class IndigoEqPreset(val label: String, val bandsDb: List<Float>) {
    OFF("Off", listOf(0f, 0f, 0f, 0f, 0f)),
    BASS_BOOST("Bass boost", listOf(6f, 3f, 0f, 0f, 0f)),
    VOCAL("Vocal", listOf(-2f, -1f, 3f, 3f, 0f)),
    TREBLE_BOOST("Treble boost", listOf(0f, 0f, 0f, 3f, 6f)),
    LOUDNESS("Loudness", listOf(5f, 2f, 0f, 2f, 4f)),
}
