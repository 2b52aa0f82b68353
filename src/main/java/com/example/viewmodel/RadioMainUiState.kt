/*
 * Holds one immutable snapshot of everything the radio screen renders: catalog search and
 * refinements, swipe-deck memory, playback, Odin search, the sleep timer, sign-in, sponsored cards
 * and appearance. Because every field is a val, any change means a new instance, for example
 * through the data class copy. The derived values are getters that are recomputed on every read
 * rather than cached, so each one reflects exactly the fields of the snapshot it is read from.
 * Several build on each other: sponsoredAdFor depends on sponsoredCardsAllowed, swipeDeck uses
 * likedIds, and displayedStations switches its source on quickFilter.
 */
package com.example.viewmodel

import com.example.audio.IndigoSettings
import com.example.audio.OutputDevice
import com.example.data.ads.HouseAd
import com.example.data.ads.HouseAds
import com.example.data.auth.ValhallaAuth
import com.example.data.model.ArchiveRecording
import com.example.data.model.CountryFacet
import com.example.data.model.GenreFacet
import com.example.data.model.OdinTrack
import com.example.data.model.QuickFilter
import com.example.data.model.QuickPickCollection
import com.example.data.model.RadioStation
import com.example.data.model.StationSort
import com.example.data.model.ValhallaCollections
import com.example.player.PlaybackUiState
import com.example.ui.theme.ValhallaThemeMode

