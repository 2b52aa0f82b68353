/*
 * Wraps a station list under the key items, which is empty when that key is absent.
 */
package com.example.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StationListWrapper(
    val items: List<RadioStation> = emptyList()
)
