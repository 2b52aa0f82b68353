package com.example.data.ads

/**
 * Ein einzelnes In-App "House Ad" (Eigenwerbung).
 */
data class HouseAd(
    val id: String = "",
    val sponsor: String = "",
    val headline: String = "",
    val body: String = "",
    val cta: String? = null,
    /** Optionales Ziel (z. B. Shop/Website). */
    val url: String? = null,
    /**
     * Orte, an denen das Ad erscheinen darf: [HouseAds.PLACEMENT_NOW_PLAYING] und/oder
     * [HouseAds.PLACEMENT_TUNE].
     * Leer = darf überall erscheinen.
     */
    val placements: List<String> = emptyList(),
    val active: Boolean = true,
)
