/*
 * One Preferences DataStore per process, reachable from any Context, stored under this file name.
 */
package com.example.data.storage

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.example.data.api.ValhallaApiClient
import com.example.data.model.RadioStation
import com.example.data.model.StationListWrapper
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

val Context.radioDataStore by preferencesDataStore(name = "radio_valhalla_prefs")

/*
 * Keeps the radio app's user state in a Preferences DataStore and exposes all of it as one flow of
 * RadioUserPrefs snapshots. Station lists (liked, recent, queue) are stored as JSON strings
 * through a Moshi adapter. ID sets and scalar settings use native set, boolean, float and string
 * keys. Every write runs inside a DataStore edit block, which reads the current values, changes
 * them and commits them as one transaction. Reads decode each list tolerantly, so missing, blank
 * or malformed JSON comes back as an empty list.
 */
/**
 * Persistent preferences storage for Valhalla Radio.
 *
 * Stores liked stations, recent history, the Odin playback queue, swipe-deck skip records,
 * per-user filter settings, and the anonymous device token via the radio Preferences DataStore.
 */
class RadioPreferencesStore(private val context: Context) {

    /**
     * Shared by encodeList and decodeList. Lists are serialized inside a StationListWrapper object
     * rather than as a bare JSON array.
     */
    private val stationListAdapter = ValhallaApiClient.moshi
        .adapter(StationListWrapper::class.java)

    // ── Keys ─────────────────────────────────────────────────────────────────────
    private object Keys {
        // These name strings are the stored identifiers, so renaming one leaves any value saved
        // under the old name unread.
        val LIKED_STATIONS    = stringPreferencesKey("liked_stations_json")
        val RECENT_STATIONS   = stringPreferencesKey("recent_stations_json")
        val ODIN_QUEUE        = stringPreferencesKey("odin_queue_json")
        val SKIPPED_SWIPE_IDS = stringSetPreferencesKey("skipped_swipe_ids")
        val HIDE_UNVERIFIED   = booleanPreferencesKey("hide_unverified")
        val VOLUME            = floatPreferencesKey("volume")
        val DEVICE_TOKEN      = stringPreferencesKey("device_token")
        val SHOW_HOUSE_ADS    = booleanPreferencesKey("show_house_ads")
        val DISMISSED_HOUSE_ADS = stringSetPreferencesKey("dismissed_house_ads")
        // Persisted theme mode chosen by the user. Defaults to SYSTEM on missing keys.
        val THEME_MODE        = stringPreferencesKey("theme_mode")
    }

    // ── Observable preferences snapshot ──────────────────────────────────────────
    val prefsFlow: Flow<RadioUserPrefs> = context.radioDataStore.data.map { prefs ->
        RadioUserPrefs(
            likedStations   = decodeList(prefs[Keys.LIKED_STATIONS]),
            recentStations  = decodeList(prefs[Keys.RECENT_STATIONS]),
            odinQueue       = decodeList(prefs[Keys.ODIN_QUEUE]),
            skippedSwipeIds = prefs[Keys.SKIPPED_SWIPE_IDS] ?: emptySet(),
            hideUnverified  = prefs[Keys.HIDE_UNVERIFIED] ?: false,
            volume          = (prefs[Keys.VOLUME] ?: 0.85f).coerceIn(0f, 1f),
            deviceToken     = prefs[Keys.DEVICE_TOKEN] ?: "",
            showHouseAds    = prefs[Keys.SHOW_HOUSE_ADS] ?: true,
            dismissedHouseAdIds = prefs[Keys.DISMISSED_HOUSE_ADS] ?: emptySet(),
            // Default to SYSTEM until the user picks a manual override.
            themeMode       = prefs[Keys.THEME_MODE] ?: "SYSTEM",
        )
    }

    // ── Device token ─────────────────────────────────────────────────────────────
    suspend fun getOrCreateDeviceToken(): String {
        // Takes a single snapshot of the data instead of collecting the flow.
        val existing = context.radioDataStore.data.first()[Keys.DEVICE_TOKEN]
        // A missing or blank stored token is treated the same way and causes a new one to be
        // generated.
        if (!existing.isNullOrBlank()) return existing
        val fresh = "rv-android-${UUID.randomUUID()}"
        context.radioDataStore.edit { it[Keys.DEVICE_TOKEN] = fresh }
        return fresh
    }

    // ── Write API ─────────────────────────────────────────────────────────────────
    suspend fun toggleLike(station: RadioStation): Boolean {
        // The edit lambda sets this, and it is only true when the station was added rather than
        // removed.
        var nowLiked = false
        context.radioDataStore.edit { prefs ->
            val liked = decodeList(prefs[Keys.LIKED_STATIONS]).toMutableList()
            // Stations are matched by id, so an updated copy of a liked station still counts as
            // liked.
            val idx = liked.indexOfFirst { it.id == station.id }
            // Newly liked stations go to the front, which keeps the list ordered newest first.
            if (idx >= 0) liked.removeAt(idx) else { liked.add(0, station); nowLiked = true }
            // The cap trims from the end. With 200 likes, liking a new one prepends it to make 201
            // entries, and the oldest is dropped.
            prefs[Keys.LIKED_STATIONS] = encodeList(liked.take(200))
        }
        // The result reflects the list as it was committed by the edit block.
        return nowLiked
    }

