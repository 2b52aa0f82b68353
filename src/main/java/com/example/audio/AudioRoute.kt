/*
 * Follows the platform's audio outputs: it reads AudioManager's output devices when started and
 * again whenever its device callback reports one added or removed, and publishes the one media
 * plays on as an OutputDevice. A connected headset, USB, Bluetooth or hearing-aid output wins over
 * the built-in speaker, and with no known output the value is the speaker.
 */
package com.example.audio

import android.content.Context
import android.media.AudioDeviceCallback
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object AudioRoute {
    private val _output = MutableStateFlow(OutputDevice.Speaker)
    val output: StateFlow<OutputDevice> = _output.asStateFlow()

    private var manager: AudioManager? = null

    /** Preference when several outputs are connected; UNKNOWN outputs are never chosen. */
    private val priority = listOf(
        OutputKind.WIRED, OutputKind.USB, OutputKind.BLUETOOTH, OutputKind.HEARING_AID, OutputKind.SPEAKER
    )

    private val callback = object : AudioDeviceCallback() {
        override fun onAudioDevicesAdded(addedDevices: Array<out AudioDeviceInfo>) = refresh()
        override fun onAudioDevicesRemoved(removedDevices: Array<out AudioDeviceInfo>) = refresh()
    }

    /** Registers once per AudioManager, so a second start with the same app does nothing. */
    fun start(context: Context) {
        val audio = context.applicationContext.getSystemService(AudioManager::class.java) ?: return
        if (audio === manager) return
        manager?.unregisterAudioDeviceCallback(callback)
        manager = audio
        audio.registerAudioDeviceCallback(callback, Handler(Looper.getMainLooper()))
        refresh()
    }

    private fun refresh() {
        val devices = manager?.getDevices(AudioManager.GET_DEVICES_OUTPUTS).orEmpty().map(::toOutput)
        _output.value = priority.firstNotNullOfOrNull { kind -> devices.firstOrNull { it.kind == kind } }
            ?: OutputDevice.Speaker
    }

    private fun toOutput(info: AudioDeviceInfo): OutputDevice {
        val kind = when (info.type) {
            AudioDeviceInfo.TYPE_WIRED_HEADPHONES,
            AudioDeviceInfo.TYPE_WIRED_HEADSET,
            AudioDeviceInfo.TYPE_LINE_ANALOG,
            AudioDeviceInfo.TYPE_AUX_LINE -> OutputKind.WIRED
            AudioDeviceInfo.TYPE_USB_HEADSET,
            AudioDeviceInfo.TYPE_USB_DEVICE,
            AudioDeviceInfo.TYPE_USB_ACCESSORY -> OutputKind.USB
            AudioDeviceInfo.TYPE_BLUETOOTH_A2DP,
            AudioDeviceInfo.TYPE_BLUETOOTH_SCO,
            AudioDeviceInfo.TYPE_BLE_HEADSET,
            AudioDeviceInfo.TYPE_BLE_SPEAKER -> OutputKind.BLUETOOTH
            AudioDeviceInfo.TYPE_HEARING_AID -> OutputKind.HEARING_AID
            AudioDeviceInfo.TYPE_BUILTIN_SPEAKER,
            AudioDeviceInfo.TYPE_BUILTIN_SPEAKER_SAFE -> OutputKind.SPEAKER
            else -> OutputKind.UNKNOWN
        }
        return OutputDevice(kind, info.productName?.toString().orEmpty())
    }
}
