/*
 * Request body with a required station and an optional uuid that defaults to null.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ClickStationRequest(
    @Json(name = "station") val station: String,
    @Json(name = "uuid") val uuid: String? = null
)
