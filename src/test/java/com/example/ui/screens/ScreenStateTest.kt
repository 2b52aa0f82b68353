/*
 * Renders BrowseScreen and OdinScreen directly from hand-built RadioMainUiState values, with no
 * activity or view model. The browse test records each played station id through the screen's
 * callback and expects taps in both tabs to go through it, in order. The Odin test gives two
 * tracks with the same title and no ids and expects two rows.
 */
package com.example.ui.screens

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.data.model.OdinTrack
import com.example.data.model.RadioStation
import com.example.ui.PHONE
import com.example.ui.theme.RadioValhallaTheme
import com.example.viewmodel.OdinSearchState
import com.example.viewmodel.RadioMainUiState
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** Screens drawn from a given state: station cards in every browse tab, Odin rows without ids. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = PHONE)
class ScreenStateTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun stationCardsPlayFromTheStationsAndLibraryTabs() {
        val station = RadioStation(id = "s1", name = "Fjord FM", url = "http://127.0.0.1/a", countryName = "Norway")
        val liked = RadioStation(id = "s2", name = "Heath Radio", url = "http://127.0.0.1/b", countryName = "Scotland")
        val played = mutableListOf<String>()
        rule.setContent {
            RadioValhallaTheme {
                // The trailing lambda is the play callback; played collects station ids in tap
                // order.
                BrowseScreen(RadioMainUiState(stations = listOf(station), likedStations = listOf(liked))) { played += it.id }
            }
        }
        rule.onNodeWithTag("browse_tab_stations").performClick()
        rule.onNodeWithTag("browse_card_s1").performClick()
        rule.onNodeWithTag("browse_tab_library").performClick()
        rule.onNodeWithTag("browse_card_s2").performClick()
        // The station from the stations tab comes first and the liked one from the library tab
        // second.
        assertEquals(listOf("s1", "s2"), played)
    }

    @Test
    fun odinTracksWithoutIdsAndWithOneTitleBothShow() {
        val tracks = listOf(OdinTrack(title = "Nocturne", url = "http://127.0.0.1/1"), OdinTrack(title = "Nocturne", url = "http://127.0.0.1/2"))
        rule.setContent {
            RadioValhallaTheme {
                OdinScreen(RadioMainUiState(odinTracks = tracks, odinState = OdinSearchState.RESULTS), {}, {}, {}, {}, {}, {}, {})
            }
        }
        // The tag is the bare odin_track_ prefix because these tracks have no id; a count of 2
        // shows that rows with equal titles are not merged.
        rule.onAllNodesWithTag("odin_track_").assertCountEquals(2)
    }
}
