/*
 * Holds the user-facing controls as an immutable value; IndigoAudioProcessor uses it only after
 * sanitised has clamped every field.
 */
package com.example.audio

/** Playback controls applied by [IndigoAudioProcessor]. */
data class IndigoSettings(
    val toneBassDb: Float = 0f,
    val toneMidDb: Float = 0f,
    val toneTrebleDb: Float = 0f,
    val eqEnabled: Boolean = false,
    val eqPreset: IndigoEqPreset = IndigoEqPreset.OFF,
    val eqBandsDb: List<Float> = IndigoEqPreset.OFF.bandsDb,
    val evenVolume: Boolean = true,
    val spatialEnabled: Boolean = true,
    val width: Float = 0.35f,
    val room: Float = 0.12f,
    val mono: Boolean = false,
    val balance: Float = 0f,
    val headphoneLimit: Float = 1f,
) {
    /**
     * Gives eqBandsDb exactly one entry per indigoEqFrequencies item, padding missing entries with
     * 0 dB and dropping extras. Tone and band gains are limited to ±12 dB, and headphoneLimit to
     * 0.2..1.
     */
    fun sanitised(): IndigoSettings = copy(
        toneBassDb = toneBassDb.coerceIn(-12f, 12f),
        toneMidDb = toneMidDb.coerceIn(-12f, 12f),
        toneTrebleDb = toneTrebleDb.coerceIn(-12f, 12f),
        eqBandsDb = indigoEqFrequencies.indices.map { eqBandsDb.getOrElse(it) { 0f }.coerceIn(-12f, 12f) },
        width = width.coerceIn(0f, 1f),
        room = room.coerceIn(0f, 1f),
        balance = balance.coerceIn(-1f, 1f),
        headphoneLimit = headphoneLimit.coerceIn(0.2f, 1f),
    )
}

/*
 * Band centre frequencies in hertz; their count sets the length of sanitised band lists.
 */
val indigoEqFrequencies: List<Int> = listOf(60, 240, 1000, 3500, 12000)
