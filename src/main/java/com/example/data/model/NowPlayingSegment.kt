package com.example.data.model

import com.squareup.moshi.JsonClass

/**
 * A now-playing segment. All fields optional; unknown fields are skipped when parsing.
 */
@JsonClass(generateAdapter = true)
public data class NowPlayingSegment(
  val title: String? = null,
  val artist: String? = null,
  val text: String? = null,
  val transcript: String? = null,
)
