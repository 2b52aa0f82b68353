/*
 * Kinds of audio output, which select a device's volume key and label.
 */
package com.example.audio

enum class OutputKind {
    SPEAKER,
    WIRED,
    USB,
    BLUETOOTH,
    HEARING_AID,
    UNKNOWN
}
