/*
 * Checks that settings changes made through Indigo reach each IndigoAudioProcessor attached to it,
 * including one attached after the change. Every processor is attached, configured for 16-bit
 * stereo or six-channel PCM at 44.1 kHz, and flushed. Each test then feeds float samples encoded
 * as little-endian shorts and decodes the output the same way. setUp resets the shared Indigo
 * settings to a neutral state, so each test starts from stage and even volume off. The tests cover
 * an EQ band boost, presets, mono, extra channels, balance, the headphone limit, the limiter, and
 * the rule that a settings change lands only between buffers.
 */
package com.example.audio

import androidx.media3.common.C
import androidx.media3.common.audio.AudioProcessor
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.sin
import kotlin.math.sqrt

/** Settings changes go through Indigo to the attached processor, as in the player. */
@RunWith(RobolectricTestRunner::class)
class IndigoAudioProcessorTest {
    /** Stage and even volume off, so only the control under test changes the sound. */
    private val neutral = IndigoSettings(evenVolume = false, spatialEnabled = false)
    private lateinit var processor: IndigoAudioProcessor

    @Before
    fun setUp() {
        // Indigo's settings outlive a single test, so without this reset a band or preset from an
        // earlier test would change every measurement here.
        Indigo.apply(neutral)
        processor = attachedProcessor()
    }

    @Test
    fun boostedBandRaisesItsToneAndLeavesAFarOne() {
        // Band 1 is raised by 12 dB, and 10^(12/20) ≈ 3.98 is the amplitude ratio the near gain is
        // expected to reach.
        val settings = Indigo.setBand(1, 12f)
        assertTrue(settings.eqEnabled)

        val near = gain(processor, indigoEqFrequencies[1].toDouble())
        // A fresh processor measures the far tone, so filter state left by the near sine does not
        // colour it; 12 kHz should stay at unity gain.
        val far = gain(attachedProcessor(), 12_000.0)
        assertEquals(3.98, near, 0.25)
        assertEquals(1.0, far, 0.05)
    }

    @Test
    fun presetSetsItsBandsAndReachesAProcessorAttachedLater() {
        val bass = Indigo.applyPreset(IndigoEqPreset.BASS_BOOST)
        assertTrue(bass.eqEnabled)
        assertEquals(IndigoEqPreset.BASS_BOOST.bandsDb, bass.eqBandsDb)
        // A gain above 1.8 at 60 Hz is roughly +5 dB, which shows the preset reached a processor
        // attached only after the preset was applied.
        assertTrue(gain(attachedProcessor(), 60.0) > 1.8)

        val off = Indigo.applyPreset(IndigoEqPreset.OFF)
        assertEquals(false, off.eqEnabled)
        assertTrue(off.eqBandsDb.all { it == 0f })
        assertEquals(1.0, gain(attachedProcessor(), 60.0), 0.02)
    }

    @Test
    fun monoMakesBothChannelsEqual() {
        Indigo.apply(neutral.copy(mono = true))
        val out = processor.run(frames(10) { floatArrayOf(0.4f, 0.1f) })
        for (i in out.indices step 2) {
            // Mono averages the two channels, (0.4 + 0.1) / 2 = 0.25, and writes that value to
            // both sides.
            assertEquals(0.25f, out[i], 1e-3f)
            assertEquals(out[i], out[i + 1], 0f)
        }
    }

    @Test
    fun channelsAfterTheFirstTwoPassThrough() {
        Indigo.apply(neutral.copy(mono = true))
        // Ten six-channel frames give 60 samples. Only channels 0 and 1 are mixed to 0.25, and
        // channels 2 to 5 come out unchanged.
        val out = attachedProcessor(channels = 6).run(frames(10) { floatArrayOf(0.4f, 0.1f, 0.3f, -0.2f, 0.5f, 0.6f) })
        assertEquals(60, out.size)
        for (i in out.indices step 6) {
            assertArrayEquals(floatArrayOf(0.25f, 0.25f, 0.3f, -0.2f, 0.5f, 0.6f), out.copyOfRange(i, i + 6), 1e-3f)
        }
    }

