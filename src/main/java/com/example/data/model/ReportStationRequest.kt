/*
 * Holds two required strings, station and token, serialized through a generated Moshi adapter.
 */
package com.example.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReportStationRequest(
    val station: String,
    val token: String
)
