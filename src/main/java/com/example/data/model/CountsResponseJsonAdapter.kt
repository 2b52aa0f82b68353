/*
 * Converts CountsResponse to and from a JSON object with the keys total, states and updatedAt.
 * fromJson accepts the keys in any order and passes each value to a per-property adapter taken
 * from the shared Moshi instance. It records which keys appeared as bits in a mask, and that mask
 * decides whether the plain constructor or Kotlin's default-argument constructor builds the
 * result. toJson always writes all three keys in a fixed order.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("unused", "DEPRECATION")
class CountsResponseJsonAdapter(moshi: Moshi) : JsonAdapter<CountsResponse>() {
  /**
   * The order of the keys here sets the indexes that selectName returns in fromJson: 0 for total,
   * 1 for states, 2 for updatedAt.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("total", "states", "updatedAt")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "total")

  private val nullableCountsStatesAdapter: JsonAdapter<CountsStates?> =
      moshi.adapter(CountsStates::class.java, emptySet(), "states")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "updatedAt")

  /**
   * The constructor is looked up once by reflection and then reused; if two first calls run at the
   * same time, each may look it up, and both get the same constructor.
   */
  @Volatile
  private var constructorRef: Constructor<CountsResponse>? = null

  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("CountsResponse").append(')') }

  override fun fromJson(reader: JsonReader): CountsResponse? {
    var total: Int? = 0
    var states: CountsStates? = null
    var updatedAt: String? = null
    // Starts with every bit set, and reading key n clears bit n, so JSON with only total leaves
    // 0xfffffffe and the else branch uses the defaults for states and updatedAt.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null for total raises an exception that names the property and the reader path,
          // rather than storing null.
          total = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("total", "total",
              reader)
          mask0 = mask0 and (1.inv())
        }
        1 -> {
          states = nullableCountsStatesAdapter.fromJson(reader)
          mask0 = mask0 and (2.inv())
        }
        2 -> {
          updatedAt = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (4.inv())
        }
        -1 -> {
          // For an unknown key, selectName does not consume the name, so the name is skipped
          // before its value.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // All properties were read; otherwise the synthetic constructor fills in the defaults.
    if (mask0 == 0xfffffff8.toInt()) {
      return CountsResponse(
        total = total as Int,
        states = states,
        updatedAt = updatedAt
      )
    } else {
      val localConstructor: Constructor<CountsResponse> = this.constructorRef ?:
          CountsResponse::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
          CountsStates::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      return localConstructor.newInstance(
          total,
          states,
          updatedAt,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: CountsResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("total")
    intAdapter.toJson(writer, value_.total)
    writer.name("states")
    nullableCountsStatesAdapter.toJson(writer, value_.states)
    writer.name("updatedAt")
    nullableStringAdapter.toJson(writer, value_.updatedAt)
    writer.endObject()
  }
}
