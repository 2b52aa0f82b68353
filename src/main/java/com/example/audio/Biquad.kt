/*
 * One second-order filter stage with the standard audio-EQ-cookbook (RBJ) low shelf, peak and high
 * shelf designs. Setting a design only changes the coefficients, so the running state carries on
 * until reset clears it.
 */
package com.example.audio

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

internal class Biquad {
    // Normalised coefficients (divided by a0); a new Biquad passes samples through unchanged.
    private var b0 = 1.0
    private var b1 = 0.0
    private var b2 = 0.0
    private var a1 = 0.0
    private var a2 = 0.0

    // Transposed direct form II state.
    private var z1 = 0.0
    private var z2 = 0.0

    /** Shelf slope 1, the steepest shelf without overshoot. */
    fun lowShelf(sampleRate: Int, frequencyHz: Float, gainDb: Float) {
        val a = 10.0.pow(gainDb / 40.0)
        val w0 = 2.0 * PI * frequencyHz / sampleRate
        val cosW = cos(w0)
        val alpha = sin(w0) / 2.0 * sqrt(2.0)
        val twoSqrtAAlpha = 2.0 * sqrt(a) * alpha
        set(
            b0 = a * ((a + 1) - (a - 1) * cosW + twoSqrtAAlpha),
            b1 = 2 * a * ((a - 1) - (a + 1) * cosW),
            b2 = a * ((a + 1) - (a - 1) * cosW - twoSqrtAAlpha),
            a0 = (a + 1) + (a - 1) * cosW + twoSqrtAAlpha,
            a1 = -2 * ((a - 1) + (a + 1) * cosW),
            a2 = (a + 1) + (a - 1) * cosW - twoSqrtAAlpha,
        )
    }

    fun peak(sampleRate: Int, frequencyHz: Float, gainDb: Float, q: Float) {
        val a = 10.0.pow(gainDb / 40.0)
        val w0 = 2.0 * PI * frequencyHz / sampleRate
        val cosW = cos(w0)
        val alpha = sin(w0) / (2.0 * q)
        set(
            b0 = 1 + alpha * a,
            b1 = -2 * cosW,
            b2 = 1 - alpha * a,
            a0 = 1 + alpha / a,
            a1 = -2 * cosW,
            a2 = 1 - alpha / a,
        )
    }

    /** Shelf slope 1, like [lowShelf]. */
    fun highShelf(sampleRate: Int, frequencyHz: Float, gainDb: Float) {
        val a = 10.0.pow(gainDb / 40.0)
        val w0 = 2.0 * PI * frequencyHz / sampleRate
        val cosW = cos(w0)
        val alpha = sin(w0) / 2.0 * sqrt(2.0)
        val twoSqrtAAlpha = 2.0 * sqrt(a) * alpha
        set(
            b0 = a * ((a + 1) + (a - 1) * cosW + twoSqrtAAlpha),
            b1 = -2 * a * ((a - 1) + (a + 1) * cosW),
            b2 = a * ((a + 1) + (a - 1) * cosW - twoSqrtAAlpha),
            a0 = (a + 1) - (a - 1) * cosW + twoSqrtAAlpha,
            a1 = 2 * ((a - 1) - (a + 1) * cosW),
            a2 = (a + 1) - (a - 1) * cosW - twoSqrtAAlpha,
        )
    }

    fun process(input: Float): Float {
        val x = input.toDouble()
        val y = b0 * x + z1
        z1 = b1 * x - a1 * y + z2
        z2 = b2 * x - a2 * y
        return y.toFloat()
    }

    fun reset() {
        z1 = 0.0
        z2 = 0.0
    }

    private fun set(b0: Double, b1: Double, b2: Double, a0: Double, a1: Double, a2: Double) {
        this.b0 = b0 / a0
        this.b1 = b1 / a0
        this.b2 = b2 / a0
        this.a1 = a1 / a0
        this.a2 = a2 / a0
    }
}
