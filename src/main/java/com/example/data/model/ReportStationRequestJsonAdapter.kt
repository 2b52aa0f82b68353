/*
 * Converts ReportStationRequest to and from a JSON object with two string keys. fromJson collects
 * station and token in any order and skips unknown keys. It builds the object only if both were
 * present and non-null. toJson writes both keys back in the same order.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ReportStationRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ReportStationRequest>() {
    /**
     * Index 0 is station and index 1 is token, matching the when branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("station", "token")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "station")

    override fun toString(): String = buildString(42) {
            append("GeneratedJsonAdapter(").append("ReportStationRequest").append(')') }

    override fun fromJson(reader: JsonReader): ReportStationRequest {
        var station: String? = null
        var token: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                // An explicit JSON null throws at once through unexpectedNull; a repeated key
                // keeps the last value.
                0 -> station = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "station", "station", reader)
                1 -> token = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("token",
                        "token", reader)
            }
        }
        reader.endObject()
        // Neither property has a default, so a missing key throws a JsonDataException from
        // missingProperty instead of constructing a partial object.
        return ReportStationRequest(
            station = station ?: throw Util.missingProperty("station", "station", reader),
            token = token ?: throw Util.missingProperty("token", "token", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: ReportStationRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("station")
        stringAdapter.toJson(writer, value_.station)
        writer.name("token")
        stringAdapter.toJson(writer, value_.token)
        writer.endObject()
    }
}
