/*
 * Checks that AudioRoute follows the output devices reported by Robolectric's shadow AudioManager.
 * A speaker alone reads as SPEAKER "Phone speaker", adding wired headphones switches to WIRED, and
 * swapping them for Bluetooth A2DP gives BLUETOOTH. A device list with only a telephony output
 * falls back to OutputDevice.Speaker. Each test sets the devices before calling AudioRoute.start,
 * and later changes pass the notify flag so that registered device callbacks see them.
 */
package com.example.audio

import android.content.Context
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.AudioDeviceInfoBuilder

@RunWith(RobolectricTestRunner::class)
class AudioRouteTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val audio = shadowOf(context.getSystemService(AudioManager::class.java))

    @Test
    fun followsTheConnectedOutput() {
        val speaker = device(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER)
        audio.setOutputDevices(listOf(speaker))
        AudioRoute.start(context)
        assertRoute(OutputKind.SPEAKER, "Phone speaker")

        val wired = device(AudioDeviceInfo.TYPE_WIRED_HEADPHONES)
        audio.addOutputDevice(wired, true)
        assertRoute(OutputKind.WIRED, "Wired headphones")

        audio.removeOutputDevice(wired, true)
        audio.addOutputDevice(device(AudioDeviceInfo.TYPE_BLUETOOTH_A2DP), true)
        assertRoute(OutputKind.BLUETOOTH, "Bluetooth headphones")
    }

    @Test
    fun noKnownOutputReadsAsTheSpeaker() {
        audio.setOutputDevices(listOf(device(AudioDeviceInfo.TYPE_TELEPHONY)))
        AudioRoute.start(context)
        assertEquals(OutputDevice.Speaker, AudioRoute.output.value)
    }

    private fun assertRoute(kind: OutputKind, label: String) {
        // Runs pending main-looper work so that any update AudioRoute queued there is in place
        // before output is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(kind, AudioRoute.output.value.kind)
        assertEquals(label, AudioRoute.output.value.label)
    }

    private fun device(type: Int): AudioDeviceInfo = AudioDeviceInfoBuilder.newBuilder().setType(type).build()
}
