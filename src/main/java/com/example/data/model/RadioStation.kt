/*
 * Models a radio station or recording decoded by Moshi, and derives its display text, stream URLs
 * and status from loosely filled fields. Every method is a pure read of the constructor values, so
 * calls can happen in any order. displaySubtitle builds on displayPlace and displayStyle, and
 * blank results fall back to fixed labels.
 */
package com.example.data.model

import com.squareup.moshi.JsonClass
import java.util.Locale

// One station model; every field has a default so partial payloads still deserialize.
@JsonClass(generateAdapter = true)
data class RadioStation(
    val id: String = "",
    val uuid: String? = null,
    val name: String = "",
    val url: String = "",
    val urls: List<String>? = null,
    val homepage: String? = null,
    val favicon: String? = null,
    val country: String? = null,
    val countryName: String? = null,
    val place: String? = null,
    val language: String? = null,
    val tags: String? = null,
    val genre: String? = null,
    val codec: String? = null,
    val bitrate: Int? = null,
    val hifi: Boolean = false,
    val tier: String? = null,
    val source: String? = null,
    val sourceLabel: String? = null,
    val state: String? = null,
    val verified: Boolean = false,
    val popularity: Int? = null,
    val votes: Int? = null,
    val isTrack: Boolean = false, // A recording rather than a live stream
    val artist: String? = null,
    val licenceLabel: String? = null
) {
    /**
     * An explicit state string wins over the verified flag, so state "FAILED" with verified true
     * yields FAILED.
     */
    fun verificationState(): VerificationState {
        val normalized = state?.lowercase(Locale.ROOT)
        return when {
            normalized == "live" -> VerificationState.LIVE
            normalized == "failed" -> VerificationState.FAILED
            verified -> VerificationState.LIVE
            else -> VerificationState.UNVERIFIED
        }
    }

    /**
     * A bitrate of 192 counts as high fidelity, but 160 counts only when hifi is set.
     */
    fun isHighFidelity(): Boolean = hifi || (bitrate != null && bitrate >= 192)

    /**
     * When url is blank, the first non-blank entry of urls is used, and the result is "" when
     * neither has one.
     */
    fun primaryStreamUrl(): String = url.trim().takeIf { it.isNotEmpty() }
        ?: urls?.firstOrNull { it.isNotBlank() }?.trim()
        ?: ""

    /**
     * The linked set keeps url first and drops duplicates after trimming, so url " a " with urls
     * ["a", "b"] gives [a, b].
     */
    fun allStreamUrls(): List<String> =
        linkedSetOf<String>().apply {
            if (url.isNotBlank()) add(url.trim())
            urls?.forEach { if (it.isNotBlank()) add(it.trim()) }
        }.toList()

    fun displayPlace(): String {
        val place = place?.trim().orEmpty()
        val countryName = countryName?.trim().orEmpty()
        val countryCode = country?.trim().orEmpty()
        return when {
            place.isNotEmpty() -> place
            countryName.isNotEmpty() -> countryName
            countryCode.isNotEmpty() -> countryCode
            else -> ""
        }
    }

    fun displayStyle(): String {
        // Tags override genre only when non-blank, so "Jazz; jazz|Audio, Blues" becomes "Jazz ·
        // Blues".
        val source = tags?.takeIf { it.isNotBlank() } ?: genre.orEmpty()
        return source
            .split(',', ';', '|')
            .map { it.trim() }
            .filter { it.isNotEmpty() && !it.equals("audio", ignoreCase = true) }
            .distinctBy { it.lowercase(Locale.ROOT) }
            .take(3)
            .joinToString(" · ")
    }

    fun displaySubtitle(): String {
        // Tracks show the artist and provider instead of place and style.
        if (isTrack) {
            val artistText = artist?.takeIf { it.isNotBlank() }
            val providerText = sourceLabel?.takeIf { it.isNotBlank() }
            return listOfNotNull(artistText, providerText)
                .joinToString(" · ")
                .ifEmpty { "Open Web Recording" }
        }
        val place = displayPlace().takeIf { it.isNotEmpty() }
        val style = displayStyle().takeIf { it.isNotEmpty() }
        return listOfNotNull(place, style)
            .joinToString(" · ")
            .ifEmpty { "Independent World Radio" }
    }

    fun qualityBadge(): String {
        // Placeholder codecs UNKNOWN and AUDIO count as absent, so codec "mp3" with bitrate 128
        // gives "MP3 · 128k".
        val codecText = codec?.trim()?.uppercase(Locale.ROOT)?.takeIf { it.isNotEmpty() && it != "UNKNOWN" && it != "AUDIO" }
        val bitrateText = bitrate?.takeIf { it > 0 }
        return when {
            codecText != null && bitrateText != null -> "$codecText · ${bitrateText}k"
            bitrateText != null -> "$bitrateText kbps"
            codecText != null -> codecText
            isTrack -> "ARCHIVE"
            else -> "LIVE"
        }
    }

    fun initials(): String {
        // Tokens without a letter or digit are dropped, so "- Radio One" gives "RO".
        val clean = name.trim().split(Regex("""\s+""")).filter { it.any(Char::isLetterOrDigit) }
        return when {
            clean.size >= 2 -> "${clean[0].first().uppercaseChar()}${clean[1].first().uppercaseChar()}"
            clean.size == 1 && clean[0].length >= 2 -> clean[0].take(2).uppercase(Locale.ROOT)
            clean.size == 1 -> clean[0].uppercase(Locale.ROOT)
            else -> "RV"
        }
    }

    /**
     * The id, or the name when the id is empty, picks a tone, so the same station always gets the
     * same tone.
     */
    fun toneIndex(): Int = kotlin.math.abs((id.ifEmpty { name }).hashCode()) % 6

    /**
     * A non-blank uuid is preferred over id as the lookup key.
     */
    fun liveQueryKey(): String = uuid?.takeIf { it.isNotBlank() } ?: id
}
