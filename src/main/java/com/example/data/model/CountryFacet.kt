/*
 * One country entry with a code, name and count, each defaulting when absent.
 */
package com.example.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CountryFacet(
    val code: String = "",
    val name: String = "",
    val count: Int = 0
)
