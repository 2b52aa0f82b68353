/*
 * Holds the listener's saved settings and station lists as one immutable value, updated through
 * copy().
 */
package com.example.data.storage

import com.example.data.model.RadioStation

/**
 * Every field has a default, so an empty store yields a usable instance; the id sets drop
 * duplicates automatically.
 */
data class RadioUserPrefs(
    val likedStations: List<RadioStation> = emptyList(),
    val recentStations: List<RadioStation> = emptyList(),
    /** Listener's saved "up next" queue. */
    val odinQueue: List<RadioStation> = emptyList(),
    val skippedSwipeIds: Set<String> = emptySet(),
    val hideUnverified: Boolean = false,
    val volume: Float = 0.85f,
    /** Per-install device identifier. */
    val deviceToken: String = "",
    /** Whether house ads are shown. */
    val showHouseAds: Boolean = true,
    val dismissedHouseAdIds: Set<String> = emptySet(),
    /** Theme mode; defaults to "SYSTEM". */
    val themeMode: String = "SYSTEM",
)
