/*
 * Runs each stereo sample pair through eight filter stages per channel: three tone bands, then the
 * EQ bands. configure sets the sample rate and resets every stage. applySettings recomputes all
 * stages from the settings, and process leaves the filtered pair in leftOut and rightOut.
 */
package com.example.audio

internal class StereoFilterChain {
    // Bass, mid and treble tone bands followed by the EQ bands.
    private val stages = 8
    private val leftFilters = Array(stages) { Biquad() }
    private val rightFilters = Array(stages) { Biquad() }
    private var sampleRate = 44100
    var leftOut = 0f
        private set

    var rightOut = 0f
        private set

    fun configure(rate: Int) {
        this.sampleRate = rate
        // Band settings use the rate from their last configuration, so applySettings must run
        // again after this call.
        reset()
    }

    fun applySettings(settings: IndigoSettings) {
        configureBand(0, 120f, settings.toneBassDb, FilterKind.LOW_SHELF)
        configureBand(1, 1_000f, settings.toneMidDb, FilterKind.PEAK)
        configureBand(2, 7_000f, settings.toneTrebleDb, FilterKind.HIGH_SHELF)
        indigoEqFrequencies.forEachIndexed { index, frequency ->
            val gain = if (settings.eqEnabled) settings.eqBandsDb.getOrElse(index) { 0f } else 0f
            // EQ bands occupy stage 3 onward, after the three tone stages.
            configureBand(index + 3, frequency.toFloat(), gain, FilterKind.PEAK)
        }
    }

    private enum class FilterKind { LOW_SHELF, PEAK, HIGH_SHELF }

    private fun configureBand(index: Int, frequencyHz: Float, gainDb: Float, kind: FilterKind) {
        // Gain is clamped to ±12 dB, and frequency is kept between 30 Hz and 45% of the sample
        // rate; at 44100 Hz, a 20000 Hz band becomes 19845 Hz.
        val g = gainDb.coerceIn(-12f, 12f)
        val f = frequencyHz.coerceIn(30f, sampleRate * 0.45f)
        when (kind) {
            FilterKind.LOW_SHELF -> {
                leftFilters[index].lowShelf(sampleRate, f, g)
                rightFilters[index].lowShelf(sampleRate, f, g)
            }
            FilterKind.PEAK -> {
                leftFilters[index].peak(sampleRate, f, g, 1.1f)
                rightFilters[index].peak(sampleRate, f, g, 1.1f)
            }
            FilterKind.HIGH_SHELF -> {
                leftFilters[index].highShelf(sampleRate, f, g)
                rightFilters[index].highShelf(sampleRate, f, g)
            }
        }
    }

    fun process(left: Float, right: Float) {
        var l = left
        var r = right
        // Stages run in index order, so each channel gets tone filtering before the EQ. Left and
        // right keep separate filter state.
        for (i in 0 until stages) {
            l = leftFilters[i].process(l)
            r = rightFilters[i].process(r)
        }

        // Results are stored in fields rather than returned, so read leftOut and rightOut before
        // the next call to process.
        leftOut = l
        rightOut = r
    }

    fun reset() {
        leftFilters.forEach { it.reset() }
        rightFilters.forEach { it.reset() }
    }
}
