/*
 * Converts NowPlayingResponse to and from a JSON object with keys available, stale and segment,
 * using a boolean adapter and a nullable segment adapter fetched from Moshi once. fromJson records
 * in a bitmask which keys appeared and uses the plain constructor only when all three did;
 * otherwise the Kotlin defaults constructor lets missing keys take the class defaults.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * The generated JsonAdapter for [NowPlayingResponse].
 */
public class NowPlayingResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<NowPlayingResponse>() {
  /**
   * selectName returns the index in this list, so the when branches 0, 1 and 2 must follow this
   * order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("available", "stale", "segment")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "available")

  private val nullableNowPlayingSegmentAdapter: JsonAdapter<NowPlayingSegment?> =
      moshi.adapter(NowPlayingSegment::class.java, emptySet(), "segment")

  @Volatile
  private var constructorRef: Constructor<NowPlayingResponse>? = null

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("NowPlayingResponse").append(')') }

  override fun fromJson(reader: JsonReader): NowPlayingResponse {
    var available: Boolean? = false
    var stale: Boolean? = false
    var segment: NowPlayingSegment? = null
    // All bits start set; reading a key clears its bit (0 available, 1 stale, 2 segment), and a
    // bit left set means the default is used.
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
          // An explicit JSON null throws here instead of falling back to the default.
          available = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("available",
              "available", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          stale = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("stale", "stale",
              reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          // An explicit null is accepted and still clears bit 2, overriding segment's default.
          segment = nullableNowPlayingSegmentAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
      }
    }
    reader.endObject()
    // Example: if only available and segment are present, the mask is 0xfffffffa, so the
    // reflective path runs and stale takes its default.
    if (mask0 == 0xfffffff8.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return NowPlayingResponse(
        available = available!!,
        stale = stale!!,
        segment = segment
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<NowPlayingResponse> = this.constructorRef ?:
          NowPlayingResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
          Boolean::class.javaPrimitiveType, NowPlayingSegment::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The trailing null fills the marker parameter of the defaults constructor.
      return localConstructor.newInstance(
          available,
          stale,
          segment,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: NowPlayingResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("available")
    booleanAdapter.toJson(writer, value_.available)
    writer.name("stale")
    booleanAdapter.toJson(writer, value_.stale)
    writer.name("segment")
    nullableNowPlayingSegmentAdapter.toJson(writer, value_.segment)
    writer.endObject()
  }
}
