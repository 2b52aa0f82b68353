/*
 * Now-playing status flags with an optional segment, all defaulted when absent.
 */
package com.example.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NowPlayingResponse(
    val available: Boolean = false,
    val stale: Boolean = false,
    val segment: NowPlayingSegment? = null
)
