/*
 * Tests RadioViewModel's catalog behaviour against the stub server through ViewModelHost, whose
 * started, await and pass members set up and drive each test. StubProxy keeps each search's query
 * parameters as a map, so most steps compare the newest map with what an action should send. Some
 * tests also set its gate or failing fields to hold back or fail searches. The numbers assumed
 * here are a 47-station stub catalog with 34 live stations and pages of 36.
 */
package com.example.viewmodel

import com.example.car.CarStationCatalog
import com.example.data.auth.ValhallaAuth
import com.example.data.model.CountryFacet
import com.example.data.model.GenreFacet
import com.example.data.model.QuickFilter
import com.example.data.model.StationSort
import com.example.data.model.VerificationState
import com.example.data.storage.RadioPreferencesStore
import com.example.stub.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import java.net.URL
import java.util.concurrent.CountDownLatch

/** The catalog, and its car mirror, through the view model, the repository and the stub catalog. */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.example.viewmodel.PollSignInKt"])
class CatalogViewModelTest {
    @get:Rule
    val host = ViewModelHost()

    /** Waits for the search that follows an action, then returns the query it sent. */
    private fun RadioViewModel.searched(before: Int): Map<String, String> {
        // before is the number of searches recorded before the action; the wait ends when a newer
        // one exists and loading has finished, so the returned map belongs to that newer search.
        host.await("a search") { StubProxy.searches().size > before && !state.isLoadingCatalog }
        return StubProxy.searches().last()
    }

    @Test
    fun startUpFillsStartersFacetsCountsAndPageOne() {
        val model = host.started()
        // 47 is the stub's whole catalog, of which 34 count as live below.
        host.await("counts and facets") { model.state.totalCatalogCount == 47 && model.state.countryFacets.isNotEmpty() }

        val s = model.state
        assertEquals(34, s.liveStationCount)
        assertEquals(12, s.starterStations.size)
        assertTrue(s.genreFacets.isNotEmpty())
        // single() proves that start-up sends exactly one search: top sort, page 1, 36 per page.
        assertEquals(mapOf("sort" to "top", "page" to "1", "limit" to "36"), StubProxy.searches().single())
        assertEquals(47, s.matchingTotal)
        assertEquals(36, s.stations.size)
        assertTrue(s.hasMore)
        assertNull(s.catalogError)
        // The car mirror: the file the playback service browses holds the loaded lists.
        host.await("the car catalog") { CarStationCatalog.read(host.app).fresh.map { it.id } == s.starterStations.map { it.id } }
        // Only the first 36 car entries are compared with page one.
        assertEquals(s.stations.map { it.id }, CarStationCatalog.read(host.app).stations.map { it.id }.take(36))
    }

    @Test
    fun typingDebouncesToOneSearchAndSubmitSearchesAtOnce() {
        val model = host.started()
        val before = StubProxy.searches().size

        // Each keystroke comes within 200 ms of the last, and 300 ms after the last one no search
        // has been sent yet.
        model.onSearchQueryChanged("j")
        host.pass(200)
        model.onSearchQueryChanged("ja")
        host.pass(200)
        model.onSearchQueryChanged("jazz")
        host.pass(300)
        assertEquals(before, StubProxy.searches().size)
        // Only the final text, jazz, is sent.
        assertEquals("jazz", model.searched(before)["q"])
        // Another second with no extra search shows that the earlier keystrokes never produce one.
        host.pass(1_000)
        assertEquals(before + 1, StubProxy.searches().size)
        assertTrue(model.state.stations.isNotEmpty())
        assertTrue(model.state.stations.size < 36)

        model.onSearchQueryChanged("soul")
        // Submitting skips the debounce: the soul search is expected without waiting out the quiet
        // time.
        model.submitSearchImmediately()
        assertEquals("soul", model.searched(before + 1)["q"])
        host.pass(1_000)
        assertEquals(before + 2, StubProxy.searches().size)
    }

