package com.example.data.ads

/** Wrapper für die Feed-Datei {"updatedAt": …, "ads": [ … ]}. */
data class HouseAdFeed(
    val updatedAt: String? = null,
    val ads: List<HouseAd> = emptyList(),
)
