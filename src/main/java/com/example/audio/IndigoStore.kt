/*
 * Persists engine settings as one semicolon-separated key=value string in private shared
 * preferences. It also stores a separate float per output for remembered volume. load parses
 * exactly what save writes, and falls back to defaults for entries that are missing or cannot be
 * parsed.
 */
package com.example.audio

import android.content.Context
import android.content.SharedPreferences

object IndigoStore {
    private const val PREFS = "indigo_engine"
    private const val KEY_SETTINGS = "settings"

    fun load(context: Context): IndigoSettings {
        // When nothing has been stored yet, the defaults come straight from the IndigoSettings
        // constructor.
        val values = prefs(context).getString(KEY_SETTINGS, null)
            ?: return IndigoSettings()
        val map = values.split(';')
            .mapNotNull { entry ->
                val index = entry.indexOf('=')
                // Splits at the first '=', so a value may itself contain '='. An entry with no
                // '=', or with an empty key (index 0), is dropped, and a repeated key keeps its
                // last value through toMap; for example "width=0.35" gives width to "0.35".
                if (index <= 0) null else entry.substring(0, index) to entry.substring(index + 1)
            }
            .toMap()
        // An unknown or missing preset name becomes OFF instead of failing.
        val preset = map["eqPreset"]
            ?.let { name -> IndigoEqPreset.entries.firstOrNull { it.name == name } }
            ?: IndigoEqPreset.OFF

        fun float(key: String, fallback: Float): Float =
            map[key]?.toFloatOrNull() ?: fallback

        // Only the exact strings "true" and "false" parse; anything else takes the fallback.
        fun bool(key: String, fallback: Boolean): Boolean =
            map[key]?.toBooleanStrictOrNull() ?: fallback

        // Band values that do not parse are skipped, so the list can be shorter than what was
        // stored. With no eqBands entry at all, the chosen preset's bands are used.
        val eqBands = map["eqBands"]
            ?.split(',')
            ?.mapNotNull { it.toFloatOrNull() }
            ?: preset.bandsDb

        return IndigoSettings(
            toneBassDb = float("toneBass", 0f),
            toneMidDb = float("toneMid", 0f),
            toneTrebleDb = float("toneTreble", 0f),
            eqEnabled = bool("eqEnabled", false),
            eqPreset = preset,
            eqBandsDb = eqBands,
            evenVolume = bool("evenVolume", true),
            spatialEnabled = bool("spatial", true),
            width = float("width", 0.35f),
            room = float("room", 0.12f),
            mono = bool("mono", false),
            balance = float("balance", 0f),
            headphoneLimit = float("limit", 1f)
        ).sanitised()
    }

    fun save(context: Context, settings: IndigoSettings) {
        // Serialises the sanitised copy, which is the same form that load ends with.
        val clean = settings.sanitised()
        val value = buildString {
            append("toneBass=").append(clean.toneBassDb)
            append(";toneMid=").append(clean.toneMidDb)
            append(";toneTreble=").append(clean.toneTrebleDb)
            append(";eqEnabled=").append(clean.eqEnabled)
            append(";eqPreset=").append(clean.eqPreset.name)
            // The bands are comma-joined inside the semicolon list, which matches the split in
            // load.
            append(";eqBands=").append(clean.eqBandsDb.joinToString(","))
            append(";evenVolume=").append(clean.evenVolume)
            append(";spatial=").append(clean.spatialEnabled)
            append(";width=").append(clean.width)
            append(";room=").append(clean.room)
            append(";mono=").append(clean.mono)
            append(";balance=").append(clean.balance)
            append(";limit=").append(clean.headphoneLimit)
        }
        // apply writes to disk asynchronously, but a load made right after still sees the new
        // string.
        prefs(context).edit().putString(KEY_SETTINGS, value).apply()
    }

    /**
     * Remembered volume for an output, or null when none in 0..1 is stored.
     */
    fun deviceVolume(context: Context, key: String): Float? {
        // -1 marks an absent value because it lies outside 0..1, so the filter below turns it into
        // null.
        val value = prefs(context).getFloat("volume_$key", -1f)
        return value.takeIf { it in 0f..1f }
    }

    fun saveDeviceVolume(context: Context, key: String, volume: Float) {
        // Clamps on write, so 1.3 is stored as 1.0 and reads back as a valid level.
        prefs(context).edit().putFloat("volume_$key", volume.coerceIn(0f, 1f)).apply()
    }

    /**
     * Always opens the same private file through the application context, whatever context the
     * caller passes.
     */
    private fun prefs(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
}