    @Test
    fun balanceLowersTheOtherSide() {
        Indigo.apply(neutral.copy(balance = 0.5f))
        val right = processor.run(frames(10) { floatArrayOf(0.4f, 0.4f) })
        // A balance of +0.5 leans right: the left side drops to 0.4 × 0.5 = 0.2 and the right side
        // keeps 0.4. The negative case below mirrors this.
        assertEquals(0.2f, right[0], 1e-3f)
        assertEquals(0.4f, right[1], 1e-3f)

        Indigo.apply(neutral.copy(balance = -0.5f))
        val left = processor.run(frames(10) { floatArrayOf(0.4f, 0.4f) })
        assertEquals(0.4f, left[0], 1e-3f)
        assertEquals(0.2f, left[1], 1e-3f)
    }

    @Test
    fun headphoneLimitAndLimiterCapPeaks() {
        Indigo.apply(neutral.copy(headphoneLimit = 0.5f))
        val capped = processor.run(frames(100) { floatArrayOf(0.8f, -0.8f) })
        // 0.8 is under the limiter's 0.92, so only the headphone limit acts: 0.8 × 0.5 = 0.4.
        assertEquals(0.4f, capped.maxOf { abs(it) }, 1e-3f)

        // A full-scale peak is held to the limiter's 0.92 before the headphone limit.
        Indigo.apply(neutral)
        val limited = attachedProcessor().run(frames(100) { floatArrayOf(1f, -1f) })
        assertEquals(0.92f, limited.maxOf { abs(it) }, 1e-3f)
    }

    @Test
    fun settingsChangeOnlyBetweenBuffers() {
        val input = frames(10) { floatArrayOf(0.4f, 0.1f) }
        processor.queueInput(pcm(input))
        // Arrives after the first buffer was processed: that buffer stays as it was.
        Indigo.apply(neutral.copy(mono = true))
        val first = processor.output()
        val second = processor.run(input)

        // The first buffer was processed under the neutral settings, so 0.4 and 0.1 come back
        // unmixed within the 16-bit rounding tolerance.
        assertArrayEquals(input, first, 1e-3f)
        assertTrue(second.all { abs(it - 0.25f) < 1e-3f })
    }

    /**
     * The processor is attached before it is configured, so it holds the current settings. The
     * configured format takes effect only on flush(), which is why flush() follows configure().
     */
    private fun attachedProcessor(channels: Int = 2): IndigoAudioProcessor = IndigoAudioProcessor().also {
        Indigo.attach(it)
        it.configure(AudioProcessor.AudioFormat(RATE, channels, C.ENCODING_PCM_16BIT))
        it.flush()
    }

    /** Output over input RMS of a one-second sine, measured after the filters settle. */
    private fun gain(processor: IndigoAudioProcessor, hz: Double): Double {
        // One second of sine at amplitude 0.1 keeps even a +12 dB boost well under the limiter, so
        // only the filters shape the level.
        val input = frames(RATE) { i ->
            val v = (0.1 * sin(2 * PI * hz * i / RATE)).toFloat()
            floatArrayOf(v, v)
        }
        val out = processor.run(input)
        // Both RMS values start half a second in, which skips the settling of the filters.
        return rms(out, RATE / 2) / rms(input, RATE / 2)
    }

    private fun rms(interleaved: FloatArray, fromFrame: Int): Double {
        var sum = 0.0
        var n = 0
        // Only the left channel is read, at even indices; both channels carry the same sine.
        for (i in fromFrame * 2 until interleaved.size step 2) {
            sum += interleaved[i] * interleaved[i]
            n++
        }
        return sqrt(sum / n)
    }

    private fun frames(count: Int, frame: (Int) -> FloatArray): FloatArray =
        (0 until count).flatMap { frame(it).toList() }.toFloatArray()

    private fun IndigoAudioProcessor.run(samples: FloatArray): FloatArray {
        queueInput(pcm(samples))
        return output()
    }

    private fun IndigoAudioProcessor.output(): FloatArray {
        val out = getOutput().order(ByteOrder.LITTLE_ENDIAN)
        // Each output sample is two bytes, so remaining() / 2 shorts are decoded back to floats by
        // dividing by 32768.
        return FloatArray(out.remaining() / 2) { out.getShort() / 32_768f }
    }

    private fun pcm(samples: FloatArray): ByteBuffer {
        val buffer = ByteBuffer.allocateDirect(samples.size * 2).order(ByteOrder.LITTLE_ENDIAN)
        // Scaling by 32767 keeps 1.0 inside a short. Decoding by 32768 returns about 0.99997,
        // which stays within the tests' 1e-3 tolerance.
        samples.forEach { buffer.putShort((it * 32_767f).toInt().toShort()) }
        buffer.flip()
        return buffer
    }

    private companion object { const val RATE = 44_100 }
}
