/*
 * Holds the screen state for a radio and track player and turns user actions into repository
 * calls, playback commands and state updates. On creation it restores Indigo settings and connects
 * the playback controller. It then starts collectors for preferences, playback, auth, audio output
 * and the car catalog, and loads facets, starter stations and the first search page. Every change
 * goes into the single _uiState flow through update, while one-off notices go out on messages.
 * Long-running work (search debounce, station and Odin searches, now-playing polling, sleep timer,
 * sign-in polling) lives in separately held jobs that are cancelled before being replaced;
 * onCleared also cancels the now-playing, sleep-timer and sign-in jobs.
 */
package com.example.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.audio.AudioRoute
import com.example.audio.Indigo
import com.example.audio.IndigoEqPreset
import com.example.audio.IndigoSettings
import com.example.audio.IndigoStore
import com.example.audio.PlatformSpatial
import com.example.data.ads.HouseAds
import com.example.data.auth.ValhallaAuth
import com.example.data.model.CountryFacet
import com.example.data.model.GenreFacet
import com.example.data.model.OdinTrack
import com.example.data.model.QuickFilter
import com.example.data.model.QuickPickCollection
import com.example.data.model.RadioStation
import com.example.data.model.StationSort
import com.example.data.model.VerificationState
import com.example.data.repository.GuestSearchLimitException
import com.example.data.repository.RadioRepository
import com.example.data.storage.RadioPreferencesStore
import com.example.player.RadioPlaybackController
import com.example.ui.theme.ValhallaThemeMode
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Built with the Application, which serves as the context for the stores, auth, audio routing and
 * the playback controller.
 */
class RadioViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The repository is backed by a preferences store; its userPrefs flow is what
     * observePreferences copies into state.
     */
    internal val repository = RadioRepository(RadioPreferencesStore(application))
    /**
     * The lambda lets the controller ask for the next or previous item by calling stepStation with
     * a signed step, so controller-driven skips use the same pool logic as the UI buttons.
     */
    internal val playbackController = RadioPlaybackController(application) { delta -> stepStation(delta) }

    /**
     * Every writer goes through update, so coroutines that run at the same time each read and
     * modify the latest state instead of overwriting each other's fields.
     */
    internal val _uiState = MutableStateFlow(RadioMainUiState())
    val uiState: StateFlow<RadioMainUiState> = _uiState.asStateFlow()

    /**
     * With no collector an emitted message is dropped; with a slow collector up to four can wait
     * in the buffer before tryEmit returns false and drops the rest.
     */
    internal val _messages = MutableSharedFlow<String>(extraBufferCapacity = 4)
    val messages: SharedFlow<String> = _messages.asSharedFlow()

    /**
     * Each job field holds at most one running task of its kind; the code that starts a new one
     * cancels the old one first.
     */
    private var searchDebounceJob: Job? = null
    private var nowPlayingJob: Job? = null
    private var sleepTimerJob: Job? = null
    private var signInPollJob: Job? = null
    private var stationSearchJob: Job? = null
    private var odinSearchJob: Job? = null

    /**
     * Id of the station that now-playing polling was last started for; observePlayback compares
     * against it to notice station changes the controller made by itself.
     */
    private var lastPolledStationId: String? = null
    /** Volume key of the output route AudioRouteCollector last saw. */
    internal var lastAudioLevelKey: String? = null
    /**
     * The list stepStation walks through when the controller cannot skip by itself; every
     * playStation call replaces it.
     */
    private var currentPlaybackPool: List<RadioStation> = emptyList()

    /**
     * Runs once per instance; the collectors are started before bootstrapCatalog, so the catalog
     * results it writes also reach the car mirror.
     */
    init {
        // Auth is attached before observeAuth begins collecting its state.
        ValhallaAuth.attach(application)
        val restoredIndigo = IndigoStore.load(application)
        Indigo.apply(restoredIndigo)

        // The restored settings also go into state, so the UI starts from the same values that
        // Indigo was given.
        _uiState.update {
            it.copy(
                indigo = restoredIndigo,
                platformSpatialSupported = PlatformSpatial(application).isSupported(),
            )
        }
        playbackController.connect()
        AudioRoute.start(application)
        observePreferences()
        observePlayback()
        observeAuth()
        observeAudioRoute()
        loadHouseAds()

        mirrorCatalogForCar()

        bootstrapCatalog()
    }

    /**
     * Writes a reduced view of the catalog to the CarStationCatalog file the playback service
     * browses. Applying distinctUntilChanged to the snapshots means the file is written only when
     * one of its lists changes, not on every volume, label or timer update.
     */
    private fun mirrorCatalogForCar() {
        viewModelScope.launch {
            CarSnapshotFlow(_uiState)
                .distinctUntilChanged()
                .collect(CarCatalogWriter(this@RadioViewModel))
        }
    }

    /**
     * Copies the current output device from AudioRoute into state for as long as the ViewModel
     * lives, with the per-output volume memory of AudioRouteCollector.
     */
    private fun observeAudioRoute() {
        viewModelScope.launch {
            AudioRoute.output.collect(AudioRouteCollector(this@RadioViewModel))
        }
    }

    /**
     * wasSignedIn is read before the update, so the comparison below sees the state as it was
     * before this session value arrived.
     */
    private fun observeAuth() {
        viewModelScope.launch {
            ValhallaAuth.state.collect { session ->
                val wasSignedIn = _uiState.value.isSignedIn
                _uiState.update { it.copy(authSession = session) }
                // Only the change into signed in triggers a fresh first-page search; repeated
                // signed-in emissions and sign-outs do not.
                if (session != null && !wasSignedIn) {
                    executeStationSearch(page = 1, append = false)
                }
            }
        }
    }

    /**
     * Called only from init, so house ads are loaded once for the life of the ViewModel.
     */
    private fun loadHouseAds() {
        viewModelScope.launch {
            val ads = HouseAds.load(getApplication())
            _uiState.update { it.copy(houseAds = ads) }
        }
    }

    /**
     * Every stored preference change, including this ViewModel's own repository writes, lands
     * here. Fields that other methods set directly in state are therefore later replaced by
     * whatever the store holds.
     */
    private fun observePreferences() {
        viewModelScope.launch {
            repository.userPrefs.collect(PreferencesCollector(this@RadioViewModel))
        }
    }

    /**
     * Forwards each controller state into uiState and restarts now-playing polling when the
     * station changes.
     */
    private fun observePlayback() {
        viewModelScope.launch {
            playbackController.state.collect { playback ->
                val station = playback.currentStation
                // Restart now-playing polling when the controller moves to another station on its own.
                if (station != null && station.id != lastPolledStationId) {
                    // playStation sets lastPolledStationId itself, so a station it starts is not
                    // polled a second time when its playback state arrives here.
                    startNowPlayingPolling(station)
                }
                _uiState.update { it.copy(playback = playback) }
            }
        }
    }

    /**
     * Facets are fetched in a child coroutine so they do not hold up the starter list. The starter
     * request and the first search then run one after the other.
     */
    private fun bootstrapCatalog() {
        viewModelScope.launch {
            launch {
                // A null facet list from the server keeps the facets already in state; a failed
                // request changes nothing.
                repository.fetchFacets().onSuccess { facets ->
                    _uiState.update {
                        it.copy(
                            countryFacets = facets.countries ?: it.countryFacets,
                            genreFacets = facets.genres ?: it.genreFacets,
                        )
                    }
                }
            }

            // Starters fill stations and matchingTotal only when a search has not filled them yet.
            // For example, with stations empty and matchingTotal 0, 20 starters make both the list
            // and the total 20.
            repository.fetchStarterStations().onSuccess { stations ->
                _uiState.update { current ->
                    current.copy(
                        starterStations = stations,
                        stations = if (current.stations.isEmpty()) stations else current.stations,
                        matchingTotal = if (current.matchingTotal == 0) stations.size else current.matchingTotal,
                        isLoadingCatalog = false,
                    )
                }
            }
            launch { bootstrapCatalogCounts() }
            // The first search starts after the starter request finishes, whatever its outcome.
            executeStationSearch(page = 1, append = false)
        }
    }

    /**
     * Each keystroke cancels the pending search and waits 320 ms, so typing four letters quickly
     * sends one search, not four. Under the LIKED filter only the text is stored and no search is
     * scheduled.
     */
    fun onSearchQueryChanged(query: String) {
        _uiState.update { it.copy(searchQuery = query) }
        if (_uiState.value.quickFilter == QuickFilter.LIKED) return
        searchDebounceJob?.cancel()
        searchDebounceJob = viewModelScope.launch {
            delay(320)
            executeStationSearch(page = 1, append = false)
        }
    }

    /**
     * Cancelling first keeps a pending debounced search from running a second, duplicate request.
     */
    fun submitSearchImmediately() {
        searchDebounceJob?.cancel()
        if (_uiState.value.quickFilter == QuickFilter.LIKED) return
        executeStationSearch(page = 1, append = false)
    }

    /**
     * LIKED clears the active collection and skips searching; any other filter reloads from page
     * one.
     */
    fun selectQuickFilter(filter: QuickFilter) {
        _uiState.update {
            it.copy(
                quickFilter = filter,
                activeCollection = if (filter == QuickFilter.LIKED) null else it.activeCollection,
            )
        }
        if (filter == QuickFilter.LIKED) return
        executeStationSearch(page = 1, append = false)
    }

    /**
     * A collection replaces the country and genre choices and moves the filter out of LIKED,
     * because no search runs under LIKED.
     */
    fun selectCollection(collection: QuickPickCollection?) {
        _uiState.update {
            it.copy(
                activeCollection = collection,
                quickFilter = if (it.quickFilter == QuickFilter.LIKED) QuickFilter.ALL else it.quickFilter,
                selectedCountry = null,
                selectedGenre = null,
            )
        }
        executeStationSearch(page = 1, append = false)
    }

    /**
     * A country drops any active collection, and null clears the country filter; LIKED falls back
     * to ALL so the search can run.
     */
    fun selectCountry(country: CountryFacet?) {
        _uiState.update {
            it.copy(
                activeCollection = null,
                selectedCountry = country,
                quickFilter = if (it.quickFilter == QuickFilter.LIKED) QuickFilter.ALL else it.quickFilter,
            )
        }
        executeStationSearch(page = 1, append = false)
    }

    /**
     * Same rules as selectCountry, applied to the genre.
     */
    fun selectGenre(genre: GenreFacet?) {
        _uiState.update {
            it.copy(
                activeCollection = null,
                selectedGenre = genre,
                quickFilter = if (it.quickFilter == QuickFilter.LIKED) QuickFilter.ALL else it.quickFilter,
            )
        }
        executeStationSearch(page = 1, append = false)
    }

    /**
     * Any sort change reloads from page one.
     */
    fun selectSort(sort: StationSort) {
        _uiState.update { it.copy(sort = sort) }
        executeStationSearch(page = 1, append = false)
    }

    /**
     * The search is started only after state holds the new value, because executeStationSearch
     * reads its filters from state when it begins.
     */
    fun toggleHideUnverified(hide: Boolean) {
        viewModelScope.launch {
            repository.setHideUnverified(hide)
            _uiState.update { it.copy(hideUnverified = hide) }
            executeStationSearch(page = 1, append = false)
        }
    }

    /**
     * Resets every filter to its default in one update. The stored hide-unverified flag is written
     * in the background, while the search reads the already reset state.
     */
    fun clearAllFilters() {
        _uiState.update {
            it.copy(
                searchQuery = "",
                selectedCountry = null,
                selectedGenre = null,
                activeCollection = null,
                quickFilter = QuickFilter.ALL,
                sort = StationSort.TOP,
                hideUnverified = false,
            )
        }
        viewModelScope.launch {
            repository.setHideUnverified(false)
        }
        executeStationSearch(page = 1, append = false)
    }

    /**
     * Stops a second page request while one or a fresh search is loading, past the last page, and
     * under LIKED.
     * Otherwise it requests page + 1 and appends the results.
     */
    fun loadMoreStations() {
        val state = _uiState.value
        if (state.isLoadingMore || state.isLoadingCatalog || !state.hasMore || state.quickFilter == QuickFilter.LIKED) return
        executeStationSearch(page = state.page + 1, append = true)
    }

    /**
     * Clears the error and the guest-limit flag, then refetches starters (left unchanged if that
     * fails) and reruns page one.
     */
    fun retryCatalog() {
        viewModelScope.launch {
            _uiState.update { it.copy(catalogError = null, guestLimitReached = false) }
            repository.fetchStarterStations().onSuccess { stations ->
                _uiState.update { it.copy(starterStations = stations) }
            }
            executeStationSearch(page = 1, append = false)
        }
    }

    /**
     * Reads its filters from the state as it is when the coroutine begins, so filter changes made
     * while the request is in flight do not affect this request. Each page asks for 36 stations.
     * A new search cancels the one in flight, so an older answer never lands after a newer one.
     */
    private fun executeStationSearch(page: Int, append: Boolean) {
        stationSearchJob?.cancel()
        stationSearchJob = viewModelScope.launch {
            val state = _uiState.value
            _uiState.update {
                // Appending shows the list-footer spinner through isLoadingMore; a fresh search
                // shows the full catalog spinner.
                if (append) {
                    it.copy(isLoadingMore = true, catalogError = null)
                } else {
                    it.copy(isLoadingCatalog = true, catalogError = null)
                }
            }

            // ifBlank falls back to the collection query, so an empty search box with an active
            // collection still sends that query. The typed text always wins over the collection
            // query.
            val result = repository.searchStations(
                query = state.searchQuery.ifBlank { state.activeCollection?.query },
                country = state.selectedCountry?.code,
                countries = state.activeCollection?.countries,
                genre = state.selectedGenre?.name,
                tags = state.activeCollection?.tags,
                hifiOnly = state.quickFilter == QuickFilter.HIFI,
                liveOnly = state.quickFilter == QuickFilter.LIVE || state.hideUnverified,
                sort = state.sort,
                page = page,
                limit = 36,
            )
            ensureActive()

            result.onSuccess { response ->
                val filtered = if (state.hideUnverified) {
                    // hideUnverified also requests live-only results above; this filter then keeps
                    // only stations whose verificationState is LIVE.
                    response.stations.filter { it.verificationState() == VerificationState.LIVE }
                } else {
                    response.stations
                }
                // Appending merges the lists and removes duplicates by id, keeping the first copy.
                // For example, 36 loaded stations plus a page of 36 that shares 2 ids gives 70.
                // Response facets replace stored ones only when the response list is non-empty.
                _uiState.update { current ->
                    current.copy(
                        stations = if (append) (current.stations + filtered).distinctBy { it.id } else filtered,
                        page = response.page,
                        hasMore = response.hasMore,
                        matchingTotal = response.total,
                        isLoadingCatalog = false,
                        isLoadingMore = false,
                        catalogError = null,
                        guestLimitReached = false,
                        countryFacets = response.facets?.countries?.takeIf { it.isNotEmpty() } ?: current.countryFacets,
                        genreFacets = response.facets?.genres?.takeIf { it.isNotEmpty() } ?: current.genreFacets,
                    )
                }
            }.onFailure { error ->
                _uiState.update { current ->
                    val displayed = if (current.stations.isEmpty()) current.starterStations else current.stations
                    // On failure the visible list is kept, or the starters are used if it is
                    // empty. A guest search limit while not signed in sets guestLimitReached and
                    // shows no error text; any other failure shows its message or a fixed
                    // fallback.
                    current.copy(
                        isLoadingCatalog = false,
                        isLoadingMore = false,
                        stations = displayed,
                        guestLimitReached = error is GuestSearchLimitException && !current.isSignedIn,
                        catalogError = if (error is GuestSearchLimitException && !current.isSignedIn) {
                            null
                        } else {
                            error.localizedMessage ?: "Couldn't reach listen.example right now."
                        },
                    )
                }
            }
        }
    }

    /**
     * Chooses the queue for next and previous: the given pool if it is non-empty, else the
     * displayed stations, else the starters. The pool is remembered for stepStation and the old
     * now-playing label is cleared. Recents are recorded for every item, and clicks only for
     * non-track items.
     */
    fun playStation(station: RadioStation, pool: List<RadioStation>? = null) {
        val playbackPool = pool?.takeIf { it.isNotEmpty() }
            ?: _uiState.value.displayedStations.takeIf { it.isNotEmpty() }
            ?: _uiState.value.starterStations
        currentPlaybackPool = playbackPool
        // Set before the controller reports the station, which observePlayback may see at once.
        lastPolledStationId = station.id
        playbackController.playStation(station, playbackPool)
        _uiState.update { it.copy(nowPlayingLabel = null) }
        // Recording runs in the background after playback has already been asked to start.
        viewModelScope.launch {
            repository.recordRecent(station)
            if (!station.isTrack) repository.recordClick(station)
        }
        startNowPlayingPolling(station)
    }

    /**
     * The previous poll is cancelled and the id is stored before the track check, so a track still
     * counts as handled and observePlayback does not try to poll it again. Tracks are never
     * polled.
     */
    private fun startNowPlayingPolling(station: RadioStation) {
        nowPlayingJob?.cancel()
        lastPolledStationId = station.id
        if (station.isTrack) return

        // The loop ends when the job is cancelled; delay is cancellable too, so cancellation takes
        // effect during the wait.
        nowPlayingJob = viewModelScope.launch {
            while (isActive) {
                val nowPlaying = repository.fetchNowPlaying(station)
                // An unavailable response counts as no segment, which gives a null label and
                // clears the old one.
                val segment = nowPlaying?.takeIf { it.available }?.segment
                // Label priority: artist and title together, shown as artist, a dash, then title;
                // else title alone; else text; else transcript; else null.
                val label = when {
                    !segment?.artist.isNullOrBlank() && !segment?.title.isNullOrBlank() ->
                        "${segment?.artist} — ${segment?.title}"
                    !segment?.title.isNullOrBlank() -> segment?.title
                    !segment?.text.isNullOrBlank() -> segment?.text
                    !segment?.transcript.isNullOrBlank() -> segment?.transcript
                    else -> null
                }
                _uiState.update { it.copy(nowPlayingLabel = label) }
                // Metadata refreshes every 30 seconds while the job runs.
                delay(30_000)
            }
        }
    }

    /**
     * With nothing loaded, play starts the first displayed station or, failing that, the first
     * starter; with both lists empty nothing happens.
     */
    fun togglePlayPause() {
        if (_uiState.value.playback.currentStation == null) {
            val first = _uiState.value.displayedStations.firstOrNull() ?: _uiState.value.starterStations.firstOrNull()
            first?.let { playStation(it) }
            return
        }
        playbackController.togglePlayPause()
    }

    fun retryPlayback() {
        playbackController.retryCurrent()
    }

    fun toggleShuffle() {
        playbackController.toggleShuffle()
    }

    /**
     * The controller gets the first chance to skip; this method picks an item itself only when
     * skip returns false. A playing track uses the Odin queue when it is non-empty; otherwise the
     * remembered pool, the displayed stations or the starters are used, in that order.
     */
    fun stepStation(delta: Int) {
        if (playbackController.skip(delta)) return
        val current = _uiState.value.playback.currentStation
        val pool = when {
            current != null && current.isTrack && _uiState.value.odinQueue.isNotEmpty() -> _uiState.value.odinQueue
            currentPlaybackPool.isNotEmpty() -> currentPlaybackPool
            _uiState.value.displayedStations.isNotEmpty() -> _uiState.value.displayedStations
            else -> _uiState.value.starterStations
        }
        if (pool.isEmpty()) return
        // Index -1 means nothing is playing or the current item is not in the pool, and playback
        // then starts at the head. floorMod wraps in both directions: with 5 items, index 0 and
        // delta -1 give 4, while index 4 and delta +1 give 0.
        val index = current?.let { playing -> pool.indexOfFirst { it.id == playing.id } } ?: -1
        val next = pool[if (index == -1) 0 else Math.floorMod(index + delta, pool.size)]
        // Passing the same pool keeps it as the remembered queue for the next step.
        playStation(next, pool)
    }

    /**
     * The repository returns the new liked state, and that value chooses which message is shown.
     */
    fun toggleLike(station: RadioStation) {
        viewModelScope.launch {
            val liked = repository.toggleLike(station)
            _messages.tryEmit(if (liked) "Saved ${station.name} to Liked" else "Removed ${station.name} from Liked")
        }
    }

    /**
     * The id is added to reportedIds only after the report succeeds; a failure leaves state
     * unchanged and only shows a message.
     */
    fun reportNotWorking(station: RadioStation) {
        viewModelScope.launch {
            repository.reportStationNotWorking(station.id)
                .onSuccess {
                    _uiState.update { it.copy(reportedIds = it.reportedIds + station.id) }
                    _messages.tryEmit("Reported ${station.name} to Radio Valhalla")
                }
                .onFailure {
                    _messages.tryEmit("Couldn't send report right now")
                }
        }
    }

    /**
     * The controller changes volume at once; the value is stored in the background, and
     * observePreferences hands a stored volume back to the controller only when it differs.
     */
    fun setVolume(volume: Float) {
        playbackController.setVolume(volume)
        viewModelScope.launch { repository.setVolume(volume) }
    }

    fun toggleMute() {
        playbackController.toggleMute()
    }

    /**
     * Keeping a swipe card always adds a like, whereas toggleLike can also remove one.
     */
    fun keepSwipeStation(station: RadioStation) {
        viewModelScope.launch {
            repository.addLike(station)
            _messages.tryEmit("Kept ${station.name}")
        }
    }

    /**
     * The skipped id is stored only through the repository; no state or message changes here.
     */
    fun skipSwipeStation(station: RadioStation) {
        viewModelScope.launch { repository.markSwipeSkipped(station.id) }
    }

    fun resetSwipeDeck() {
        viewModelScope.launch {
            repository.resetSwipeDeck()
            _messages.tryEmit("Swipe deck reset")
        }
    }

    // ── Odin Audio ────────────────────────────────────────────────────────────

    fun onOdinQueryChanged(query: String) {
        // Stores the text only; searching waits until searchOdin is called.
        _uiState.update { it.copy(odinQuery = query) }
    }

    /** Searches Odin tracks and archive recordings for the trimmed query. */
    fun searchOdin(queryOverride: String? = null) {
        // A blank query returns the search to IDLE without sending a request.
        val query = (queryOverride ?: _uiState.value.odinQuery).trim()
        if (query.isEmpty()) {
            _uiState.update { it.copy(odinError = null, odinState = OdinSearchState.IDLE) }
            return
        }
        // The trimmed query is written back so the field shows exactly what was searched.
        _uiState.update {
            it.copy(
                odinQuery = query,
                isSearchingOdin = true,
                odinError = null,
                odinState = OdinSearchState.LOADING,
            )
        }
        // The track search and the archive search run one after the other in the same coroutine; a
        // failure in either becomes an empty list. A newer search cancels this one.
        odinSearchJob?.cancel()
        odinSearchJob = viewModelScope.launch {
            val tracksResult = repository.searchOdinTracks(query)
            val archiveResult = repository.searchArchiveRecordings(query)
            ensureActive()
            _uiState.update {
                val tracks = if (tracksResult.isFailure) emptyList() else tracksResult.getOrThrow()
                val recordings = if (archiveResult.isFailure) emptyList() else archiveResult.getOrThrow()
                // Any results give RESULTS; no results while at least one search answered gives
                // EMPTY; both failing gives NO_ANSWER.
                val anyAnswered = tracksResult.isSuccess || archiveResult.isSuccess
                val searchState = if (tracks.isEmpty() && recordings.isEmpty()) {
                    if (!anyAnswered) OdinSearchState.NO_ANSWER else OdinSearchState.EMPTY
                } else {
                    OdinSearchState.RESULTS
                }
                it.copy(
                    odinTracks = tracks,
                    archiveRecordings = recordings,
                    isSearchingOdin = false,
                    // An error is shown only when neither search answered.
                    odinError = if (anyAnswered) {
                        null
                    } else {
                        // The message comes from the track search's error when it has non-blank
                        // text; otherwise the fixed text is used.
                        tracksResult.exceptionOrNull()?.localizedMessage?.takeIf { message -> message.isNotBlank() }
                            ?: "Odin did not answer. Check your connection and try again."
                    },
                    odinState = searchState,
                )
            }
        }
    }

    /** Plays a track with the current Odin results as its queue. */
    fun playOdinTrack(track: OdinTrack) {
        // The whole current result list becomes the pool, so next and previous move through the
        // Odin results in their listed order.
        val station = track.toPlayableStation()
        val all = _uiState.value.odinTracks.map { it.toPlayableStation() }
        playStation(station, pool = all)
    }

    /** Adds a track to the Odin queue. */
    fun addOdinTrackToQueue(track: OdinTrack) {
        // The track is stored in its station form, the same form stepStation uses when it walks
        // the Odin queue.
        val station = track.toPlayableStation()
        viewModelScope.launch {
            repository.addToOdinQueue(station)
            _messages.tryEmit("Added \"${station.name}\" to Odin Queue")
        }
    }

    fun removeFromOdinQueue(trackId: String) {
        viewModelScope.launch { repository.removeFromOdinQueue(trackId) }
    }

    fun clearOdinQueue() {
        viewModelScope.launch {
            repository.clearOdinQueue()
            _messages.tryEmit("Odin queue cleared")
        }
    }

    // ── Listening history ─────────────────────────────────────────────────────

    fun clearHistory() {
        viewModelScope.launch {
            repository.clearHistory()
            _messages.tryEmit("Listening history cleared")
        }
    }

    // ── Indigo ────────────────────────────────────────────────────────────────

    fun updateIndigo(transform: (IndigoSettings) -> IndigoSettings) {
        // The transform receives the live settings from Indigo, not from state. Its sanitised
        // result is then applied, saved and shown, so all three hold the same value.
        val next = transform(Indigo.current()).sanitised()
        Indigo.apply(next)
        IndigoStore.save(getApplication(), next)
        _uiState.update { it.copy(indigo = next) }
    }

    fun applyEqPreset(preset: IndigoEqPreset) {
        // Indigo works out the resulting settings, which are then saved and shown unchanged.
        val next = Indigo.applyPreset(preset)
        IndigoStore.save(getApplication(), next)
        _uiState.update { it.copy(indigo = next) }
    }

    fun setEqBand(index: Int, gainDb: Float) {
        // Indigo returns the full settings after the band change, so the store and the state
        // always get a complete object.
        val next = Indigo.setBand(index, gainDb)
        IndigoStore.save(getApplication(), next)
        _uiState.update { it.copy(indigo = next) }
    }

    /**
     * State changes first so the theme switches at once; the name is stored in the background and
     * read back through ValhallaThemeMode.fromStorage.
     */
    fun setThemeMode(mode: ValhallaThemeMode) {
        _uiState.update { it.copy(themeMode = mode) }
        viewModelScope.launch { repository.setThemeMode(mode.name) }
    }

    // ── Sign-in ───────────────────────────────────────────────────────────────

    fun beginSignIn() {
        // signInBusy blocks a second start while the start request is running.
        if (_uiState.value.signInBusy) return
        _uiState.update { it.copy(signInBusy = true, signInMessage = null) }
        viewModelScope.launch {
            // On success the device start is kept and polling begins; on failure the error text,
            // or a fixed fallback, is shown.
            ValhallaAuth.start()
                .onSuccess { start ->
                    _uiState.update {
                        it.copy(
                            deviceStart = start,
                            signInBusy = false,
                            signInMessage = "Enter the code at listen.example. This screen updates by itself when you finish.",
                        )
                    }
                    pollSignIn(start)
                }
                .onFailure { error ->
                    _uiState.update {
                        it.copy(
                            signInBusy = false,
                            signInMessage = error.localizedMessage
                                ?: "Sign-in is not open yet. You can still listen as a guest.",
                        )
                    }
                }
        }
    }

    /**
     * Without a pending device start this begins a new sign-in; otherwise it restarts polling with
     * an immediate first check.
     */
    fun checkSignInNow() {
        val start = _uiState.value.deviceStart
        if (start == null) {
            beginSignIn()
            return
        }
        pollSignIn(start, firstCheckRightAway = true)
    }

    /**
     * Polling is cancelled before signing out, so a pending check cannot post a signed-in message
     * afterwards.
     */
    fun signOut() {
        signInPollJob?.cancel()
        ValhallaAuth.signOut()
        _uiState.update {
            it.copy(
                deviceStart = null,
                signInBusy = false,
                signInMessage = null,
            )
        }
        _messages.tryEmit("Signed out of listen.example")
    }

    /**
     * Polls (PollSignIn.kt) until approval, denial, expiry or the code's lifetime passes, every
     * interval the server asked for.
     */
    private fun pollSignIn(
        start: ValhallaAuth.DeviceStart,
        firstCheckRightAway: Boolean = false,
    ) {
        signInPollJob?.cancel()
        signInPollJob = viewModelScope.launch {
            pollSignIn(this, firstCheckRightAway, start)
        }
    }

    // ── House ads ─────────────────────────────────────────────────────────────

    fun dismissHouseAd(adId: String) {
        // State is updated first so the ad hides at once; the id is then stored.
        _uiState.update { it.copy(dismissedHouseAdIds = it.dismissedHouseAdIds + adId) }
        viewModelScope.launch { repository.dismissHouseAd(adId) }
    }

    fun setShowHouseAds(enabled: Boolean) {
        // Same order as dismissHouseAd: state first for an immediate change, then storage.
        _uiState.update { it.copy(showHouseAds = enabled) }
        viewModelScope.launch { repository.setShowHouseAds(enabled) }
    }

    // ── Sleep timer ───────────────────────────────────────────────────────────

    fun setSleepTimer(minutes: Int) {
        // Any earlier timer is cancelled first; zero or negative minutes only cancel the timer.
        sleepTimerJob?.cancel()
        if (minutes <= 0) {
            _uiState.update { it.copy(sleepTimerRemainingSeconds = null) }
            _messages.tryEmit("Sleep timer cancelled")
            return
        }
        // Counts down one second at a time so the UI can show the remaining seconds; 15 minutes
        // gives 900 ticks. At zero playback stops and the countdown is cleared.
        val totalSeconds = minutes * 60
        _uiState.update { it.copy(sleepTimerRemainingSeconds = totalSeconds, sleepTimerMinutes = minutes) }
        _messages.tryEmit("Sleep timer set for $minutes min")
        sleepTimerJob = viewModelScope.launch {
            var secondsLeft = totalSeconds
            while (secondsLeft > 0) {
                delay(1_000)
                secondsLeft -= 1
                _uiState.update { it.copy(sleepTimerRemainingSeconds = secondsLeft) }
            }
            playbackController.stop()
            _uiState.update { it.copy(sleepTimerRemainingSeconds = null) }
        }
    }

    /**
     * The jobs are cancelled before the controller they drive is released.
     */
    override fun onCleared() {
        super.onCleared()
        nowPlayingJob?.cancel()
        sleepTimerJob?.cancel()
        signInPollJob?.cancel()
        playbackController.release()
    }

}