    suspend fun addLike(station: RadioStation) {
        context.radioDataStore.edit { prefs ->
            val liked = decodeList(prefs[Keys.LIKED_STATIONS]).toMutableList()
            // Unlike toggleLike, this never removes a station, and it leaves the order untouched
            // when the station is already liked.
            if (liked.none { it.id == station.id }) {
                liked.add(0, station)
                prefs[Keys.LIKED_STATIONS] = encodeList(liked.take(200))
            }
        }
    }

    /**
     * Moves the station to the front without duplicating it. Recording B on [A, B, C] gives [B, A,
     * C], kept to at most 40 entries.
     */
    suspend fun recordRecent(station: RadioStation) {
        context.radioDataStore.edit { prefs ->
            val recent = decodeList(prefs[Keys.RECENT_STATIONS])
                .filter { it.id != station.id }
                .toMutableList()
            recent.add(0, station)
            prefs[Keys.RECENT_STATIONS] = encodeList(recent.take(40))
        }
    }

    suspend fun clearHistory() {
        // Stores an encoded empty list rather than removing the key, and this decodes back to an
        // empty list.
        context.radioDataStore.edit { it[Keys.RECENT_STATIONS] = encodeList(emptyList()) }
    }

    suspend fun addToOdinQueue(track: RadioStation) {
        context.radioDataStore.edit { prefs ->
            val queue = decodeList(prefs[Keys.ODIN_QUEUE]).toMutableList()
            // The queue appends at the end, unlike likes. Because take(80) keeps the first 80
            // entries, adding to a full queue of 80 drops the new track, and the stored list stays
            // the same.
            if (queue.none { it.id == track.id }) {
                queue.add(track)
                prefs[Keys.ODIN_QUEUE] = encodeList(queue.take(80))
            }
        }
    }

    suspend fun removeFromOdinQueue(trackId: String) {
        context.radioDataStore.edit { prefs ->
            val queue = decodeList(prefs[Keys.ODIN_QUEUE]).filter { it.id != trackId }
            prefs[Keys.ODIN_QUEUE] = encodeList(queue)
        }
    }

    suspend fun clearOdinQueue() {
        context.radioDataStore.edit { it[Keys.ODIN_QUEUE] = encodeList(emptyList()) }
    }

    suspend fun markSwipeSkipped(stationId: String) {
        context.radioDataStore.edit { prefs ->
            val skipped = (prefs[Keys.SKIPPED_SWIPE_IDS] ?: emptySet()).toMutableSet()
            skipped.add(stationId)
            prefs[Keys.SKIPPED_SWIPE_IDS] = skipped
        }
    }

    suspend fun resetSwipeDeck() {
        context.radioDataStore.edit { it[Keys.SKIPPED_SWIPE_IDS] = emptySet() }
    }

    suspend fun setHideUnverified(hide: Boolean) {
        context.radioDataStore.edit { it[Keys.HIDE_UNVERIFIED] = hide }
    }

    suspend fun setVolume(volume: Float) {
        // The value is clamped here and again when prefsFlow reads it, so an out-of-range value is
        // never exposed.
        context.radioDataStore.edit { it[Keys.VOLUME] = volume.coerceIn(0f, 1f) }
    }

    suspend fun setShowHouseAds(enabled: Boolean) {
        context.radioDataStore.edit { it[Keys.SHOW_HOUSE_ADS] = enabled }
    }

    /** Persists the user's theme mode pick, e.g. "SYSTEM", "LIGHT" or "DARK". */
    suspend fun setThemeMode(mode: String) {
        // The mode string is stored as given without any check, and prefsFlow returns it
        // unchanged.
        context.radioDataStore.edit { it[Keys.THEME_MODE] = mode }
    }

    suspend fun dismissHouseAd(adId: String) {
        // Uses the same copy-and-add pattern as markSwipeSkipped. Repeated ids are ignored.
        context.radioDataStore.edit { prefs ->
            val dismissed = (prefs[Keys.DISMISSED_HOUSE_ADS] ?: emptySet()).toMutableSet()
            dismissed.add(adId)
            prefs[Keys.DISMISSED_HOUSE_ADS] = dismissed
        }
    }

    // ── JSON helpers ──────────────────────────────────────────────────────────────
    private fun encodeList(list: List<RadioStation>): String =
        runCatching { stationListAdapter.toJson(StationListWrapper(list)) }.getOrElse { "" }

    /**
     * A null or blank input, a parse exception or a null parse result all give an empty list. An
     * empty string written by encodeList after a failed encode therefore reads back as no
     * stations.
     */
    private fun decodeList(json: String?): List<RadioStation> {
        if (json.isNullOrBlank()) return emptyList()
        return runCatching { stationListAdapter.fromJson(json)?.items ?: emptyList() }
            .getOrDefault(emptyList())
    }
}
