/*
 * Runs a chain of effects on interleaved PCM inside the Media3 audio pipeline. update stores a
 * sanitised settings snapshot and marks it dirty. The next queueInput copies that snapshot into
 * active and gives it to the filter chain before any samples are processed, so settings change
 * only between buffers. onConfigure records the format, configures the filters and sizes the echo
 * buffers, and onFlush clears all running state. Every frame goes through renderFrame, and the
 * 16-bit and float loops write out its result.
 */
package com.example.audio

import androidx.media3.common.C
import androidx.media3.common.audio.AudioProcessor
import androidx.media3.common.audio.BaseAudioProcessor
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.sqrt

/**
 * Media3 audio processor applying tone filters, volume riding, stereo width,
 * a short room echo, mono/balance and a peak limiter to 16-bit and float PCM.
 */
class IndigoAudioProcessor : BaseAudioProcessor() {
    /**
     * Written by update and read only in queueInput; renderFrame reads active, which stays fixed
     * for a whole buffer.
     */
    @Volatile private var pending: IndigoSettings = IndigoSettings()
    private var active: IndigoSettings = IndigoSettings()
    @Volatile private var filtersDirty = true
    private var sampleRate: Int = 44_100
    private var channelCount: Int = 2
    private var encoding: Int = C.ENCODING_PCM_16BIT
    private val filters = StereoFilterChain()

    /**
     * The running level, rider gain and limiter envelope carry across buffers until onFlush resets
     * them.
     */
    private var meanSquare = 0.0f
    private var riderGain = 1.0f
    private var limiterEnvelope = 0.0f
    /**
     * Ring buffers for the echo, sized by allocateRoom; they stay empty until onConfigure runs,
     * which renderFrame checks before using them.
     */
    private var roomLeft = FloatArray(0)
    private var roomRight = FloatArray(0)
    private var roomIndex = 0
    /**
     * Hold the result of the last renderFrame call, which the sample loops read straight after it.
     */
    private var outLeft = 0.0f
    private var outRight = 0.0f

    fun update(settings: IndigoSettings) {
        pending = settings.sanitised()
        filtersDirty = true
    }

    override fun onConfigure(inputAudioFormat: AudioProcessor.AudioFormat): AudioProcessor.AudioFormat {
        sampleRate = inputAudioFormat.sampleRate
        channelCount = inputAudioFormat.channelCount
        encoding = inputAudioFormat.encoding
        filters.configure(sampleRate)
        allocateRoom()
        filtersDirty = true
        return inputAudioFormat
    }

    override fun onFlush() {
        filters.reset()
        roomLeft.fill(0f)
        roomRight.fill(0f)
        roomIndex = 0
        meanSquare = 0f
        riderGain = 1f
        limiterEnvelope = 0f
    }

    override fun onReset() = onFlush()

    override fun queueInput(inputBuffer: ByteBuffer) {
        val remaining = inputBuffer.remaining()
        if (remaining <= 0) return
        if (filtersDirty) {
            // Cleared before pending is read, so an update made meanwhile marks it dirty again.
            filtersDirty = false
            active = pending
            filters.applySettings(active)
        }
        // Sized to the input, because the processed formats write one output sample per input
        // sample in the same encoding.
        val output = replaceOutputBuffer(remaining)
        when (encoding) {
            C.ENCODING_PCM_16BIT -> process16(inputBuffer, output)
            C.ENCODING_PCM_FLOAT -> processFloat(inputBuffer, output)
            else -> output.put(inputBuffer.duplicate())
        }
        output.flip()
        // Marks the whole input as consumed, including any trailing bytes that do not fill a
        // frame.
        inputBuffer.position(inputBuffer.limit())
    }

    private fun process16(input: ByteBuffer, output: ByteBuffer) {
        input.order(ByteOrder.LITTLE_ENDIAN)
        output.order(ByteOrder.LITTLE_ENDIAN)
        val stereo = channelCount >= 2
        // Two bytes per sample; with one channel, each sample is fed to both sides and only the
        // left output is written back. Channels after the first two pass through unchanged.
        val frames = input.remaining() / (channelCount * 2)
        repeat(frames) {
            val rawLeft = input.getShort() / 32_768f
            val rawRight = if (stereo) input.getShort() / 32_768f else rawLeft
            renderFrame(rawLeft, rawRight)
            output.putShort(outLeft.pcm16())
            if (stereo) output.putShort(outRight.pcm16())
            repeat(channelCount - 2) { output.putShort(input.getShort()) }
        }
    }

