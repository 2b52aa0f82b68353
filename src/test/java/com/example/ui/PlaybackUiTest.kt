/*
 * Exercises playback controls end to end: the dock, the now-playing sheet opened from the dock
 * titles, and drive mode opened from the sheet. Each test starts playback with playFromSearch,
 * which waits until the chosen station has played and is in the recents, then taps controls and
 * awaits the matching change in state.playback or in the liked and reported ids. Pausing first
 * matters, because await syncs Compose only while the player is not PLAYING.
 */
package com.example.ui

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.player.PlaybackStatus
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** Playing from the Tune list, the dock, the now-playing sheet and drive mode. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = PHONE)
class PlaybackUiTest {
    private val app = App()

    @get:Rule
    val rules: RuleChain = app.rules
    private val rule = app.compose

    @Test
    fun tappingAStationPlaysItAndTheDockControlsPlayback() {
        rule.playFromSearch("indie")
        rule.onNodeWithTag("dock_play_pause").performClick()
        // Once the player is PAUSED, await also lets Compose settle again, which it skips during
        // PLAYING.
        rule.await("paused") { state.playback.status == PlaybackStatus.PAUSED }

        // Next steps through the list the station was played from.
        val next = rule.nextAfterCurrent(rule.state.stations)
        rule.onNodeWithTag("dock_next").performClick()
        rule.awaitPlayed(next)

        rule.onNodeWithTag("dock_shuffle").performClick()
        rule.await("shuffle on") { state.playback.shuffleEnabled }
        // With shuffle enabled, the button is expected to carry the description Shuffle off.
        rule.onNodeWithContentDescription("Shuffle off").assertExists()
    }

    @Test
    fun nowPlayingSheetLikesReportsSetsVolumeMutesAndSetsTheSleepTimer() {
        rule.playFromSearch("fjord")
        rule.onNodeWithTag("dock_play_pause").performClick()
        rule.await("paused") { state.playback.status == PlaybackStatus.PAUSED }
        // The sheet acts on what plays now (with two results the queue may have moved on).
        val station = rule.state.playback.currentStation!!
        rule.onNodeWithTag("dock_titles").performClick()

        rule.onNodeWithTag("sheet_like_button").performClick()
        rule.await("liked") { station.id in state.likedIds }

        rule.onNodeWithTag("sheet_report_button").performSemanticsAction(SemanticsActions.OnClick)
        rule.await("reported") { station.id in state.reportedIds }
        // After a report, the button must be disabled.
        rule.onNodeWithTag("sheet_report_button").assertIsNotEnabled()

        // SetProgress sets the slider value directly; the float volume is then compared within
        // 0.01 of 0.4.
        rule.onNodeWithTag("sheet_volume_slider").performSemanticsAction(SemanticsActions.SetProgress) { it(0.4f) }
        rule.await("volume 0.4") { kotlin.math.abs(state.playback.volume - 0.4f) < 0.01f }

        rule.onNodeWithTag("sheet_mute_button").performClick()
        rule.await("muted") { state.playback.isMuted }

        rule.onNodeWithTag("sheet_sleep_timer_button").performClick()
        // A 15 minute timer is 900 seconds; 890..900 leaves up to ten seconds of countdown before
        // the check, and a null remaining time counts as 0 and fails.
        rule.await("a 15 minute timer") { (state.sleepTimerRemainingSeconds ?: 0) in 890..900 }
    }

    @Test
    fun driveModeSkipsLikesPausesAndCloses() {
        rule.playFromSearch("indie")
        rule.onNodeWithTag("dock_titles").performClick()
        rule.onNodeWithTag("sheet_drive_mode_button").performClick()
        rule.await("drive mode") { exists("drive_mode_screen") }

        // Taken before next is tapped, while currentStation still names the played station.
        val second = rule.nextAfterCurrent(rule.state.stations)
        rule.onNodeWithTag("drive_next_button").performClick()
        rule.awaitPlayed(second)

        rule.onNodeWithTag("drive_play_pause_button").performClick()
        rule.await("paused") { state.playback.status == PlaybackStatus.PAUSED }

        // Read after the pause, so the like is checked against whatever drive mode shows at that
        // point.
        val current = rule.state.playback.currentStation!!
        rule.onNodeWithTag("drive_like_button").performClick()
        rule.await("liked") { current.id in state.likedIds }

        rule.onNodeWithTag("drive_exit_button").performClick()
        rule.await("drive mode closed") { !exists("drive_mode_screen") }
    }
}
