/*
 * Plays radio stations through a MediaController that connects asynchronously, and keeps a
 * StateFlow of UI state in step with the player's callbacks. connect builds the controller.
 * playStation plays right away, or stores the request and replays it once the connection finishes.
 * The private Player.Listener turns player events into state changes. On stream errors it walks
 * the station's fallback URLs, then falls back to delayed reconnects capped at
 * MAX_RECONNECT_ATTEMPTS. release detaches the listener and frees the controller, after which
 * connect can run again.
 */
package com.example.player

import android.content.ComponentName
import android.content.Context
import androidx.core.content.ContextCompat
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import com.example.car.CarStationCatalog
import com.example.data.model.RadioStation
import com.google.common.util.concurrent.ListenableFuture
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * UI-facing controller over a [MediaController] bound to [RadioPlaybackService].
 * It issues playback commands and mirrors the player into [PlaybackUiState].
 *
 * Multi-station playback dedupes stations by id and builds one MediaItem queue so the
 * player can move between stations without reissuing the full list every time.
 */
class RadioPlaybackController(
    private val context: Context,
    /**
     * Called with 1 when a track reaches its end, so the caller can advance to the next station.
     */
    private val onStationAutoAdvance: ((Int) -> Unit)? = null
) {
    /**
     * Dispatchers.Main.immediate keeps reconnect coroutines on the main thread, the same thread as
     * the controller listener. SupervisorJob stops one failed child from cancelling the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    private val _state = MutableStateFlow(PlaybackUiState())
    val state: StateFlow<PlaybackUiState> = _state.asStateFlow()

    /**
     * A non-null future means a connection has already been started, so connect does nothing until
     * release or a failed connection clears it.
     */
    private var controllerFuture: ListenableFuture<MediaController>? = null
    private var mediaController: MediaController? = null

    /**
     * Fallback stream URLs for the current station, tried in order through currentUrlIndex by
     * onPlayerError.
     */
    private var candidateUrls: List<String> = emptyList()
    /**
     * Insertion order matches the queue handed to the player, and the map turns a MediaItem's
     * mediaId back into its station in onMediaItemTransition.
     */
    private val queueById = LinkedHashMap<String, RadioStation>()
    private var currentUrlIndex = 0
    /**
     * Delayed reconnect tries in the current failure run. It is reset on READY, on playing, on a
     * new station and on an item transition.
     */
    private var reconnectAttempts = 0
    private var reconnectJob: Job? = null
    /**
     * A play request made before the controller existed; the connect callback replays it.
     */
    private var pendingStation: RadioStation? = null
    private var pendingPool: List<RadioStation> = emptyList()

    fun connect() {
        if (controllerFuture != null) return
        val token = SessionToken(
            context,
            ComponentName(context, RadioPlaybackService::class.java)
        )
        val future = MediaController.Builder(context, token).buildAsync()
        controllerFuture = future
        future.addListener(
            {
                // If get fails, mediaController stays null, the future is dropped so the next play
                // request connects again, and the failure is shown as an error.
                runCatching { future.get() }.onSuccess { controller ->
                    mediaController = controller
                    controller.addListener(playerListener)
                    // Shuffle and volume may have been changed before the connection existed, so
                    // the local state is pushed to the new controller.
                    controller.shuffleModeEnabled = _state.value.shuffleEnabled
                    applyVolumeToController()
                    pendingStation?.let { station ->
                        val pool = pendingPool
                        // The pending fields are cleared before the replay, because playStation
                        // would otherwise store the same request again.
                        pendingStation = null
                        pendingPool = emptyList()
                        playStation(station, pool)
                    }
                }.onFailure {
                    controllerFuture = null
                    _state.update { it.copy(status = PlaybackStatus.ERROR, errorMessage = "The player could not start. Tap Retry to try again.") }
                }
            },
            ContextCompat.getMainExecutor(context)
        )
    }

    /**
     * Begins playback for [station] with a MediaItem queue built from [station] + [pool].
     */
    fun playStation(station: RadioStation, pool: List<RadioStation> = emptyList()) {
        val current = _state.value
        // Repeat requests for the station that is already playing, buffering or reconnecting are
        // ignored so a tap does not restart the stream; PAUSED, ERROR and IDLE fall through and
        // restart. The controller must hold the station too, so a request stored before the
        // connection existed is replayed.
        if (
            current.currentStation?.id == station.id &&
            mediaController?.currentMediaItem?.mediaId == station.id &&
            (current.status == PlaybackStatus.PLAYING ||
                current.status == PlaybackStatus.BUFFERING ||
                current.status == PlaybackStatus.RECONNECTING)
        ) {
            return
        }

        // A scheduled reconnect for the previous station must not fire after the switch.
        reconnectJob?.cancel()
        reconnectAttempts = 0
        candidateUrls = station.allStreamUrls()
        currentUrlIndex = 0

        // currentStation is still set with the error, so retryCurrent knows what to retry.
        if (candidateUrls.isEmpty()) {
            _state.update {
                it.copy(
                    status = PlaybackStatus.ERROR,
                    currentStation = station,
                    errorMessage = "No playable stream URL found for this station."
                )
            }
            return
        }

        // The requested station goes first so distinctBy keeps it over any pool duplicate.
        // Example: station A with pool [B, A, C], where C has no URLs, gives the queue [A, B].
        val queue = (listOf(station) + pool)
            .distinctBy { it.id }
            .filter { it.allStreamUrls().isNotEmpty() }
        queueById.clear()
        queue.forEach { queueById[it.id] = it }

        // BUFFERING is shown before the controller is known to exist, so the UI reacts at once.
        _state.update {
            it.copy(
                status = PlaybackStatus.BUFFERING,
                currentStation = station,
                trackTitle = null,
                errorMessage = null
            )
        }

        if (mediaController == null) {
            pendingStation = station
            // The raw pool is stored; the queue is rebuilt when the request is replayed.
            pendingPool = pool
            connect()
            return
        }

        playQueue(station)
    }

    /**
     * Populates the controller with the deduped queue and prepares+plays starting at [station].
     */
    private fun playQueue(station: RadioStation) {
        val controller = mediaController ?: return
        // mapNotNull drops any station for which CarStationCatalog.itemFor returns null.
        val items = queueById.values.mapNotNull { CarStationCatalog.itemFor(it) }
        if (items.isEmpty()) {
            _state.update {
                it.copy(
                    status = PlaybackStatus.ERROR,
                    errorMessage = "No playable stream URL found for this station."
                )
            }
            return
        }
        // If the station is not in the list, indexOfFirst gives -1, which coerceAtLeast turns into
        // the first item.
        val targetIndex = items.indexOfFirst { it.mediaId == station.id }
        controller.setMediaItems(items, targetIndex.coerceAtLeast(0), 0L)
        applyVolumeToController()
        controller.prepare()
        controller.play()
    }

    /**
     * Skips through the player's queue only. Returns false when there is nothing to skip to.
     */
    fun skip(delta: Int): Boolean {
        val controller = mediaController ?: return false
        // Only the sign of delta matters. A queue of fewer than two items has nothing to skip to.
        if (controller.mediaItemCount < 2) return false
        return when {
            delta > 0 && controller.hasNextMediaItem() -> {
                controller.seekToNextMediaItem()
                true
            }
            delta < 0 && controller.hasPreviousMediaItem() -> {
                controller.seekToPreviousMediaItem()
                true
            }
            else -> false
        }
    }

    fun toggleShuffle() {
        // State changes first so the choice holds even without a controller; connect applies it
        // later.
        val enabled = !_state.value.shuffleEnabled
        _state.update { it.copy(shuffleEnabled = enabled) }
        mediaController?.shuffleModeEnabled = enabled
    }

    /** Toggles play/pause for the current station. */
    fun togglePlayPause() {
        val controller = mediaController
        val station = _state.value.currentStation
        // With no controller, playStation stores the request and starts connecting.
        if (controller == null) {
            if (station != null) playStation(station)
            return
        }
        if (station == null) return
        when (_state.value.status) {
            PlaybackStatus.PLAYING,
            PlaybackStatus.BUFFERING,
            PlaybackStatus.RECONNECTING -> {
                reconnectJob?.cancel()
                controller.pause()
                _state.update { it.copy(status = PlaybackStatus.PAUSED) }
            }
            PlaybackStatus.PAUSED -> {
                if (station.isTrack) {
                    // Tracks resume where they paused instead of restarting the stream.
                    controller.play()
                } else {
                    // A paused live stream restarts through playStation; the PAUSED status gets it
                    // past the repeat guard.
                    playStation(station)
                }
            }
            PlaybackStatus.ERROR,
            PlaybackStatus.IDLE -> playStation(station)
        }
    }

    fun retryCurrent() {
        val station = _state.value.currentStation ?: return
        playStation(station)
    }

    fun pause() {
        reconnectJob?.cancel()
        mediaController?.pause()
        // PAUSED is only set when a station exists, so an idle screen never shows as paused.
        if (_state.value.currentStation != null) {
            _state.update { it.copy(status = PlaybackStatus.PAUSED) }
        }
    }

    /**
     * Ends playback, as the sleep timer does at zero. The station stays, so play starts it again.
     */
    fun stop() {
        reconnectJob?.cancel()
        mediaController?.stop()
        _state.update { it.copy(status = PlaybackStatus.IDLE, errorMessage = null) }
    }

    fun setVolume(volume: Float) {
        val clamped = volume.coerceIn(0f, 1f)
        // Zero counts as muted. Example: setVolume(1.4f) stores 1.0 and not muted; setVolume(0f)
        // stores 0 and muted.
        _state.update { it.copy(volume = clamped, isMuted = clamped == 0f) }
        applyVolumeToController()
    }

    fun toggleMute() {
        // Muting leaves the stored volume alone, so unmuting brings it back.
        _state.update { it.copy(isMuted = !it.isMuted) }
        applyVolumeToController()
    }

    private fun applyVolumeToController() {
        val state = _state.value
        mediaController?.volume = if (state.isMuted) 0f else state.volume
    }

    /**
     * Returns false when there is no station, the URL index is out of range, or the attempt budget
     * is spent; callers then show an error.
     */
    private fun attemptReconnect(): Boolean {
        val station = _state.value.currentStation ?: return false
        val url = candidateUrls.getOrNull(currentUrlIndex) ?: return false
        if (reconnectAttempts >= MAX_RECONNECT_ATTEMPTS) return false
        reconnectAttempts += 1
        _state.update { it.copy(status = PlaybackStatus.RECONNECTING, errorMessage = null) }
        reconnectJob?.cancel()
        reconnectJob = scope.launch {
            // Linear backoff: attempts 1 to 5 wait 1.2, 2.4, 3.6, 4.8 and 6.0 seconds, and the
            // sixth waits the capped 6.0 seconds instead of 7.2.
            delay((1200L * reconnectAttempts).coerceAtMost(6000L))
            playUrl(url, station)
        }
        return true
    }

    private fun playUrl(url: String, station: RadioStation?) {
        val controller = mediaController
        if (controller == null || station == null) return
        val item = mediaItemFor(station, url) ?: return
        // Only the current slot is replaced, so the rest of the queue stays in place for skipping.
        if (controller.mediaItemCount > 0) {
            controller.replaceMediaItem(controller.currentMediaItemIndex, item)
        } else {
            controller.setMediaItem(item)
        }
        applyVolumeToController()
        controller.prepare()
        controller.play()
    }

    /**
     * MediaItem for [station] playing the given stream [url].
     */
    private fun mediaItemFor(station: RadioStation, url: String): MediaItem? =
        CarStationCatalog.itemFor(station, url)

    private val playerListener = object : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) {
            val controller = mediaController ?: return
            when (playbackState) {
                Player.STATE_READY -> {
                    // A stream that reaches READY gets the full reconnect budget for its next
                    // drop.
                    reconnectAttempts = 0
                    _state.update {
                        it.copy(
                            status = if (controller.playWhenReady) {
                                PlaybackStatus.PLAYING
                            } else {
                                PlaybackStatus.PAUSED
                            },
                            errorMessage = null
                        )
                    }
                }
                Player.STATE_BUFFERING -> _state.update {
                    it.copy(
                        status = if (reconnectAttempts > 0) {
                            PlaybackStatus.RECONNECTING
                        } else {
                            PlaybackStatus.BUFFERING
                        },
                        errorMessage = null
                    )
                }
                // The player goes idle after an error, so IDLE must not overwrite an ERROR or an
                // ongoing RECONNECTING.
                Player.STATE_IDLE -> if (_state.value.status != PlaybackStatus.ERROR &&
                    _state.value.status != PlaybackStatus.RECONNECTING
                ) {
                    _state.update { it.copy(status = PlaybackStatus.IDLE) }
                }
                Player.STATE_ENDED -> {
                    val current = _state.value.currentStation
                    // A finished track advances to the next station; a live stream that ends is reconnected.
                    if (current != null && current.isTrack) {
                        onStationAutoAdvance?.invoke(1)
                    } else if (current != null && controller.playWhenReady) {
                        if (!attemptReconnect()) {
                            _state.update {
                                it.copy(
                                    status = PlaybackStatus.ERROR,
                                    errorMessage = "The stream went quiet. Tap Retry to tune back in."
                                )
                            }
                        }
                    } else {
                        _state.update { it.copy(status = PlaybackStatus.PAUSED) }
                    }
                }
            }
        }

        override fun onIsPlayingChanged(isPlaying: Boolean) {
            val controller = mediaController ?: return
            if (isPlaying) {
                reconnectAttempts = 0
                _state.update { it.copy(status = PlaybackStatus.PLAYING, errorMessage = null) }
            } else if (controller.playbackState == Player.STATE_READY) {
                _state.update { it.copy(status = PlaybackStatus.PAUSED) }
            }
        }

        override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
            _state.update { it.copy(shuffleEnabled = shuffleModeEnabled) }
        }

        override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
            // Transitions to items without a mediaId, or not in queueById, are ignored.
            val id = mediaItem?.mediaId ?: return
            val station = queueById[id] ?: return
            // A fallback URL or reconnect replaces the current slot with the same station: no move.
            if (station.id == _state.value.currentStation?.id) return
            // Moving through the queue starts the new station's URL list and reconnect budget
            // fresh.
            candidateUrls = station.allStreamUrls()
            currentUrlIndex = 0
            reconnectAttempts = 0
            _state.update { it.copy(currentStation = station, trackTitle = null, errorMessage = null) }
        }

        override fun onMediaMetadataChanged(mediaMetadata: MediaMetadata) {
            val title = mediaMetadata.title?.toString()?.trim().orEmpty()
            val stationName = _state.value.currentStation?.name.orEmpty()
            // A title that is empty or matches the station name is not shown. Example: "jazz fm"
            // on station "Jazz FM" is hidden, and the earlier trackTitle stays.
            val hidden = title.isEmpty() ||
                title.equals(stationName, ignoreCase = true)
            if (!hidden) {
                _state.update { it.copy(trackTitle = title) }
            }
        }

        override fun onPlayerError(error: PlaybackException) {
            // The next fallback URL is tried at once, with no delay. Only when all URLs have
            // failed does the delayed reconnect begin, and it retries the last URL. Example with
            // three URLs: an error on 0 plays 1, an error on 1 plays 2, an error on 2 schedules a
            // reconnect to URL 2.
            val nextIndex = currentUrlIndex + 1
            if (nextIndex < candidateUrls.size) {
                currentUrlIndex = nextIndex
                playUrl(candidateUrls[currentUrlIndex], _state.value.currentStation)
                return
            }
            if (!attemptReconnect()) {
                _state.update {
                    it.copy(
                        status = PlaybackStatus.ERROR,
                        errorMessage = "This stream isn't responding right now. Try another station or tap Retry."
                    )
                }
            }
        }
    }

    fun release() {
        reconnectJob?.cancel()
        queueById.clear()
        // The listener is removed before the future is released so no callbacks reach this object
        // afterwards. The nulled fields let connect run again.
        mediaController?.removeListener(playerListener)
        controllerFuture?.let { MediaController.releaseFuture(it) }
        controllerFuture = null
        mediaController = null
    }

    private companion object {
        /**
         * Upper bound on delayed reconnects in one failure run, checked in attemptReconnect.
         */
        const val MAX_RECONNECT_ATTEMPTS = 6
    }
}
