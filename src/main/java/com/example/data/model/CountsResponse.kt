/*
 * Holds a total that defaults to 0, plus states and updatedAt, which default to null.
 */
package com.example.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CountsResponse(
    val total: Int = 0,
    val states: CountsStates? = null,
    val updatedAt: String? = null
)
