/*
 * Search result: the query, matching recordings and a count, defaulting to empty or zero.
 */
package com.example.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ArchiveSearchResponse(
    val query: String = "",
    val recordings: List<ArchiveRecording> = emptyList(),
    val count: Int = 0
)
