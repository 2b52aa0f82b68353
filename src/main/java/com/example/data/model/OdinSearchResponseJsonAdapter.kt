/*
 * Reads and writes OdinSearchResponse as a JSON object with query, results and count, using
 * string, list-of-OdinTrack and int adapters fetched from Moshi once. fromJson rejects explicit
 * nulls for all three keys, records present keys in a bitmask and, if any key is missing, uses the
 * Kotlin defaults constructor so the class defaults fill the gaps; toJson writes the three keys in
 * fixed order.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * The generated JsonAdapter for [OdinSearchResponse].
 */
public class OdinSearchResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<OdinSearchResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("query", "results", "count")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "query")

  /**
   * The parameterized List<OdinTrack> type makes Moshi convert each element with the OdinTrack
   * adapter.
   */
  private val listOfOdinTrackAdapter: JsonAdapter<List<OdinTrack>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, OdinTrack::class.java), emptySet(),
      "results")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "count")

  @Volatile
  private var constructorRef: Constructor<OdinSearchResponse>? = null

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("OdinSearchResponse").append(')') }

  override fun fromJson(reader: JsonReader): OdinSearchResponse {
    var query: String? = null
    var results: List<OdinTrack>? = null
    // query and results may start null: a missing key keeps its mask bit set, so the defaults
    // constructor ignores the value passed for it.
    var count: Int? = 0
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          query = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("query", "query",
              reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          // A JSON null throws here; only a missing key yields emptyList().
          results = listOfOdinTrackAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("results", "results", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          count = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("count", "count", reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
      }
    }
    reader.endObject()
    // Example: {"query":"x"} leaves the mask at 0xfffffffe, not 0xfffffff8, so the reflective call
    // builds query "x", results emptyList() and count 0.
    if (mask0 == 0xfffffff8.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return OdinSearchResponse(
        query = query!!,
        results = results!!,
        count = count!!
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<OdinSearchResponse> = this.constructorRef ?:
          OdinSearchResponse::class.java.getDeclaredConstructor(String::class.java,
          List::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Argument order must match the getDeclaredConstructor signature: the three properties, then
      // the mask, then null for the marker.
      return localConstructor.newInstance(
          query,
          results,
          count,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: OdinSearchResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("query")
    stringAdapter.toJson(writer, value_.query)
    writer.name("results")
    listOfOdinTrackAdapter.toJson(writer, value_.results)
    writer.name("count")
    intAdapter.toJson(writer, value_.count)
    writer.endObject()
  }
}
