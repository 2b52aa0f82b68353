/*
 * Plays short WAV streams from StubServer through RadioPlaybackController, bound to the
 * RadioPlaybackService that ServiceBinding registers, under Robolectric. setUp collects the
 * controller's state flow on the main dispatcher into statuses, skipping the first value and
 * consecutive repeats, and records the first station seen as PLAYING. Tests then wait with
 * idleUntil for a condition, passing a longer limit where reconnect delays are involved. The
 * player getter reads the Media3 player from the service's first session, so tests can check the
 * queue, URI, volume and playWhenReady it received. tearDown cancels collection, releases the
 * controller, destroys the service and resets Indigo to its default settings.
 */
package com.example.player

import android.app.Application
import android.content.ComponentName
import android.os.SystemClock
import androidx.media3.common.Player
import androidx.media3.session.MediaSession
import androidx.test.core.app.ApplicationProvider
import com.example.audio.Indigo
import com.example.audio.IndigoSettings
import com.example.data.model.RadioStation
import com.example.player.ServiceBinding.idleUntil
import com.example.stub.StubServer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowAudioTrack
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class RadioPlaybackControllerTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var service: ServiceController<RadioPlaybackService>
    private lateinit var controller: RadioPlaybackController
    /**
     * Main.immediate runs the collector on the main dispatcher, so statuses and firstPlaying
     * change only there.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    /** Every status the controller reported, in order, without repeats. */
    private val statuses = mutableListOf<PlaybackStatus>()
    private var firstPlaying: String? = null

    @Before
    fun setUp() {
        service = ServiceBinding.register()
        controller = RadioPlaybackController(app)
        scope.launch {
            // drop(1) skips the state current when collection starts, so statuses begins with the
            // first change after playStation, such as BUFFERING.
            controller.state.drop(1).collect {
                if (statuses.lastOrNull() != it.status) statuses += it.status
                if (it.status == PlaybackStatus.PLAYING && firstPlaying == null) firstPlaying = it.currentStation?.id
            }
        }
    }

    @After
    fun tearDown() {
        scope.cancel()
        controller.release()
        service.destroy()
        // Indigo is applied through a shared object, so the balance set in
        // processorInTheSinkShapesTheAudio would otherwise carry into later tests.
        Indigo.apply(IndigoSettings())
    }

    private val player: Player get() = (service.get().sessions.first() as MediaSession).player

    /**
     * StubServer.start returns the base URL that the stream path is appended to.
     */
    private fun stream(name: String) = StubServer.start() + "stream/$name.wav"

    private fun station(id: String, vararg urls: String) =
        RadioStation(id = id, name = "Station $id", url = urls.firstOrNull().orEmpty(), urls = urls.drop(1))

    private fun playAndWait(station: RadioStation, pool: List<RadioStation> = emptyList()) {
        controller.playStation(station, pool)
        assertTrue(idleUntil { PlaybackStatus.PLAYING in statuses })
    }

    @Test
    fun stationPlaysWithQueueFromPool() {
        val a = station("a", stream("a"))
        val b = station("b", stream("b"))
        val noUrl = station("c")
        // Pool b, a, noUrl gives the queue a, b: the chosen station comes first and appears once,
        // and a station without a URL is left out.
        playAndWait(a, listOf(b, a, noUrl))

        assertEquals(listOf(PlaybackStatus.BUFFERING, PlaybackStatus.PLAYING), statuses.take(2))
        assertEquals("a", firstPlaying)
        assertEquals(listOf("a", "b"), (0 until player.mediaItemCount).map { player.getMediaItemAt(it).mediaId })
    }

    @Test
    fun failingFirstUrlFallsBackToTheNext() {
        // The missing-a stream cannot be played, so the player is expected to end on the station's
        // second URL.
        playAndWait(station("a", stream("missing-a"), stream("a")))

        assertEquals(stream("a"), player.currentMediaItem?.localConfiguration?.uri.toString())
    }

    @Test
    fun endedLiveStreamReconnects() {
        // The stub's stream is a short WAV, so the live station ends at once and is tuned again.
        playAndWait(station("a", stream("a")))

        // Up to 10 s is allowed. RECONNECTING must appear after at least one earlier status and be
        // followed by PLAYING again.
        assertTrue(idleUntil(10_000) {
            val reconnect = statuses.indexOf(PlaybackStatus.RECONNECTING)
            reconnect > 0 && PlaybackStatus.PLAYING in statuses.drop(reconnect)
        })
    }

    @Test
    fun streamThatKeepsFailingEndsInErrorAfterTheAttempts() {
        val start = SystemClock.elapsedRealtime()
        controller.playStation(station("a", stream("missing-a")))

        // Up to 60 s is allowed, which covers the reconnect delays before ERROR.
        assertTrue(idleUntil(60_000) { controller.state.value.status == PlaybackStatus.ERROR })
        // Six delayed reconnects wait 1.2 + 2.4 + 3.6 + 4.8 + 6 + 6 = 24 s before the error shows.
        assertTrue(SystemClock.elapsedRealtime() - start >= 24_000)
        // The error comes only after reconnect attempts, and it carries a non-blank message.
        assertTrue(PlaybackStatus.RECONNECTING in statuses)
        assertTrue(controller.state.value.errorMessage!!.isNotBlank())
    }

    @Test
    fun failedConnectionShowsAnErrorAndRetryConnectsAgain() {
        // Marking the service unbindable makes the connection fail. playStation then goes to
        // ERROR, and retryCurrent repeats exactly BUFFERING then ERROR.
        shadowOf(app).declareComponentUnbindable(ComponentName(app, RadioPlaybackService::class.java))
        controller.playStation(station("a", stream("a")))
        assertTrue(idleUntil { controller.state.value.status == PlaybackStatus.ERROR })

        statuses.clear()
        controller.retryCurrent()
        assertTrue(idleUntil { controller.state.value.status == PlaybackStatus.ERROR })
        assertEquals(listOf(PlaybackStatus.BUFFERING, PlaybackStatus.ERROR), statuses)
    }

    @Test
    fun pauseAndResume() {
        playAndWait(station("a", stream("a")))

        controller.pause()
        // A condition that is never true just lets 200 ms pass, so the pause reaches the player
        // before it is checked.
        idleUntil(200) { false }
        assertEquals(PlaybackStatus.PAUSED, controller.state.value.status)
        assertEquals(false, player.playWhenReady)

        statuses.clear()
        controller.togglePlayPause()
        assertTrue(idleUntil { PlaybackStatus.PLAYING in statuses })
        assertEquals(true, player.playWhenReady)
    }

    @Test
    fun stopEndsPlaybackAndPlayStartsItAgain() {
        playAndWait(station("a", stream("a")))

        controller.stop()
        // stop leaves the player IDLE, and togglePlayPause from IDLE starts playback again rather
        // than only resuming.
        assertTrue(idleUntil { player.playbackState == Player.STATE_IDLE })
        assertEquals(PlaybackStatus.IDLE, controller.state.value.status)

        statuses.clear()
        controller.togglePlayPause()
        assertTrue(idleUntil { PlaybackStatus.PLAYING in statuses })
    }

    @Test
    fun nextAndPreviousMoveThroughTheQueue() {
        val queue = listOf("a", "b", "c", "d").map { station(it, stream(it)) }
        playAndWait(queue[0], queue)
        controller.pause()
        idleUntil(200) { false }
        // The position is read from state rather than assumed to be 0. It must be at most 2, so
        // skip(1) has a station after it.
        val at = queue.indexOfFirst { it.id == controller.state.value.currentStation?.id }
        assertTrue(at in 0..2)

        // skip returns true when the move is accepted.
        assertTrue(controller.skip(1))
        assertTrue(idleUntil { controller.state.value.currentStation?.id == queue[at + 1].id })
        // The session sends the commands of the new position (seek back) a little later.
        idleUntil(200) { false }
        assertTrue(controller.skip(-1))
        assertTrue(idleUntil { controller.state.value.currentStation?.id == queue[at].id })
    }

    @Test
    fun volumeAndMuteReachThePlayer() {
        playAndWait(station("a", stream("a")))

        controller.setVolume(0.4f)
        assertTrue(idleUntil { player.volume == 0.4f })
        // Muting sets the player to 0, and unmuting restores the earlier 0.4 rather than a
        // default.
        controller.toggleMute()
        assertTrue(idleUntil { player.volume == 0f })
        controller.toggleMute()
        assertTrue(idleUntil { player.volume == 0.4f })
    }

    @Test
    fun processorInTheSinkShapesTheAudio() {
        // Balance fully right silences the left channel; only the Indigo processor does that.
        Indigo.apply(IndigoSettings(balance = 1f))
        val leftSamples = AtomicInteger()
        val leftNonZero = AtomicInteger()
        val rightNonZero = AtomicInteger()
        // The listener sees each buffer written to the shadow AudioTrack and reads it as 16-bit
        // little-endian samples. Channels are interleaved, so index i is a left sample when i
        // modulo the channel count is 0; with 2 channels, that is every even index.
        val listener = ShadowAudioTrack.OnAudioDataWrittenListener { _, data, format ->
            val samples = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
            for (i in 0 until samples.limit()) {
                val isLeft = i % format.channelCount == 0
                if (isLeft) leftSamples.incrementAndGet()
                if (samples.get(i) != 0.toShort()) (if (isLeft) leftNonZero else rightNonZero).incrementAndGet()
            }
        }
        ShadowAudioTrack.addAudioDataListener(listener)
        try {
            playAndWait(station("a", stream("a")))
            // The wait ends once more than 1000 left samples have been written.
            idleUntil { leftSamples.get() > 1000 }
        } finally {
            // addAudioDataListener is called on the ShadowAudioTrack class, so removing the
            // listener in finally keeps it from running in other tests.
            ShadowAudioTrack.removeAudioDataListener(listener)
        }

        assertTrue(leftSamples.get() > 1000)
        // Full right balance must leave every left sample at zero while some right samples are
        // non-zero.
        assertEquals(0, leftNonZero.get())
        assertTrue(rightNonZero.get() > 0)
    }
}
