/*
 * Checks playback through RadioViewModel against the player inside the RadioPlaybackService that
 * ViewModelHost registers, using StubServer's catalog. statuses() records each status change from
 * uiState, so a test can await a status even after it has already been replaced. host.pass moves
 * the fake clock for the now-playing poll and the sleep timer. Robolectric's AudioManager shadow
 * switches the audio output for the per-output volume test.
 */
package com.example.viewmodel

import android.media.AudioDeviceInfo
import android.media.AudioManager
import androidx.media3.common.Player
import com.example.audio.OutputKind
import com.example.data.storage.RadioPreferencesStore
import com.example.player.PlaybackStatus
import com.example.stub.StubServer
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.AudioDeviceInfoBuilder

/** Playback as the view model carries it: play, step, volume per output, sleep timer. */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.example.viewmodel.PollSignInKt"])
class PlaybackViewModelTest {
    /**
     * Registers RadioPlaybackService before each test so the view model's controller can bind to
     * it, and destroys it afterwards.
     */
    @get:Rule
    val host = ViewModelHost()

    /** Every playback status the view model's state showed, without repeats. */
    private fun RadioViewModel.statuses(): MutableList<PlaybackStatus> {
        // Starts empty; the collector below adds a status only when it differs from the last one
        // recorded.
        val seen = mutableListOf<PlaybackStatus>()
        // uiState has a value, so it is a StateFlow, and the collector's first entry is the
        // current status.
        host.scope.launch { uiState.collect { if (seen.lastOrNull() != it.playback.status) seen += it.playback.status } }
        return seen
    }

    @Test
    fun playWithNothingLoadedStartsTheFirstStationRecordsItAndPollsItsLabel() {
        val model = host.started()
        val statuses = model.statuses()
        // Narrowed to one station, so the player's queue holds only it.
        model.onSearchQueryChanged("fjord")
        // Sends the search at once instead of waiting.
        model.submitSearchImmediately()
        // size == 1 needs exactly one station in the stub data that matches "fjord".
        host.await("the search") { model.state.stations.size == 1 && !model.state.isLoadingCatalog }
        val first = model.state.displayedStations.single()

        // Nothing is loaded yet, so play starts the first displayed station.
        model.togglePlayPause()
        assertEquals(first, model.state.playback.currentStation)
        // BUFFERING right after the call shows the status is set before the player reports back.
        assertEquals(PlaybackStatus.BUFFERING, model.state.playback.status)
        // Awaited through the recorded list, because PLAYING may already be gone by the time the
        // check runs.
        host.await("playing") { PlaybackStatus.PLAYING in statuses }
        host.await("recents, click and label") {
            // Starting a station adds it to recents, posts a click to StubServer and fetches a
            // now-playing label.
            model.state.recentStations == listOf(first) && StubServer.clicks.isNotEmpty() && model.state.nowPlayingLabel != null
        }
        assertEquals(first.id, StubServer.clicks.single().station)
        // StubServer moves on to the station's next nowPlaying segment with each poll, and this
        // label is the first.
        assertEquals("Fjord Quartet — Take Five", model.state.nowPlayingLabel)
        model.togglePlayPause()
        // Pausing does not stop the label poll, as the next wait shows.
        assertEquals(PlaybackStatus.PAUSED, model.state.playback.status)
        // The label is asked for again every 30 s.
        host.pass(30_000, step = 1_000)
        // This is the second segment, fetched after 30 s of fake time.
        host.await("the next label") { model.state.nowPlayingLabel == "Ingrid Lund Trio — Blue Fjord" }
    }

    @Test
    fun stepStationWrapsBothWaysAndPrefersTheOdinQueueForTracks() {
        val model = host.started()
        val (a, b, c) = model.state.stations
        // "Midnight" must match exactly one Odin track; the single() below checks that.
        model.searchOdin("Midnight")
        host.await("an Odin result") { model.state.odinState == OdinSearchState.RESULTS }
        val queued = model.state.odinTracks.single()
        model.addOdinTrackToQueue(queued)
        host.await("the queue") { model.state.odinQueue.isNotEmpty() }
        model.searchOdin("Aurora")
        // These results are replaced by one other track, odin-1, which is not the queued one.
        host.await("another Odin result") { model.state.odinTracks.singleOrNull()?.id == "odin-1" }
        // Without a connected controller (as before connect finishes) skip has nothing to do, so the
        // view model picks from its own pool.
        model.playbackController.release()

        // The explicit list a, b, c is the pool the view model steps through.
        model.playStation(a, listOf(a, b, c))
        // Stepping back from the first station wraps to the last.
        model.stepStation(-1)
        assertEquals(c, model.state.playback.currentStation)
        // Stepping forward from the last station wraps to the first.
        model.stepStation(1)
        assertEquals(a, model.state.playback.currentStation)
        model.stepStation(1)
        assertEquals(b, model.state.playback.currentStation)

        // A track steps into the Odin queue rather than through its own results.
        model.playOdinTrack(model.state.odinTracks.single())
        model.stepStation(1)
        // The queued track becomes current, compared in its playable-station form.
        assertEquals(queued.toPlayableStation(), model.state.playback.currentStation)
        // The service's player is awaited until it holds the queued track, found by its id.
        host.await("the queued track playing") { host.player.currentMediaItem?.mediaId == "odin-2" }
        // Tracks are not counted as station clicks.
        assertTrue(StubServer.clicks.none { it.station?.startsWith("odin") == true })
    }

