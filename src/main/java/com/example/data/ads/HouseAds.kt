/*
 * Loads house ads from an optional remote feed or the bundled asset, keeps the usable ones and
 * picks one for a placement. load tries remoteFeed first, and only a null result sends it to
 * assetFeed. Both sources go through parse, so the same filter applies to each. pick then works on
 * the loaded list in its given order.
 */
package com.example.data.ads

import android.content.Context
import com.example.data.api.ValhallaApiClient
import com.squareup.moshi.JsonAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

/**
 * Lädt die Werbemittel für die House-Ad-Fläche.
 *
 * Quelle: ein gebündeltes Asset (`house_ads.json`). Ist [REMOTE_FEED_URL] gesetzt,
 * wird zuerst der Remote-Feed versucht; liefert er nichts oder schlägt er fehl,
 * gilt das Asset.
 */
object HouseAds {

    const val ASSET_NAME = "house_ads.json"

    /** Optionale Remote-Feed-URL; null = nur das Asset verwenden. */
    val REMOTE_FEED_URL: String? = null

    private val adapter: JsonAdapter<HouseAdFeed> = ValhallaApiClient.moshi.adapter(HouseAdFeed::class.java)

    /** Parst ein Feed-JSON, nur aktive, vollständige Ads ohne Ziel oder mit https-Ziel durchlassen. */
    fun parse(json: String): List<HouseAd> {
        if (json.isBlank()) return emptyList()
        // Malformed JSON, or a feed whose ads list is null, yields an empty list instead of
        // throwing.
        return runCatching { adapter.fromJson(json)?.ads }
            .getOrNull()
            .orEmpty()
            .filter { ad ->
                ad.active &&
                    ad.id.isNotBlank() &&
                    ad.headline.isNotBlank() &&
                    (ad.url.isNullOrBlank() || ad.url.startsWith("https://"))
            }
    }

    /** Best-Effort Laden (Netz mit Fallback auf Asset). Auf IO-Dispatcher. */
    suspend fun load(context: Context): List<HouseAd> = withContext(Dispatchers.IO) {
        // While REMOTE_FEED_URL is null, remoteFeed returns null at once, so the asset is always
        // used.
        remoteFeed() ?: assetFeed(context)
    }

    private fun assetFeed(context: Context): List<HouseAd> {
        val text = runCatching {
            context.assets.open(ASSET_NAME).bufferedReader().use { it.readText() }
        }.getOrNull() ?: return emptyList()
        return parse(text)
    }

    private suspend fun remoteFeed(): List<HouseAd>? {
        val url = REMOTE_FEED_URL ?: return null
        return withContext(Dispatchers.IO) {
            runCatching {
                val request = Request.Builder().url(url).build()
                ValhallaApiClient.okHttpClient.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) return@withContext null
                    // takeIf turns an empty filtered list into null, so a feed holding only
                    // inactive or incomplete ads also falls back to the asset.
                    parse(response.body?.string().orEmpty()).takeIf { it.isNotEmpty() }
                }
            }.getOrNull()
        }
    }

    /** Wählt das nächste Ad für [placement], das nicht in [dismissedIds] liegt. */
    fun pick(ads: List<HouseAd>, placement: String, dismissedIds: Set<String>): HouseAd? =
        ads.firstOrNull { ad ->
            ad.id !in dismissedIds && (ad.placements.isEmpty() || placement in ad.placements)
        }

    /**
     * pick matches these placement values against HouseAd.placements by exact string equality.
     */
    const val PLACEMENT_NOW_PLAYING = "now_playing"
    const val PLACEMENT_TUNE = "tune"
}