/** Everything the UI renders, plus lists derived from it. */
data class RadioMainUiState(
    // Discover home
    val totalCatalogCount: Int = 72335,
    val liveStationCount: Int = 109,
    val collections: List<QuickPickCollection> = ValhallaCollections.currentShelves(),
    /** The collection currently applied as a refinement, if any. */
    val activeCollection: QuickPickCollection? = null,

    // Search + refinement
    val searchQuery: String = "",
    val quickFilter: QuickFilter = QuickFilter.ALL,
    val selectedCountry: CountryFacet? = null,
    val selectedGenre: GenreFacet? = null,
    val sort: StationSort = StationSort.TOP,
    val hideUnverified: Boolean = false,

    /** Starter stations, appended to the swipe deck after the loaded stations. */
    val starterStations: List<RadioStation> = emptyList(),
    /** The loaded catalog results. */
    val stations: List<RadioStation> = emptyList(),
    val matchingTotal: Int = 0,
    val page: Int = 1,
    val hasMore: Boolean = false,
    val isLoadingCatalog: Boolean = true,
    val isLoadingMore: Boolean = false,
    val catalogError: String? = null,
    val countryFacets: List<CountryFacet> = emptyList(),
    val genreFacets: List<GenreFacet> = emptyList(),

    // Swipe deck memory
    /** The user's liked stations. */
    val likedStations: List<RadioStation> = emptyList(),
    /** Most recently played stations. */
    val recentStations: List<RadioStation> = emptyList(),
    val skippedSwipeIds: Set<String> = emptySet(),

    // Reported stations
    val reportedIds: Set<String> = emptySet(),

    // Playback
    val playback: PlaybackUiState = PlaybackUiState(),
    /** The station's now-playing label (artist and title, title, text or transcript), if any. */
    val nowPlayingLabel: String? = null,

    // Odin search
    val odinQuery: String = "",
    val odinTracks: List<OdinTrack> = emptyList(),
    /** Archive recordings found for the Odin search. */
    val archiveRecordings: List<ArchiveRecording> = emptyList(),
    val odinQueue: List<RadioStation> = emptyList(),
    val isSearchingOdin: Boolean = false,
    val odinError: String? = null,
    val odinState: OdinSearchState = OdinSearchState.IDLE,

    // Sleep timer
    /** Seconds left on the sleep timer, or null when off. */
    val sleepTimerRemainingSeconds: Int? = null,
    /** The minutes the running sleep timer was set for. */
    val sleepTimerMinutes: Int = 0,

    // Sign-in
    /** The signed-in session, or null when the listener is a guest. */
    val authSession: ValhallaAuth.AuthSession? = null,
    /** An in-flight device-flow sign-in. */
    val deviceStart: ValhallaAuth.DeviceStart? = null,
    val signInBusy: Boolean = false,
    val signInMessage: String? = null,

    // Freemium gate
    /** True once a guest has reached the guest limit. */
    val guestLimitReached: Boolean = false,

    // Sponsored slot
    val houseAds: List<HouseAd> = emptyList(),
    /** Global toggle for sponsored cards. */
    val showHouseAds: Boolean = true,
    val dismissedHouseAdIds: Set<String> = emptySet(),

    // Appearance — the user's theme mode + Indigo audio settings.
    val themeMode: ValhallaThemeMode = ValhallaThemeMode.SYSTEM,
    val indigo: IndigoSettings = IndigoSettings(),

    /** The active audio output route. */
    val audioOutput: OutputDevice = OutputDevice.Speaker,

    /** Whether this platform supports spatial audio at all. */
    val platformSpatialSupported: Boolean = false,
) {
    /**
     * True when both the global toggle is on AND the user isn't a subscriber.
     */
    val sponsoredCardsAllowed: Boolean
        get() = showHouseAds && authSession?.isSubscriber != true

    /** The next un-dismissed sponsored card for [placement], or null when gated off. */
    fun sponsoredAdFor(placement: String): HouseAd? =
        if (sponsoredCardsAllowed) HouseAds.pick(houseAds, placement, dismissedHouseAdIds) else null

    // -- Convenience accessors ----------------------

    val isSignedIn: Boolean get() = authSession != null

    /** Liked station ids — drives the swipe-deck exclusion. */
    val likedIds: Set<String> get() = likedStations.mapTo(HashSet()) { it.id }

    /**
     * What the stations grid shows. With the Liked filter, the liked stations whose
     * name or subtitle contains the trimmed search query; otherwise the loaded stations.
     */
    val displayedStations: List<RadioStation>
        get() {
            // Only the LIKED filter is applied locally; for every other filter the loaded stations
            // list is returned as is, and searchQuery is not consulted here.
            if (quickFilter != QuickFilter.LIKED) return stations
            // The query is trimmed and lowercased once, outside the lambda, so matching ignores
            // case and a whitespace-only query counts as empty; for example "  Jazz " becomes
            // "jazz" and matches a station named "Smooth JAZZ FM".
            val q = searchQuery.trim().lowercase()
            // An empty query short-circuits the check, so every liked station is kept in liked
            // order. Otherwise the name is tested first, and displaySubtitle is only called when
            // the name does not match.
            return likedStations.filter { s ->
                q.isEmpty() ||
                    s.name.lowercase().contains(q) ||
                    s.displaySubtitle().lowercase().contains(q)
            }
        }

    /**
     * The swipe deck: loaded stations followed by the starter stations, deduped by id,
     * minus anything already liked or skipped. Track entries are excluded.
     */
    val swipeDeck: List<RadioStation>
        get() {
            // likedIds builds a new HashSet on every read, so it is captured once here rather than
            // rebuilt for each element inside the filter.
            val liked = likedIds
            // The dedup set is local to each read, so no state carries over between calls; add
            // returns false for an id already seen, which drops later duplicates.
            val seen = HashSet<String>()
            // Concatenation order decides which copy wins a duplicate id, and the loaded station
            // always comes first. Deduplication runs before the exclusion filter, so if the first
            // copy of an id is a track, it claims the id and both copies are dropped. Worked case:
            // stations [a, b], starters [b, c], liked {c} gives [a, b].
            return (stations + starterStations)
                .filter { seen.add(it.id) }
                .filter { it.id !in liked && it.id !in skippedSwipeIds && !it.isTrack }
        }

    /** How many refinements are active. */
    val activeFilterCount: Int
        get() = listOfNotNull(
            activeCollection, selectedCountry, selectedGenre,
            if (quickFilter != QuickFilter.ALL) quickFilter else null,
            if (hideUnverified) true else null,
        ).size
}
