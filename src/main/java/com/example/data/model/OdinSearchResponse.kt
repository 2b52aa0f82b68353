/*
 * Search result body; missing JSON keys become an empty query, an empty list and zero.
 */
package com.example.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class OdinSearchResponse(
  val query: String = "",
  val results: List<OdinTrack> = emptyList(),
  val count: Int = 0,
)