    @Test
    fun likedFilterWorksLocallyAndSendsNoSearch() {
        val model = host.started()
        // Takes the first two stations of page one to like.
        val (a, b) = model.state.stations
        model.toggleLike(a)
        model.toggleLike(b)
        host.await("two likes") { model.state.likedStations.size == 2 }
        val before = StubProxy.searches().size

        model.selectQuickFilter(QuickFilter.LIKED)
        // The liked list shows the latest like first: b before a.
        assertEquals(listOf(b, a), model.state.displayedStations)
        // Padding and upper case must not stop the local name match.
        model.onSearchQueryChanged("  ${a.name.uppercase()} ")
        model.submitSearchImmediately()
        model.loadMoreStations()
        host.pass(1_000)

        assertEquals(listOf(a), model.state.displayedStations)
        // Search, submit and load more all stay local while the liked filter is on: no new request
        // is recorded.
        assertEquals(before, StubProxy.searches().size)
    }

    @Test
    fun eachRefinementSendsItsQuery() {
        val model = host.started()
        var n = StubProxy.searches().size

        model.selectCountry(CountryFacet("NO", "Norway", 5))
        // n++ passes the count from before the action and then advances it, so each step waits for
        // exactly one new search.
        assertEquals("NO", model.searched(n++)["country"])
        assertTrue(model.state.stations.all { it.country == "NO" })

        model.selectGenre(GenreFacet("Jazz", 3))
        val both = model.searched(n++)
        assertEquals("NO" to "Jazz", both["country"] to both["genre"])

        // A collection replaces country and genre with its own countries.
        val nordic = model.state.collections.first { it.id == "nordic" }
        model.selectCollection(nordic)
        val collection = model.searched(n++)
        // The collection sends all its countries as one comma-separated parameter.
        assertEquals("NO,SE,DK,FI,IS", collection["countries"])
        assertFalse("country" in collection || "genre" in collection)
        assertTrue(model.state.stations.all { it.country in setOf("NO", "SE", "DK", "FI", "IS") })
        model.selectCollection(null)
        // Clearing the collection sends a search with no countries parameter.
        assertFalse("countries" in model.searched(n++))

        model.selectSort(StationSort.AZ)
        assertEquals("az", model.searched(n++)["sort"])
        val names = model.state.stations.map { it.name.lowercase() }
        // A-Z order is checked without regard to case by sorting the lowercased names.
        assertEquals(names.sorted(), names)

        model.selectQuickFilter(QuickFilter.HIFI)
        assertEquals("1", model.searched(n++)["hifi"])
        assertTrue(model.state.stations.all { it.isHighFidelity() })

        model.toggleHideUnverified(true)
        // Hiding unverified stations sends state=live, and every station returned is LIVE.
        assertEquals("live", model.searched(n++)["state"])
        assertTrue(model.state.stations.all { it.verificationState() == VerificationState.LIVE })

        model.onSearchQueryChanged("radio")
        model.submitSearchImmediately()
        assertEquals("radio", model.searched(n++)["q"])
        model.clearAllFilters()
        // After clearing, the query is back to the start-up defaults and the list is a full page
        // again.
        assertEquals(mapOf("sort" to "top", "page" to "1", "limit" to "36"), model.searched(n))
        assertEquals(36, model.state.stations.size)
        // The cleared hide-unverified switch is stored too.
        host.await("the stored switch") { !runBlocking { RadioPreferencesStore(host.app).prefsFlow.first() }.hideUnverified }
    }

