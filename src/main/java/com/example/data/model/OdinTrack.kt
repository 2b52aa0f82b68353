/*
 * Holds one track record read from JSON and turns it into a RadioStation marked as a track, so the
 * rest of the app can play it like a station. Every field has a default, so a record with missing
 * keys still builds.
 */
package com.example.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OdinTrack(
    val id: String = "",
    val source: String? = null,
    val sourceLabel: String? = null,
    val title: String = "",
    val artist: String? = null,
    val album: String? = null,
    val duration: Double? = null,
    val image: String? = null,
    val streamUrl: String? = null,
    val url: String? = null,
    val externalUrl: String? = null,
    val licence: String? = null,
) {
    /**
     * streamUrl wins over url; if both are null the result is an empty string, never null.
     */
    fun playableUrl(): String = (streamUrl ?: url).orEmpty().trim()

    fun toPlayableStation(): RadioStation {
        // With an empty id, a title of "Song" gives "odin:" plus "Song".hashCode(), so tracks with
        // equal titles share one id.
        val stableId = id.ifEmpty { "odin:${title.hashCode()}" }
        return RadioStation(
            id = stableId,
            name = title.ifBlank { "Untitled Track" },
            url = playableUrl(),
            homepage = source ?: "odin",
            country = sourceLabel ?: "Odin Open Web",
            codec = "live",
            isTrack = true,
            tags = artist?.takeIf { it.isNotBlank() } ?: album,
            favicon = image,
            licenceLabel = licence
        )
    }
}
