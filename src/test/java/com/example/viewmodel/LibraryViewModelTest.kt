/*
 * Drives a RadioViewModel built by ViewModelHost through likes, swipe keep, skip and reset,
 * station reports, Odin search and queue, house ads and the theme setting. It checks the view
 * model's uiState and also what reaches StubServer, StubProxy or the preferences DataStore. Each
 * test begins with host.started(), which waits for page 1 of the catalog. host.restart() clears
 * that view model and builds a new one over the same store, so anything asserted after a restart
 * must have been written to storage. Changes that go through coroutines or HTTP are awaited with
 * host.await, which steps the main looper's fake clock. Checks made straight after a call expect
 * the view model to update its state inside that call.
 */
package com.example.viewmodel

import com.example.data.ads.HouseAds
import com.example.data.storage.RadioPreferencesStore
import com.example.ui.theme.ValhallaThemeMode
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.concurrent.CountDownLatch

/**
 * Likes, reports, swipe, Odin, library, ads and theme as the view model carries them, against the
 * stub and the real store.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.example.viewmodel.PollSignInKt"])
class LibraryViewModelTest {
    /**
     * Before each test the rule resets StubServer, StubProxy, the sign-in and the preferences
     * DataStore. After each test it cancels host.scope and clears the view model, so tests share
     * no state.
     */
    @get:Rule
    val host = ViewModelHost()

    /**
     * Appends each message the view model emits to the returned list, which fills in as the looper
     * runs; the collector ends when host.scope is cancelled after the test.
     */
    private fun RadioViewModel.messages(): List<String> {
        val seen = mutableListOf<String>()
        host.scope.launch { messages.collect { seen += it } }
        return seen
    }

    /**
     * Reads the persisted preferences from a new RadioPreferencesStore, outside the view model,
     * blocking until the first snapshot arrives; this proves a value was stored, not only held in
     * state.
     */
    private fun stored() = runBlocking { RadioPreferencesStore(host.app).prefsFlow.first() }

    @Test
    fun likeKeepSkipAndResetAreStoredAndShapeTheDeck() {
        val model = host.started()
        val messages = model.messages()
        // Destructuring needs at least three stations on page 1; a, b and c are the first three in
        // catalog order.
        val (a, b, c) = model.state.stations

        model.toggleLike(a)
        model.keepSwipeStation(b)
        model.skipSwipeStation(c)
        // keepSwipeStation counts as a like, so the like of a and the keep of b make two,
        // alongside the skip of c.
        host.await("likes and the skip") { model.state.likedStations.size == 2 && model.state.skippedSwipeIds.isNotEmpty() }
        // The newest like comes first: b was kept after a was liked, so the list reads b, a.
        assertEquals(listOf(b, a), model.state.likedStations)
        // Only two messages arrive, so skipping c posts none.
        assertEquals(listOf("Saved ${a.name} to Liked", "Kept ${b.name}"), messages)
        // Liked, kept and skipped stations all leave the swipe deck.
        assertTrue(model.state.swipeDeck.none { it.id in setOf(a.id, b.id, c.id) })

        // A var, because the test restarts twice; each restart clears the previous view model, so
        // only stored data carries over.
        var restarted = host.restart()
        host.await("the stored likes") { restarted.state.likedStations == listOf(b, a) }
        // The skip was stored too: c is the only skipped id read back.
        assertEquals(setOf(c.id), restarted.state.skippedSwipeIds)

        // Keeping again never removes; toggling removes.
        restarted.keepSwipeStation(a)
        // b was liked through keep, yet toggleLike removes it, which leaves a alone.
        restarted.toggleLike(b)
        // The reset empties skippedSwipeIds, which the await below checks together with the
        // unlike.
        restarted.resetSwipeDeck()
        host.await("the unlike and the reset") { restarted.state.likedStations == listOf(a) && restarted.state.skippedSwipeIds.isEmpty() }
        restarted = host.restart()
        // Also waits for the catalog to finish loading, because the deck is checked next.
        host.await("the stored deck") { restarted.state.likedStations == listOf(a) && !restarted.state.isLoadingCatalog }
        // After the reset and a restart, c is neither liked nor skipped, so it is back in the
        // deck.
        assertTrue(restarted.state.swipeDeck.any { it.id == c.id })
    }

    @Test
    fun reportingMarksTheStationAndTheStubGetsIt() {
        val model = host.started()
        val station = model.state.stations.first()
        // StubServer records the station field of each report body it receives.
        model.reportNotWorking(station)
        host.await("the report") { station.id in model.state.reportedIds }
        // single() also proves that exactly one report was sent.
        assertEquals(station.id, com.example.stub.StubServer.reports.single().station)
    }

    @Test
    fun odinSearchGivesResultsEmptyAndNoAnswer() {
        val model = host.started()

        // The untrimmed text is stored as the query; searchOdin() with no argument then searches
        // it.
        model.onOdinQueryChanged("  jazz ")
        model.searchOdin()
        // LOADING and isSearchingOdin are checked without waiting, so they are set inside the
        // call, before any answer.
        assertEquals(OdinSearchState.LOADING, model.state.odinState)
        assertTrue(model.state.isSearchingOdin)
        host.await("results") { !model.state.isSearchingOdin }
        assertEquals(OdinSearchState.RESULTS, model.state.odinState)
        // After the search, the stored query is the trimmed text.
        assertEquals("jazz", model.state.odinQuery)
        // The track without a playable address is left out.
        assertEquals(listOf("odin-2"), model.state.odinTracks.map { it.id })
        // One search fills both the Odin tracks and the archive recordings.
        assertEquals(listOf("rec-1"), model.state.archiveRecordings.map { it.id })

        // A query that matches nothing gives EMPTY and no error, which keeps it apart from a
        // failure.
        model.searchOdin("zzzz")
        host.await("no results") { !model.state.isSearchingOdin }
        assertEquals(OdinSearchState.EMPTY, model.state.odinState)
        assertNull(model.state.odinError)

        // While failing is set, StubProxy answers 503 to every request, as a server that is down
        // does.
        StubProxy.failing = true
        model.searchOdin("jazz")
        host.await("no answer") { !model.state.isSearchingOdin }
        assertEquals(OdinSearchState.NO_ANSWER, model.state.odinState)
        // Of these outcomes, only the failed one sets odinError.
        assertNotNull(model.state.odinError)

        model.searchOdin("   ")
        // Checked without waiting, so a blank query reaches IDLE inside the call.
        assertEquals(OdinSearchState.IDLE, model.state.odinState)

        // A search that answers after a newer one is dropped.
        StubProxy.failing = false
        // With gate set, StubProxy's handler thread records the request and then blocks on this
        // latch, which holds the jazz search open.
        val gate = CountDownLatch(1).also { StubProxy.gate = it }
        model.searchOdin("jazz")
        // Waits until the proxy has recorded the held request, so the newer search surely starts
        // after it.
        host.await("the held search") { StubProxy.requests.last().query["q"] == "jazz" }
        // The held handler already has its own reference to the latch; clearing the field lets the
        // newer request pass straight through.
        StubProxy.gate = null
        model.searchOdin("zzzz")
        host.await("the newer search") { !model.state.isSearchingOdin }
        // Releases the stale jazz search, which now answers with results.
        gate.countDown()
        // The real sleep lets the proxy and HTTP threads deliver the late answer; pass then runs
        // whatever that answer posts to the main looper.
        Thread.sleep(500)
        host.pass(500)
        // The state is still EMPTY from the newer zzzz search, so the late jazz results were
        // dropped.
        assertEquals(OdinSearchState.EMPTY, model.state.odinState)
    }

    @Test
    fun odinQueueIsStoredAndPlays() {
        val model = host.started()
        // "Open Music" must match at least two tracks for the destructuring below.
        model.searchOdin("Open Music")
        host.await("results") { model.state.odinState == OdinSearchState.RESULTS }
        val (first, second) = model.state.odinTracks

        model.addOdinTrackToQueue(first)
        model.addOdinTrackToQueue(second)
        // Adding first again does not duplicate it, so the queue stops at two.
        model.addOdinTrackToQueue(first)
        host.await("the queue") { model.state.odinQueue.size == 2 }
        model.removeFromOdinQueue(first.id)
        host.await("the removal") { model.state.odinQueue.size == 1 }

        val restarted = host.restart()
        host.await("the stored queue") { restarted.state.odinQueue.map { it.id } == listOf(second.id) }
        // The queue's head is played with the queue as its list; the player's media id is the
        // track id.
        restarted.playStation(restarted.state.odinQueue.first(), restarted.state.odinQueue)
        host.await("the queued track") { host.player.currentMediaItem?.mediaId == second.id }
        restarted.clearOdinQueue()
        host.await("the cleared queue") { restarted.state.odinQueue.isEmpty() }
    }

    @Test
    fun houseAdsPickPerPlacementAndADismissIsStored() {
        val model = host.started()
        // The ads arrive after start-up, so they are awaited.
        host.await("the ads") { model.state.houseAds.isNotEmpty() }
        assertEquals("valhalla-plus-tune", model.state.sponsoredAdFor(HouseAds.PLACEMENT_TUNE)?.id)
        assertEquals("odin-open-web", model.state.sponsoredAdFor(HouseAds.PLACEMENT_NOW_PLAYING)?.id)

        model.dismissHouseAd("odin-open-web")
        // A dismissal takes effect at once, and the now-playing placement falls to the next ad.
        assertEquals("indigo-headphones", model.state.sponsoredAdFor(HouseAds.PLACEMENT_NOW_PLAYING)?.id)
        model.setShowHouseAds(false)
        // With house ads switched off, the tune placement gets no ad.
        assertNull(model.state.sponsoredAdFor(HouseAds.PLACEMENT_TUNE))
        // Both the switch and the dismissal must reach storage.
        host.await("the stored choices") { stored().let { !it.showHouseAds && "odin-open-web" in it.dismissedHouseAdIds } }

        val restarted = host.restart()
        host.await("the stored switch") { restarted.state.houseAds.isNotEmpty() && !restarted.state.showHouseAds }
        restarted.setShowHouseAds(true)
        // The stored dismissal still applies after ads are switched back on, so now-playing keeps
        // the fallback ad.
        assertEquals("indigo-headphones", restarted.state.sponsoredAdFor(HouseAds.PLACEMENT_NOW_PLAYING)?.id)
    }

    @Test
    fun themeModeSurvivesARestart() {
        val model = host.started()
        model.setThemeMode(ValhallaThemeMode.DARK)
        // The state changes at once; only the write to storage is awaited.
        assertEquals(ValhallaThemeMode.DARK, model.state.themeMode)
        // The store holds the mode as the enum constant's name.
        host.await("the stored theme") { stored().themeMode == "DARK" }

        val restarted = host.restart()
        host.await("the restored theme") { restarted.state.themeMode == ValhallaThemeMode.DARK }
    }
}