    @Test
    fun loadMoreAppendsWithoutDuplicatesAndStopsAtTheLastPage() {
        val model = host.started()
        val first = model.state.stations

        model.loadMoreStations()
        // page becomes 2 and isLoadingMore clears once the second page is appended.
        host.await("page 2") { model.state.page == 2 && !model.state.isLoadingMore }
        assertEquals("2", StubProxy.searches().last()["page"])
        val all = model.state.stations
        // The first page must stay unchanged at the front of the longer list.
        assertEquals(first, all.take(first.size))
        assertEquals(46, all.size) // the stub's 47, less the one without a stream
        // Equal sizes mean no id appears twice after appending.
        assertEquals(all.size, all.distinctBy { it.id }.size)
        assertFalse(model.state.hasMore)

        // hasMore is false now, so another load more must send nothing.
        val sent = StubProxy.searches().size
        model.loadMoreStations()
        host.pass(500)
        assertEquals(sent, StubProxy.searches().size)
    }

    @Test
    fun anOlderSearchThatAnswersLateIsDropped() {
        val model = host.started()
        // The latch is handed to StubProxy as gate; it is counted down only after the newer search
        // is on screen.
        val gate = CountDownLatch(1).also { StubProxy.gate = it }
        model.selectSort(StationSort.QUALITY)
        host.await("the held search") { StubProxy.searches().last()["sort"] == "quality" }
        // The gate is cleared before the az search, so only the quality search is held.
        StubProxy.gate = null
        model.selectSort(StationSort.AZ)
        host.await("the newer search") { StubProxy.searches().last()["sort"] == "az" && !model.state.isLoadingCatalog }
        val shown = model.state.stations

        gate.countDown()
        // The real sleep gives the released request time to return before the fake clock moves on.
        Thread.sleep(500)
        host.pass(500)
        // The late quality answer must not replace the az list.
        assertEquals(shown, model.state.stations)
    }

    @Test
    fun failedSearchKeepsTheListAndShowsTheErrorUntilRetry() {
        val model = host.started()
        val shown = model.state.stations

        StubProxy.failing = true
        model.selectSort(StationSort.QUALITY)
        // With failing set, the quality search is expected to end in a catalogError.
        host.await("the error") { model.state.catalogError != null }
        assertEquals(shown, model.state.stations)
        assertFalse(model.state.isLoadingCatalog)
        // A plain failure must not be taken for the guest limit.
        assertFalse(model.state.guestLimitReached)

        StubProxy.failing = false
        model.retryCatalog()
        host.await("the retried page") { model.state.catalogError == null && !model.state.isLoadingCatalog && model.state.stations != shown }
        // The retry repeats the failed query, so the sort is still quality.
        assertEquals("quality", StubProxy.searches().last()["sort"])
    }

    @Test
    fun guestOverTheLimitGetsTheSignInPromptUntilSignedIn() {
        val model = host.started()
        val shown = model.state.stations
        // Setting the limit to the guest searches already counted makes the next guest search go
        // over it.
        System.setProperty("stub.guestSearchLimit", StubServer.guestSearchCount().toString())
        try {
            model.selectSort(StationSort.AZ)
            host.await("the guest limit") { model.state.guestLimitReached }
            // Going over the limit is not an error: catalogError stays null and the shown list is
            // kept.
            assertNull(model.state.catalogError)
            assertEquals(shown, model.state.stations)

            // Signing in searches again, with the session, and the prompt goes.
            model.beginSignIn()
            host.await("a device code") { model.state.deviceStart != null }
            // Reading the verification URL stands for the user's approval of the code.
            URL(model.state.deviceStart!!.verificationUrl).readBytes()
            model.checkSignInNow()
            host.await("the signed-in search") { model.state.authSession != null && !model.state.guestLimitReached && !model.state.isLoadingCatalog }
            // The session token must also be held by ValhallaAuth, not only in state.
            assertNotNull(ValhallaAuth.token())
            val names = model.state.stations.map { it.name.lowercase() }
            // The search after sign-in keeps the az sort chosen while over the limit.
            assertEquals(names.sorted(), names)
        } finally {
            // Cleared in finally, so later tests keep the default limit even when an assertion
            // fails.
            System.clearProperty("stub.guestSearchLimit")
        }
    }
}
