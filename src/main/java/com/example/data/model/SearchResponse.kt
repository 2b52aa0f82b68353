/*
 * Holds one page of search results, with a default for every property so that JSON may omit any
 * key.
 */
package com.example.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SearchResponse(
    val total: Int = 0,
    val page: Int = 1,
    val limit: Int = 30,
    val hasMore: Boolean = false,
    val stations: List<RadioStation> = emptyList(),
    val facets: SearchFacets? = null,
    val states: CountsStates? = null
)