    private fun processFloat(input: ByteBuffer, output: ByteBuffer) {
        input.order(ByteOrder.LITTLE_ENDIAN)
        output.order(ByteOrder.LITTLE_ENDIAN)
        val stereo = channelCount >= 2
        val frames = input.remaining() / (channelCount * 4)
        repeat(frames) {
            val rawLeft = input.getFloat()
            val rawRight = if (stereo) input.getFloat() else rawLeft
            renderFrame(rawLeft, rawRight)
            output.putFloat(outLeft.coerceIn(-1f, 1f))
            if (stereo) output.putFloat(outRight.coerceIn(-1f, 1f))
            repeat(channelCount - 2) { output.putFloat(input.getFloat()) }
        }
    }

    private fun renderFrame(leftIn: Float, rightIn: Float) {
        val s = active
        filters.process(leftIn, rightIn)
        var left = filters.leftOut
        var right = filters.rightOut

        if (s.evenVolume) {
            // Keeps a slow running mean of the frame's summed squares. With both sides steady at
            // 0.1, meanSquare settles at 0.02, so the target is sqrt(0.055 / 0.02) ≈ 1.66, clamped
            // to 0.5..2. The gain then moves 0.05% of the remaining gap each frame.
            val frameSquares = (left * left + right * right) * 0.0002f
            meanSquare = meanSquare * 0.9998f + frameSquares
            val target = if (meanSquare > 0.000_000_1f) sqrt(0.055f / meanSquare).coerceIn(0.5f, 2.0f) else 1.0f
            riderGain += (target - riderGain) * 0.0005f
            left *= riderGain
            right *= riderGain
        }

        if (s.spatialEnabled && (s.width > 0.001f || s.room > 0.001f)) {
            val mid = (left + right) * 0.5f
            // Widens side by 1 + 1.6 × width, so the default 0.35 scales it by 1.56 while mid
            // stays unchanged.
            val side = (left - right) * 0.5f * (1.0f + s.width * 1.6f)
            left = mid + side
            right = mid - side
            if (s.room > 0.001f && roomLeft.isNotEmpty()) {
                // Each slot returns what was stored one buffer length earlier; feeding back the
                // opposite side at 0.35 makes the echo alternate between channels and decay, and
                // the default room 0.12 mixes it in at 0.0336.
                val wetL = roomLeft[roomIndex]
                val wetR = roomRight[roomIndex]
                roomLeft[roomIndex] = left + wetR * 0.35f
                roomRight[roomIndex] = right + wetL * 0.35f
                roomIndex = (roomIndex + 1) % roomLeft.size
                val wet = s.room * 0.28f
                left += wetL * wet
                right += wetR * wet
            }
        }

        if (s.mono) {
            val mono = (left + right) * 0.5f
            left = mono
            right = mono
        }

        // Only the side that balance points toward stays at full level: 0.5 halves the left
        // channel, and -0.5 halves the right.
        if (s.balance != 0f) {
            val b = s.balance.coerceIn(-1f, 1f)
            if (b > 0f) left *= (1f - b)
            if (b < 0f) right *= (1f + b)
        }

        val peak = max(abs(left), abs(right))
        // The envelope jumps at once to any higher peak and otherwise decays slowly toward the
        // current peak; an envelope of 1.15 gives a gain of 0.92 / 1.15 = 0.8.
        limiterEnvelope = if (peak > limiterEnvelope) peak else limiterEnvelope * 0.9994f + peak * 0.0006f
        val limiter = if (limiterEnvelope > LIMIT_THRESHOLD) LIMIT_THRESHOLD / limiterEnvelope else 1.0f
        // headphoneLimit scales the signal after the limiter, and the clamp keeps both outputs
        // within the range the writers expect.
        outLeft = (left * limiter * s.headphoneLimit).coerceIn(-1f, 1f)
        outRight = (right * limiter * s.headphoneLimit).coerceIn(-1f, 1f)
    }

    private fun allocateRoom() {
        // Holds about 23 ms of samples, which is 1014 at 44.1 kHz or 1104 at 48 kHz, clamped to
        // 64..4096.
        val size = (sampleRate * 0.023f).toInt().coerceIn(64, 4096)
        roomLeft = FloatArray(size)
        roomRight = FloatArray(size)
        roomIndex = 0
    }

    /**
     * Scales by 32767 and truncates toward zero, so 0.5 becomes 16383.
     */
    private fun Float.pcm16(): Short = (coerceIn(-1f, 1f) * 32_767f).toInt().toShort()

    private companion object { const val LIMIT_THRESHOLD = 0.92f }
}
