/*
 * Counts per state, each defaulting to zero when absent from the JSON.
 */
package com.example.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CountsStates(
    val live: Int = 0,
    val unverified: Int = 0,
    val failed: Int = 0
)
