/*
 * Renders ValhallaDock on its own, from a PlaybackUiState held in Compose state, so each copy
 * assigned to playback recomposes the dock before the next assertion. The test walks the priority
 * of the dock_track_name line: the station subtitle, then the stream title, then the reconnecting
 * text, then the error text, which a set errorMessage replaces.
 */
package com.example.ui.components

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.data.model.RadioStation
import com.example.player.PlaybackStatus
import com.example.player.PlaybackUiState
import com.example.ui.theme.RadioValhallaTheme
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** The dock's second line: connection trouble first, then the stream title, then the station. */
@RunWith(AndroidJUnit4::class)
class ValhallaDockTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun trackLineFollowsStatusThenStreamTitleThenStation() {
        val station = RadioStation(id = "s1", name = "Fjord FM", countryName = "Norway")
        var playback by mutableStateOf(PlaybackUiState(status = PlaybackStatus.PLAYING, currentStation = station))
        rule.setContent {
            RadioValhallaTheme {
                // trackTitle is passed as null, so the line changes only through the trackTitle
                // set in playback.
                ValhallaDock(playback, trackTitle = null, onExpandPlayer = {}, onTogglePlayPause = {}, onPrevious = {}, onNext = {}, onToggleShuffle = {})
            }
        }
        // Found in the unmerged tree, so the line's own text is matched.
        val line = rule.onNodeWithTag("dock_track_name", useUnmergedTree = true)
        line.assertTextEquals(station.displaySubtitle())

        playback = playback.copy(trackTitle = "Aurora - Runaway")
        line.assertTextEquals("Aurora - Runaway")

        // The stream title is still set here, so this shows that the status outranks it.
        playback = playback.copy(status = PlaybackStatus.RECONNECTING)
        line.assertTextEquals("Reconnecting…")

        playback = playback.copy(status = PlaybackStatus.ERROR)
        line.assertTextEquals("Stream unavailable")
        // With an error message present, that message replaces the generic error text.
        playback = playback.copy(errorMessage = "Station offline")
        line.assertTextEquals("Station offline")
    }
}
