/*
 * Covers the Swipe deck and the Odin search through MainActivity. Swipe actions are checked
 * through view model state: keep adds the top card to the likes and moves the deck on, skip
 * records the id and takes the card out of the deck, and reset empties the skipped ids and brings
 * that card back. The Odin test types ODIN_QUERY, waits for RESULTS with tracks, then queues the
 * first track and checks the count in the queue header.
 */
package com.example.ui

import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.viewmodel.OdinSearchState
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The Swipe tab and the Odin tab. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = PHONE)
class SwipeOdinUiTest {
    private val app = App()

    @get:Rule
    val rules: RuleChain = app.rules
    private val rule = app.compose

    @Test
    fun keepAndSkipChangeTheDeckAndResetBringsItBack() {
        rule.awaitCatalog()
        rule.onNodeWithTag("nav_swipe").performClick()
        val kept = rule.state.swipeDeck.first()
        rule.onNodeWithTag("swipe_keep_button").performClick()
        // Both conditions are needed: a like alone would not show that the kept card left the top
        // of the deck.
        rule.await("kept") { kept.id in state.likedIds && state.swipeDeck.first().id != kept.id }

        val skipped = rule.state.swipeDeck.first()
        rule.onNodeWithTag("swipe_skip_button").performClick()
        // The skipped card must be gone from the whole deck, not only from its first place.
        rule.await("skipped") { skipped.id in state.skippedSwipeIds && state.swipeDeck.none { it.id == skipped.id } }

        rule.onNodeWithTag("swipe_reset_button").performClick()
        rule.await("deck reset") { state.skippedSwipeIds.isEmpty() && state.swipeDeck.any { it.id == skipped.id } }
    }

    @Test
    fun odinSearchListsTracksAndQueueingOneShowsTheQueue() {
        rule.awaitCatalog()
        rule.onNodeWithTag("nav_odin").performClick()
        rule.onNodeWithTag("odin_search_input").performTextInput(ODIN_QUERY)
        rule.onNodeWithTag("odin_search_button").performClick()
        // Waits for the RESULTS state and a non-empty track list, since the test needs a track to
        // tap next.
        rule.await("Odin results") { state.odinState == OdinSearchState.RESULTS && state.odinTracks.isNotEmpty() }

        val track = rule.state.odinTracks.first()
        rule.scrollTo("odin_screen_list", "odin_track_${track.id}")
        rule.onNodeWithTag("odin_track_${track.id}").performClick()
        rule.await("the queue") { state.odinQueue.size == 1 }
        rule.scrollTo("odin_screen_list", "odin_queue_clear_button")
        // The header shows the queue size, so after one tap it must read (1).
        rule.onNodeWithText("Odin queue (1)").assertExists()
    }

    private companion object {
        const val ODIN_QUERY = "jazz"
    }
}
