package com.example.ui

import android.app.Application
import android.os.Looper
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.rules.ActivityScenarioRule
import com.example.MainActivity
import com.example.data.model.RadioStation
import com.example.data.storage.radioDataStore
import com.example.player.PlaybackStatus
import com.example.player.RadioPlaybackService
import com.example.player.ServiceBinding
import com.example.stub.StubServer
import com.example.viewmodel.RadioMainUiState
import com.example.viewmodel.RadioViewModel
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import java.time.Duration

/** A common phone, below the 600 dp of the rail layout. */
const val PHONE = "w411dp-h914dp"

typealias AppRule = AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>

/**
 * The start command's host part, before MainActivity is launched: the stub server (with fresh
 * guest counts) and the playback service registered for the MediaController's bind.
 */
class AppHost : ExternalResource() {
    private var service: ServiceController<RadioPlaybackService>? = null

    override fun before() {
        StubServer.start()
        StubServer.reset()
        // The preferences store outlives each test's Application: every test starts from none.
        runBlocking { ApplicationProvider.getApplicationContext<Application>().radioDataStore.edit { it.clear() } }
        service = ServiceBinding.register()
    }

    override fun after() {
        service?.destroy()
    }
}

/** MainActivity under a Compose rule, started after [AppHost]. */
class App {
    val compose: AppRule = createAndroidComposeRule<MainActivity>()
    val rules: RuleChain = RuleChain.outerRule(AppHost()).around(compose)
}

/** The activity's RadioViewModel, the one `viewModel()` hands to RadioValhallaApp. */
val AppRule.model: RadioViewModel get() = ViewModelProvider(activity)[RadioViewModel::class.java]

val AppRule.state: RadioMainUiState get() = model.uiState.value

/**
 * Advances the fake clock (and lets real I/O run) until [done] holds; fails after [maxMs]. While
 * the player is PLAYING, ExoPlayer keeps the main looper busy and Compose never settles, so
 * Compose is synced only in the other states.
 */
fun AppRule.await(what: String, maxMs: Long = 20_000, done: AppRule.() -> Boolean) {
    val looper = shadowOf(Looper.getMainLooper())
    var waited = 0L
    while (true) {
        if (state.playback.status != PlaybackStatus.PLAYING) waitForIdle()
        if (done()) return
        if (waited >= maxMs) throw AssertionError(
            "Timed out waiting for $what: ${state.playback.status} ${state.playback.currentStation?.name}, " +
                "recents ${state.recentStations.map { it.name }}, reported ${state.reportedIds}"
        )
        looper.idleFor(Duration.ofMillis(20))
        Thread.sleep(2)
        waited += 20
    }
}

/**
 * After a play action: waits until the play of [station] was recorded in the recents and its
 * stream (the stub's short WAV) has played through: PLAYING seen for it, or the queue has moved
 * on to another station.
 */
fun AppRule.awaitPlayed(station: RadioStation) {
    var played = false
    await("${station.name} to play") {
        val playback = state.playback
        val current = playback.currentStation?.id == station.id
        if (!current || playback.status == PlaybackStatus.PLAYING) played = true
        played && playback.status != PlaybackStatus.PLAYING && state.recentStations.any { it.id == station.id }
    }
}

/** The station after the current one in the list it plays from, as next steps to. */
fun AppRule.nextAfterCurrent(pool: List<RadioStation>): RadioStation {
    val index = pool.indexOfFirst { it.id == state.playback.currentStation?.id }
    return pool[(index + 1) % pool.size]
}

fun AppRule.exists(tag: String): Boolean =
    onAllNodesWithTag(tag, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()

/** Scrolls the lazy list [listTag] until the node tagged [tag] is composed. */
fun AppRule.scrollTo(listTag: String, tag: String) {
    onNodeWithTag(listTag).performScrollToNode(hasTestTag(tag))
}

/**
 * Searches Tune for [query] and taps the first result, so the station plays with that short list
 * as its queue. (A queue of a whole page is slow under Robolectric: the session parcels every
 * item's artwork on each update.)
 */
fun AppRule.playFromSearch(query: String): RadioStation {
    awaitCatalog()
    onNodeWithTag("tune_search_field").performTextInput(query)
    await("results for $query") { state.searchQuery == query && !state.isLoadingCatalog && state.stations.size in 1..4 }
    val station = state.stations.first()
    scrollTo("tune_screen_list", "station_row_${station.id}")
    onNodeWithTag("station_row_${station.id}").performClick()
    awaitPlayed(station)
    // The dock names what plays (with more than one result the queue may have moved on).
    onNodeWithTag("dock_station_name", useUnmergedTree = true).assertTextEquals(state.playback.currentStation!!.name)
    return station
}

/** Waits until the catalog's first page is in and shown. */
fun AppRule.awaitCatalog() = await("the catalog") { !state.isLoadingCatalog && state.stations.isNotEmpty() }
