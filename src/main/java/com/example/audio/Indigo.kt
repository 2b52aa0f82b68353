/*
 * The one holder of the live engine settings. The playback service attaches the processor of its
 * player, which gets the current settings at once and every later change as soon as it is made.
 */
package com.example.audio

object Indigo {
    @Volatile private var settings = IndigoSettings()
    @Volatile private var processor: IndigoAudioProcessor? = null

    /** Called with the processor placed in the player's audio sink; it replaces any earlier one. */
    fun attach(processor: IndigoAudioProcessor) {
        this.processor = processor
        processor.update(settings)
    }

    fun current(): IndigoSettings = settings

    fun apply(settings: IndigoSettings) {
        val clean = settings.sanitised()
        this.settings = clean
        processor?.update(clean)
    }

    /** OFF switches the equaliser off and flattens it; any other preset switches it on with its bands. */
    fun applyPreset(preset: IndigoEqPreset): IndigoSettings {
        apply(
            settings.copy(
                eqEnabled = preset != IndigoEqPreset.OFF,
                eqPreset = preset,
                eqBandsDb = preset.bandsDb,
            )
        )
        return settings
    }

    /**
     * Moving a band makes the user's own curve: the equaliser is on and no preset is chosen, which
     * the sheet shows as OFF with eqEnabled true.
     */
    fun setBand(index: Int, gainDb: Float): IndigoSettings {
        val bands = settings.eqBandsDb.toMutableList()
        if (index in bands.indices) bands[index] = gainDb
        apply(settings.copy(eqEnabled = true, eqPreset = IndigoEqPreset.OFF, eqBandsDb = bands))
        return settings
    }
}
