/*
 * A genre name with its count, defaulting to empty and zero.
 */
package com.example.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GenreFacet(
    val name: String = "",
    val count: Int = 0
)
