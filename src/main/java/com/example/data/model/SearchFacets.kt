/*
 * Holds a search total with country and genre facet lists, which default to zero and empty lists.
 */
package com.example.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SearchFacets(
    val total: Int = 0,
    val countries: List<CountryFacet> = emptyList(),
    val genres: List<GenreFacet> = emptyList()
)
