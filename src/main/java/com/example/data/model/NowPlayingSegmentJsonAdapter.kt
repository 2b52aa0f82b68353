/*
 * Converts NowPlayingSegment to and from a JSON object with four optional string keys, all read
 * and written by one nullable string adapter from Moshi. fromJson skips unknown keys, marks the
 * keys it saw in a bitmask, and calls the plain constructor only when all four appeared, otherwise
 * the Kotlin defaults constructor; toJson always emits the four keys in declaration order.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * The generated JsonAdapter for [NowPlayingSegment].
 */
public class NowPlayingSegmentJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<NowPlayingSegment>() {
  /**
   * Indices 0 to 3 from selectName map to title, artist, text and transcript in this order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("title", "artist", "text",
      "transcript")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "title")

  /**
   * Cached after the first object that is missing a key, so later parses skip
   * getDeclaredConstructor.
   */
  @Volatile
  private var constructorRef: Constructor<NowPlayingSegment>? = null

  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("NowPlayingSegment").append(')') }

  override fun fromJson(reader: JsonReader): NowPlayingSegment {
    var title: String? = null
    var artist: String? = null
    var text: String? = null
    var transcript: String? = null
    // Bits 0 to 3 are cleared as title, artist, text and transcript are read; an explicit null
    // still clears its bit.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue consumes nested objects and arrays whole, keeping the loop aligned on the
          // next name.
          reader.skipValue()
        }
        0 -> {
          title = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          artist = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          text = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          transcript = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
      }
    }
    reader.endObject()
    // Example: if only title and text are present, the mask is 0xfffffffa, so the reflective path
    // runs and artist and transcript take their null defaults.
    if (mask0 == 0xfffffff0.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return NowPlayingSegment(
        title = title,
        artist = artist,
        text = text,
        transcript = transcript
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<NowPlayingSegment> = this.constructorRef ?:
          NowPlayingSegment::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      return localConstructor.newInstance(
          title,
          artist,
          text,
          transcript,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: NowPlayingSegment?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("title")
    nullableStringAdapter.toJson(writer, value_.title)
    writer.name("artist")
    nullableStringAdapter.toJson(writer, value_.artist)
    writer.name("text")
    nullableStringAdapter.toJson(writer, value_.text)
    writer.name("transcript")
    nullableStringAdapter.toJson(writer, value_.transcript)
    writer.endObject()
  }
}
