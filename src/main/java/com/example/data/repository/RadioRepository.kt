/*
 * Wraps the radio network API and the local preferences store behind one suspend-friendly
 * interface for callers. Network calls come back as Result, or as null for now-playing, instead of
 * throwing, and search results without a usable stream or playable URL are filtered out before
 * they are returned. Search turns HTTP 401, 403 and 429 into GuestSearchLimitException so callers
 * can tell that case apart. Reporting a station reads or creates a device token from the store
 * first. The remaining methods pass straight through to prefsStore, whose state callers watch
 * through userPrefs.
 */
package com.example.data.repository

import com.example.data.api.ValhallaApiClient
import com.example.data.api.ValhallaRadioApi
import com.example.data.model.ArchiveRecording
import com.example.data.model.ClickStationRequest
import com.example.data.model.CountsResponse
import com.example.data.model.NowPlayingResponse
import com.example.data.model.OdinTrack
import com.example.data.model.RadioStation
import com.example.data.model.ReportStationRequest
import com.example.data.model.SearchFacets
import com.example.data.model.SearchResponse
import com.example.data.model.StationSort
import com.example.data.storage.RadioPreferencesStore
import com.example.data.storage.RadioUserPrefs

import kotlinx.coroutines.flow.Flow

import retrofit2.HttpException

class RadioRepository(
    private val prefsStore: RadioPreferencesStore,
    private val api: ValhallaRadioApi = ValhallaApiClient.api
) {

    val userPrefs: Flow<RadioUserPrefs> = prefsStore.prefsFlow

    /**
     * runCatching turns any thrown error into a failure Result, and stations whose
     * primaryStreamUrl() is empty are dropped.
     */
    suspend fun fetchStarterStations(): Result<List<RadioStation>> = runCatching {
        api.getStarterStations().filter { it.primaryStreamUrl().isNotEmpty() }
    }

    suspend fun fetchCounts(): Result<CountsResponse> = runCatching { api.getCounts() }

    suspend fun fetchFacets(): Result<SearchFacets> = runCatching { api.getFacets() }

    suspend fun searchStations(
        query: String? = null,
        country: String? = null,
        countries: String? = null,
        genre: String? = null,
        tags: String? = null,
        hifiOnly: Boolean = false,
        liveOnly: Boolean = false,
        sort: StationSort = StationSort.TOP,
        page: Int = 1,
        limit: Int = 36
    ): Result<SearchResponse> = try {
        // The query is trimmed before the blank check, so "  " is sent as null. The other filters
        // are not trimmed but become null when blank, and false flags are sent as null rather than
        // 0 or an empty string.
        val response = api.searchStations(
            query = query?.trim()?.takeIf { it.isNotEmpty() },
            country = country?.takeIf { it.isNotBlank() },
            countries = countries?.takeIf { it.isNotBlank() },
            genre = genre?.takeIf { it.isNotBlank() },
            tags = tags?.takeIf { it.isNotBlank() },
            hifi = if (hifiOnly) 1 else null,
            live = if (liveOnly) "live" else null,
            sort = sort.apiValue,
            page = page,
            limit = limit
        )
        // Filtering happens after the server has paged the results, so a page can hold fewer than
        // limit stations, for example 36 fetched and 30 kept. copy keeps every other field of the
        // response.
        Result.success(response.copy(stations = response.stations.filter { it.primaryStreamUrl().isNotEmpty() }))
    } catch (error: HttpException) {
        // Auth and rate-limit responses are reported as the guest search limit.
        when (error.code()) {
            401, 403, 429 -> Result.failure(GuestSearchLimitException())
            else -> Result.failure(error)
        }
    } catch (error: Exception) {
        // Any non-HTTP failure, such as a network or parsing error, is returned unchanged.
        Result.failure(error)
    }

    /**
     * Every failure collapses to null, so callers cannot tell "no data" apart from an error.
     */
    suspend fun fetchNowPlaying(station: RadioStation): NowPlayingResponse? = runCatching {
        api.getNowPlaying(station.liveQueryKey())
    }.getOrNull()

    /**
     * Asks for at most 24 results and keeps only tracks with a non-empty playableUrl().
     */
    suspend fun searchOdinTracks(query: String): Result<List<OdinTrack>> = runCatching {
        api.searchOdin(query.trim(), 24).results
            .filter { it.playableUrl().isNotEmpty() }
    }

    /**
     * Capped at 16 recordings, with no filtering.
     */
    suspend fun searchArchiveRecordings(query: String): Result<List<ArchiveRecording>> = runCatching {
        api.searchArchive(query.trim(), 16).recordings
    }

    suspend fun reportStationNotWorking(stationId: String): Result<Unit> = runCatching {
        // The token is fetched or created before the request, so a failure in the store or in the
        // API both end up as a failure Result.
        val deviceToken = prefsStore.getOrCreateDeviceToken()
        api.reportStation(ReportStationRequest(station = stationId, token = deviceToken))
    }

    /**
     * The runCatching result is discarded, so a failed click record is silently ignored.
     */
    suspend fun recordClick(station: RadioStation) {
        runCatching {
            api.recordStationClick(
                ClickStationRequest(station = station.id, uuid = station.uuid)
            )
        }
    }

    /**
     * From here on, calls go directly to prefsStore without runCatching, so store exceptions
     * propagate to the caller, unlike the network calls above.
     */
    suspend fun toggleLike(station: RadioStation): Boolean = prefsStore.toggleLike(station)

    suspend fun addLike(station: RadioStation) {
        prefsStore.addLike(station)
    }

    suspend fun recordRecent(station: RadioStation) {
        prefsStore.recordRecent(station)
    }

    suspend fun clearHistory() {
        prefsStore.clearHistory()
    }

    suspend fun addToOdinQueue(track: RadioStation) {
        prefsStore.addToOdinQueue(track)
    }

    suspend fun removeFromOdinQueue(trackId: String) {
        prefsStore.removeFromOdinQueue(trackId)
    }

    suspend fun clearOdinQueue() {
        prefsStore.clearOdinQueue()
    }

    suspend fun markSwipeSkipped(stationId: String) {
        prefsStore.markSwipeSkipped(stationId)
    }

    suspend fun resetSwipeDeck() {
        prefsStore.resetSwipeDeck()
    }

    suspend fun setHideUnverified(hide: Boolean) {
        prefsStore.setHideUnverified(hide)
    }

    suspend fun setVolume(volume: Float) {
        prefsStore.setVolume(volume)
    }

    suspend fun setShowHouseAds(enabled: Boolean) {
        prefsStore.setShowHouseAds(enabled)
    }

    suspend fun setThemeMode(mode: String) {
        prefsStore.setThemeMode(mode)
    }

    suspend fun dismissHouseAd(adId: String) {
        prefsStore.dismissHouseAd(adId)
    }
}
