/*
 * Runs the catalog, search, now-playing, report and click calls of RadioRepository over HTTP
 * against StubServer. The preferences DataStore is cleared and StubServer is reset before each
 * test. Results come back as Kotlin Result values: tests call getOrThrow where success is expected
 * and exceptionOrNull or isFailure where failure is. The system property stub.guestSearchLimit
 * sets the guest search limit, and tearDown clears it so it cannot carry into later tests. apiAt
 * builds a second ValhallaRadioApi under a path prefix, sharing the base URL, OkHttp client and
 * Moshi instance, so one test can point a repository at routes that answer with errors or
 * unreadable bodies.
 */
package com.example.data

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import com.example.data.api.ValhallaApiClient
import com.example.data.api.ValhallaRadioApi
import com.example.data.model.StationSort
import com.example.data.repository.GuestSearchLimitException
import com.example.data.repository.RadioRepository
import com.example.data.storage.RadioPreferencesStore
import com.example.data.storage.radioDataStore
import com.example.stub.StubServer
import com.squareup.moshi.JsonEncodingException
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/** The catalog jobs through RadioRepository, ValhallaApiClient and the stub server. */
@RunWith(RobolectricTestRunner::class)
class RadioRepositoryTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private lateinit var store: RadioPreferencesStore
    private lateinit var repository: RadioRepository

    @Before
    fun setUp() = runBlocking {
        StubServer.start()
        // The exact report and click lists asserted in reportAndClickReachTheServer rely on this
        // reset between tests.
        StubServer.reset()
        context.radioDataStore.edit { it.clear() }
        store = RadioPreferencesStore(context)
        repository = RadioRepository(store)
    }

    @After
    fun tearDown() {
        System.clearProperty("stub.guestSearchLimit")
    }

    @Test
    fun searchFiltersSortsAndPages() = runBlocking {
        // countries takes a comma-separated list, and each station returned must belong to one of
        // those countries.
        val nordic = repository.searchStations(countries = "NO,SE", sort = StationSort.AZ).getOrThrow()
        assertTrue(nordic.stations.isNotEmpty())
        assertTrue(nordic.stations.all { it.country == "NO" || it.country == "SE" })
        // The AZ sort is checked without regard to case: the lowercased names must already be in
        // sorted order.
        assertEquals(nordic.stations.map { it.name.lowercase() }.sorted(), nordic.stations.map { it.name.lowercase() })
        // The stub's station without any stream URL is counted by the server but dropped here.
        assertEquals(nordic.total - 1, nordic.stations.size)
        // Every primary stream URL starts with the base URL held in the valhalla.baseUrl system
        // property.
        assertTrue(nordic.stations.all { it.primaryStreamUrl().startsWith(System.getProperty("valhalla.baseUrl")!!) })

        val hifiLive = repository.searchStations(hifiOnly = true, liveOnly = true, sort = StationSort.QUALITY).getOrThrow()
        assertTrue(hifiLive.stations.isNotEmpty())
        // hifiOnly and liveOnly combine, so each result must be both high fidelity and in the LIVE
        // verification state. The QUALITY sort puts a station with the hifi flag first.
        assertTrue(hifiLive.stations.all { it.isHighFidelity() && it.verificationState().name == "LIVE" })
        assertTrue(hifiLive.stations.first().hifi)

        // A query padded with spaces still finds the single Norwegian jazz station.
        val jazz = repository.searchStations(query = "  jazz ", country = "NO").getOrThrow()
        assertEquals(listOf("fjord-jazz"), jazz.stations.map { it.id })
        // A genre filter of "Jazz" with country NO returns the same single station as the text
        // query.
        assertEquals(listOf("fjord-jazz"), repository.searchStations(genre = "Jazz", country = "NO").getOrThrow().stations.map { it.id })
        // A tags list is matched as any-of: each result carries soul or gospel, or both.
        assertTrue(repository.searchStations(tags = "soul,gospel").getOrThrow().stations.all {
            it.tags!!.contains("soul") || it.tags!!.contains("gospel")
        })
        // The search result carries facets that count its matches, here one for the jazz query.
        assertEquals(1, jazz.facets!!.total)

        val page1 = repository.searchStations(limit = 36).getOrThrow()
        val page2 = repository.searchStations(page = 2, limit = 36).getOrThrow()
        assertTrue(page1.hasMore)
        assertFalse(page2.hasMore)
        assertEquals(36, page1.stations.size)
        // Page 1 is full at 36 stations and reports more. Page 2 holds everything else except the
        // one station without a stream URL. For example, a total of 60 would leave 60 - 36 - 1 =
        // 23 stations on page 2.
        assertEquals(page1.total - 36 - 1, page2.stations.size)
        // The two pages share no ids.
        assertTrue(page1.stations.map { it.id }.intersect(page2.stations.map { it.id }.toSet()).isEmpty())
        // The default order is by popularity, descending, at least from the first to the last
        // station of page 1.
        assertTrue(page1.stations.first().popularity!! >= page1.stations.last().popularity!!)
    }

    @Test
    fun startupCatalogCallsAnswer() = runBlocking {
        val facets = repository.fetchFacets().getOrThrow()
        val counts = repository.fetchCounts().getOrThrow()
        val starters = repository.fetchStarterStations().getOrThrow()
        // The three startup calls must agree on the catalog size: the facets total equals the
        // counts total and the sum of the per-country counts.
        assertEquals(counts.total, facets.total)
        assertEquals(facets.total, facets.countries.sumOf { it.count })
        // The live, unverified and failed counts add up to the total, so each station is counted
        // in exactly one state.
        assertEquals(counts.total, counts.states!!.live + counts.states!!.unverified + counts.states!!.failed)
        assertTrue(starters.isNotEmpty() && starters.all { it.verificationState().name == "LIVE" })
    }

    @Test
    fun guestOverTheLimitGetsGuestSearchLimitException() = runBlocking {
        // With a limit of 2, two searches succeed. The third is refused, and the repository
        // returns that refusal as GuestSearchLimitException.
        System.setProperty("stub.guestSearchLimit", "2")
        assertTrue(repository.searchStations(query = "a").isSuccess)
        assertTrue(repository.searchStations(query = "b").isSuccess)
        val third = repository.searchStations(query = "c")
        assertTrue(third.exceptionOrNull() is GuestSearchLimitException)
    }

    @Test
    fun httpErrorsAndUnreadableBodiesComeBackAsFailures() = runBlocking {
        // No route under the missing/ prefix is known, so a 404 arrives as a Retrofit
        // HttpException inside the failed Result.
        val missing = RadioRepository(store, apiAt("missing/"))
        val error = missing.searchStations(query = "jazz").exceptionOrNull()
        assertEquals(404, (error as HttpException).code())
        assertTrue(missing.fetchFacets().isFailure)
        // fetchNowPlaying returns null on failure instead of a Result. Its station comes from the
        // working repository, because the broken one cannot fetch starters.
        assertNull(missing.fetchNowPlaying(repository.fetchStarterStations().getOrThrow().first()))

        val garbled = RadioRepository(store, apiAt("garbled/"))
        // The garbled/ routes answer with text that is not JSON, and Moshi's JsonEncodingException
        // is kept as the failure cause for both station and Odin search.
        assertTrue(garbled.searchStations(query = "jazz").exceptionOrNull() is JsonEncodingException)
        assertTrue(garbled.searchOdinTracks("jazz").exceptionOrNull() is JsonEncodingException)
    }

    @Test
    fun nowPlayingFollowsTheStationsSegments() = runBlocking {
        val fjord = repository.searchStations(query = "Fjord Jazz").getOrThrow().stations.single()
        val first = repository.fetchNowPlaying(fjord)!!
        // Two calls in a row for the same station return different segments: first "Take Five",
        // then "Blue Fjord".
        val second = repository.fetchNowPlaying(fjord)!!
        assertTrue(first.available)
        assertEquals("Take Five", first.segment!!.title)
        assertEquals("Blue Fjord", second.segment!!.title)

        val quiet = repository.searchStations(query = "Hamburg").getOrThrow().stations.single()
        // A station without segments gets a non-null answer marked unavailable, while an unknown
        // id with no uuid gets null.
        assertFalse(repository.fetchNowPlaying(quiet)!!.available)
        assertNull(repository.fetchNowPlaying(fjord.copy(id = "nope", uuid = null)))
    }

    @Test
    fun odinAndArchiveSearch() = runBlocking {
        val tracks = repository.searchOdinTracks(" jazz ").getOrThrow()
        // "Jazz Without A Link" has no playable URL and is dropped.
        assertEquals(listOf("odin-2"), tracks.map { it.id })
        // toPlayableStation wraps the track as a station flagged isTrack, whose primary stream URL
        // is the track's playable URL.
        val station = tracks.single().toPlayableStation()
        assertTrue(station.isTrack)
        assertEquals(tracks.single().playableUrl(), station.primaryStreamUrl())
        // The soul track's playable URL ends in the stub's stream path for odin-3.
        assertTrue(repository.searchOdinTracks("soul").getOrThrow().single().playableUrl().endsWith("stream/odin-3.wav"))
        assertTrue(repository.searchOdinTracks("zzz").getOrThrow().isEmpty())

        val recordings = repository.searchArchiveRecordings("jazz").getOrThrow()
        assertEquals("Jazz at the Pavilion 1958", recordings.single().title)
        assertEquals("Public Domain", recordings.single().licence!!.label)
    }

    @Test
    fun reportAndClickReachTheServer() = runBlocking {
        assertTrue(repository.reportStationNotWorking("aarhus-rock").isSuccess)
        assertTrue(repository.reportStationNotWorking("kyoto-koto").isSuccess)
        // Reporting creates a device token in the preferences store with the rv-android- prefix.
        // Both reports carry that same token, in call order.
        val token = store.prefsFlow.first().deviceToken
        assertTrue(token.startsWith("rv-android-"))
        assertEquals(
            listOf(StubServer.Recorded("aarhus-rock", token), StubServer.Recorded("kyoto-koto", token)),
            StubServer.reports,
        )

        val station = repository.fetchStarterStations().getOrThrow().first()
        repository.recordClick(station)
        // recordClick sends the station's id together with its uuid.
        assertEquals(listOf(StubServer.Recorded(station.id, station.uuid)), StubServer.clicks)
    }

    private fun apiAt(prefix: String): ValhallaRadioApi = Retrofit.Builder()
        .baseUrl(ValhallaApiClient.baseUrl + prefix)
        .client(ValhallaApiClient.okHttpClient)
        .addConverterFactory(MoshiConverterFactory.create(ValhallaApiClient.moshi))
        .build()
        .create(ValhallaRadioApi::class.java)
}
