package com.example.player

import com.example.data.model.RadioStation

/** Where playback stands, as [RadioPlaybackController] reports it. */
enum class PlaybackStatus { IDLE, BUFFERING, PLAYING, PAUSED, RECONNECTING, ERROR }

/**
 * What the UI shows of playback. [trackTitle] is the live stream's title (ICY metadata) while the
 * current station sends one.
 */
data class PlaybackUiState(
    val status: PlaybackStatus = PlaybackStatus.IDLE,
    val currentStation: RadioStation? = null,
    val trackTitle: String? = null,
    val errorMessage: String? = null,
    val volume: Float = 1f,
    val isMuted: Boolean = false,
    val shuffleEnabled: Boolean = false,
) {
    val isPlaying: Boolean get() = status == PlaybackStatus.PLAYING
    val isBuffering: Boolean get() = status == PlaybackStatus.BUFFERING || status == PlaybackStatus.RECONNECTING
}
