/*
 * Saves the car library as JSON in the app's files directory and turns stations and browse entries
 * into Media3 MediaItem rows. read falls back to an empty snapshot on a missing file or any
 * failure, and also accepts a bare station array. itemFor(entry) sends station rows to the
 * playable builder and all other rows to folderItem.
 */
package com.example.car

import android.content.Context
import android.net.Uri
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import com.example.art.FallbackArtwork
import com.example.data.api.ValhallaApiClient
import com.example.data.model.RadioStation
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Types
import java.io.File

object CarStationCatalog {
    private const val FILE_NAME = "car_stations.json"
    /**
     * Caps each list on encode; for example, 300 liked stations are saved as their first 120.
     */
    const val MAX_STATIONS = 120
    /** Square artwork size, in pixels, for every car tile. */
    const val ARTWORK_PX = 512
    private val snapshotAdapter: JsonAdapter<CarLibrarySnapshot> =
        ValhallaApiClient.moshi.adapter(CarLibrarySnapshot::class.java)
    /**
     * Used only by decode, for input that is a bare station array.
     */
    private val listAdapter: JsonAdapter<List<RadioStation>> =
        ValhallaApiClient.moshi.adapter(
            Types.newParameterizedType(List::class.java, RadioStation::class.java)
        )

    /**
     * Truncates copies of the lists, so the caller's snapshot is left as it was.
     */
    fun encode(snapshot: CarLibrarySnapshot): String = snapshotAdapter.toJson(
        snapshot.copy(
            recent = snapshot.recent.take(MAX_STATIONS),
            liked = snapshot.liked.take(MAX_STATIONS),
            stations = snapshot.stations.take(MAX_STATIONS),
            fresh = snapshot.fresh.take(MAX_STATIONS),
        )
    )

    fun decode(json: String): CarLibrarySnapshot {
        // A blank file yields an empty snapshot without any parse attempt.
        if (json.isBlank()) return CarLibrarySnapshot()
        // A parse exception or a null result falls through to the array form.
        runCatching { snapshotAdapter.fromJson(json) }.getOrNull()?.let { return it }
        // Fall back to a bare station array, used for both stations and fresh.
        val legacy = runCatching { listAdapter.fromJson(json) }.getOrNull().orEmpty()
        // The same list fills both stations and fresh; if neither form parses, every list is
        // empty.
        return CarLibrarySnapshot(stations = legacy, fresh = legacy)
    }

    fun write(context: Context, snapshot: CarLibrarySnapshot) {
        // I/O and encode errors are swallowed, so the caller gets no sign that saving failed.
        runCatching { File(context.filesDir, FILE_NAME).writeText(encode(snapshot)) }
    }

    fun read(context: Context): CarLibrarySnapshot = runCatching {
        // A missing file and any read or decode exception both yield an empty snapshot.
        File(context.filesDir, FILE_NAME).takeIf { it.exists() }?.readText()?.let { decode(it) }
            ?: CarLibrarySnapshot()
    }.getOrDefault(CarLibrarySnapshot())

    /** A browsable folder row, with a generated per-name thumbnail. */
    fun folderItem(entry: CarEntry): MediaItem {
        // A minimal station built from the entry's id and title is used only to generate artwork.
        val station = RadioStation(id = entry.id, name = entry.title)
        val art = FallbackArtwork.pngBytes(station, ARTWORK_PX)
        val metadata = MediaMetadata.Builder()
            .setTitle(entry.title)
            .setArtist(entry.subtitle)
            .setIsBrowsable(true)
            .setIsPlayable(false)
            .apply {
                if (art.isNotEmpty()) setArtworkData(art, MediaMetadata.PICTURE_TYPE_FRONT_COVER)
            }
            .build()
        return MediaItem.Builder()
            .setMediaId(entry.id)
            .setMediaMetadata(metadata)
            .build()
    }

    /** Builds a playable station row.
     *
     *  @param uri If non-null, plays this URL; else [RadioStation.primaryStreamUrl].
     *
     *  Returns null when the trimmed URI is empty (nothing to play). */
    fun itemFor(station: RadioStation, uri: String? = null): MediaItem? {
        // An explicit uri wins even when blank, so a blank uri gives null instead of the primary
        // stream.
        val streamUri = (uri ?: station.primaryStreamUrl()).trim()
        if (streamUri.isEmpty()) return null
        // Both artwork forms can be set: embedded fallback bytes and a remote URI for a favicon
        // starting with http, which includes https.
        val metadata = MediaMetadata.Builder()
            .setTitle(station.name)
            .setArtist(stationSubtitle(station))
            .setIsBrowsable(false)
            .setIsPlayable(true)
            .apply {
                // Embedded fallback artwork.
                val art = FallbackArtwork.pngBytes(station, ARTWORK_PX)
                if (art.isNotEmpty()) {
                    setArtworkData(art, MediaMetadata.PICTURE_TYPE_FRONT_COVER)
                }
            }
            // Remote logo URL, when the favicon is an http(s) link.
            .apply { station.favicon?.trim()?.takeIf { it.startsWith("http") }?.let { setArtworkUri(Uri.parse(it)) } }
            .build()
        return MediaItem.Builder()
            .setMediaId(station.id)
            .setUri(streamUri)
            .setMediaMetadata(metadata)
            .build()
    }

    /** Short subtitle: tracks show their artist, stations show their place or style. */
    private fun stationSubtitle(station: RadioStation): String = when {
        // Tracks never reach place or style; a null or blank artist shows as Recording.
        station.isTrack -> station.artist?.takeIf { it.isNotBlank() } ?: "Recording"
        station.displayPlace().isNotBlank() -> station.displayPlace()
        station.displayStyle().isNotBlank() -> station.displayStyle()
        else -> "Station"
    }

    /** Station entries become playable items, everything else a folder. */
    fun itemFor(entry: CarEntry): MediaItem? {
        val station = entry.station
        // A station entry still gives null when its stream address is blank; folders always give
        // an item.
        return if (station != null) itemFor(station) else folderItem(entry)
    }
}
