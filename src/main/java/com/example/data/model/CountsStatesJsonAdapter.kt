/*
 * Reads and writes CountsStates as a JSON object whose integer keys live, unverified and failed
 * all share one Int adapter. fromJson clears one mask bit for each key it sees. Unless all three
 * keys appeared, it builds the object through the default-argument constructor, so missing counts
 * take their declared default of zero. toJson writes every key in a fixed order.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("unused", "DEPRECATION")
class CountsStatesJsonAdapter(moshi: Moshi) : JsonAdapter<CountsStates>() {
  private val options: JsonReader.Options = JsonReader.Options.of("live", "unverified", "failed")

  /**
   * This one instance serves all three counts, even though it is requested under the name live.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "live")

  @Volatile
  private var constructorRef: Constructor<CountsStates>? = null

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("CountsStates").append(')') }

  override fun fromJson(reader: JsonReader): CountsStates? {
    var live: Int? = 0
    var unverified: Int? = 0
    var failed: Int? = 0
    // Mask bits 0, 1 and 2 track live, unverified and failed; for example, {"live":3} leaves
    // 0xfffffffe, so unverified and failed fall back to zero through the else branch.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // Counts cannot be null: a JSON null raises an exception that names the property and the
          // reader path.
          live = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("live", "live", reader)
          mask0 = mask0 and (1.inv())
        }
        1 -> {
          unverified = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("unverified",
              "unverified", reader)
          mask0 = mask0 and (2.inv())
        }
        2 -> {
          failed = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("failed", "failed",
              reader)
          mask0 = mask0 and (4.inv())
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // All properties were read; otherwise the synthetic constructor fills in the defaults.
    if (mask0 == 0xfffffff8.toInt()) {
      return CountsStates(
        live = live as Int,
        unverified = unverified as Int,
        failed = failed as Int
      )
    } else {
      // The signature is the three ints, then the mask, then the marker parameter of Kotlin's
      // default-argument constructor; the final null passed below fills that marker.
      val localConstructor: Constructor<CountsStates> = this.constructorRef ?:
          CountsStates::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
          Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      return localConstructor.newInstance(
          live,
          unverified,
          failed,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: CountsStates?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("live")
    intAdapter.toJson(writer, value_.live)
    writer.name("unverified")
    intAdapter.toJson(writer, value_.unverified)
    writer.name("failed")
    intAdapter.toJson(writer, value_.failed)
    writer.endObject()
  }
}
