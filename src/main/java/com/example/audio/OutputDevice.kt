/*
 * Describes an audio output by kind and name. The kind alone selects both the key for the output's
 * remembered volume and its display label; Speaker is the shared built-in speaker value.
 */
package com.example.audio

data class OutputDevice(
    val kind: OutputKind,
    val name: String
) {
    /**
     * Key for the remembered per-output volume. It depends only on [kind],
     * not on [name].
     */
    val levelKey: String
        get() = when (kind) {
            OutputKind.USB -> "usb"
            OutputKind.BLUETOOTH -> "bluetooth"
            OutputKind.HEARING_AID -> "hearing_aid"
            OutputKind.WIRED -> "wired"
            OutputKind.SPEAKER -> "speaker"
            OutputKind.UNKNOWN -> "unknown"
        }

    /**
     * The label ignores name, so two different Bluetooth devices both read as Bluetooth
     * headphones.
     */
    val label: String
        get() = when (kind) {
            OutputKind.WIRED -> "Wired headphones"
            OutputKind.USB -> "USB audio"
            OutputKind.BLUETOOTH -> "Bluetooth headphones"
            OutputKind.HEARING_AID -> "Hearing aid (Bluetooth LE)"
            OutputKind.SPEAKER -> "Phone speaker"
            OutputKind.UNKNOWN -> "Audio output"
        }

    /**
     * UNKNOWN is treated as not a headset, the same as the speaker.
     */
    val isHeadset: Boolean
        get() = kind != OutputKind.SPEAKER && kind != OutputKind.UNKNOWN

    companion object {
        val Speaker = OutputDevice(OutputKind.SPEAKER, "Phone speaker")
    }
}