    @Test
    fun volumeIsStoredAndRememberedPerOutput() {
        // Robolectric's AudioManager shadow controls which output devices exist.
        val audio = shadowOf(host.app.getSystemService(AudioManager::class.java))
        // Only the speaker is present before the view model starts, so the first output it sees is
        // the speaker.
        audio.setOutputDevices(listOf(device(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER)))
        val model = host.started()
        model.setVolume(0.3f)
        // The stored volume is the volume of the current output.
        host.await("the stored volume") { storedVolume() == 0.3f }

        val wired = device(AudioDeviceInfo.TYPE_WIRED_HEADPHONES)
        // With true as the second argument, the shadow notifies the registered audio device
        // callbacks, and that is how the view model learns of the headphones.
        audio.addOutputDevice(wired, true)
        host.await("headphones") { model.state.audioOutput.kind == OutputKind.WIRED }
        assertEquals("Wired headphones", model.state.audioOutput.label)
        model.setVolume(0.7f)
        host.await("the stored volume") { storedVolume() == 0.7f }

        audio.removeOutputDevice(wired, true)
        // Removing the headphones brings back the speaker's 0.3, so each output keeps its own
        // volume.
        host.await("the speaker's volume") { model.state.audioOutput.kind == OutputKind.SPEAKER && model.state.playback.volume == 0.3f }
        audio.addOutputDevice(wired, true)
        host.await("the headphones' volume") { model.state.audioOutput.kind == OutputKind.WIRED && model.state.playback.volume == 0.7f }
        // More fake time, then the same check, so no later step overwrites the restored 0.7.
        host.pass(500)
        assertEquals(0.7f, model.state.playback.volume)

        val restarted = host.restart()
        // The headphones are still connected, so the restarted view model reports their stored
        // 0.7.
        host.await("the restored volume") { restarted.state.playback.volume == 0.7f }
    }

    @Test
    fun sleepTimerCountsDownAndStopsPlaybackAndZeroCancels() {
        val model = host.started()
        val statuses = model.statuses()
        val station = model.state.stations.first()
        model.playStation(station, listOf(station))
        host.await("playing") { PlaybackStatus.PLAYING in statuses }

        // The timer is given in minutes and shown in seconds: 1 minute shows 60 at once.
        model.setSleepTimer(1)
        assertEquals(60, model.state.sleepTimerRemainingSeconds)
        // Each second of fake time takes one second off.
        host.pass(1_000)
        assertEquals(59, model.state.sleepTimerRemainingSeconds)
        // Paused meanwhile (the fake audio device would spin through the short stream), then
        // playing again for the last seconds.
        model.togglePlayPause()
        // The countdown keeps running while paused: 57 more seconds take 59 down to 2.
        host.pass(57_000, step = 1_000)
        assertEquals(2, model.state.sleepTimerRemainingSeconds)
        // Cleared so that the await below sees a new PLAYING, not the earlier one.
        statuses.clear()
        model.togglePlayPause()
        host.await("playing again") { PlaybackStatus.PLAYING in statuses }
        // 2.5 s covers the last 2 seconds; at zero the timer clears itself and stops playback.
        host.pass(2_500)
        assertNull(model.state.sleepTimerRemainingSeconds)
        assertEquals(PlaybackStatus.IDLE, model.state.playback.status)
        // The playback is stopped, not paused: the state shows IDLE and the service's player is
        // idle too.
        assertEquals(Player.STATE_IDLE, host.player.playbackState)

        model.togglePlayPause()
        model.togglePlayPause()
        // Two toggles from the stopped state end in PAUSED.
        assertEquals(PlaybackStatus.PAUSED, model.state.playback.status)
        model.setSleepTimer(1)
        host.pass(5_000)
        // Zero cancels the timer while it runs, 5 s into the countdown.
        model.setSleepTimer(0)
        assertNull(model.state.sleepTimerRemainingSeconds)
        // A full minute later nothing has fired: there is no countdown and playback is still
        // paused.
        host.pass(60_000, step = 1_000)
        assertNull(model.state.sleepTimerRemainingSeconds)
        assertEquals(PlaybackStatus.PAUSED, model.state.playback.status)
    }

    /**
     * Reads the persisted volume from a new store, outside the view model.
     */
    private fun storedVolume(): Float = runBlocking { RadioPreferencesStore(host.app).prefsFlow.first().volume }

    /**
     * Builds an output device of the given AudioDeviceInfo type for the shadow AudioManager.
     */
    private fun device(type: Int): AudioDeviceInfo = AudioDeviceInfoBuilder.newBuilder().setType(type).build()
}
