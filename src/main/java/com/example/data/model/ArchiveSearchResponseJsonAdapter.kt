/*
 * Converts ArchiveSearchResponse to and from a JSON object with the keys query, recordings and
 * count, handing each value to an adapter taken from the Moshi instance at construction. fromJson
 * accepts the keys in any order, rejects explicit JSON nulls and skips unknown keys. It records in
 * mask0 which fields it saw, then builds the object with the plain constructor or with a cached
 * reflective constructor that receives that mask. toJson always writes all three keys in one fixed
 * order.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class ArchiveSearchResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ArchiveSearchResponse>() {
  public override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("ArchiveSearchResponse").append(')')
  }


  /**
   * selectName returns a key's index in this list (0 query, 1 recordings, 2 count) or -1 for any
   * other name, so the when branches in fromJson must keep this order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("query", "recordings", "count")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "query")

  private val listOfArchiveRecordingAdapter: JsonAdapter<List<ArchiveRecording>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ArchiveRecording::class.java),
      emptySet(), "recordings")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "count")

    
  /**
   * Filled on the first reflective build and reused after that; it is volatile so other threads
   * see the stored value, and a race between threads only repeats the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<ArchiveSearchResponse>? = null


  override fun fromJson(reader: JsonReader): ArchiveSearchResponse {
    var query: String? = null
    var recordings: List<ArchiveRecording>? = null
    var count: Int? = 0
    // Every bit starts set, and reading a field clears its own bit: query is bit 0, recordings is
    // bit 1 and count is bit 2.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // query
          query = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("query",
              "query", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          // recordings
          recordings = listOfArchiveRecordingAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("recordings", "recordings", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          // count
          count = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("count", "count",
              reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // The key and its whole value, including any nested object, are consumed so the loop
          // continues at the next key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffff8 has bits 0 to 2 cleared, which means every key appeared. For example, if only
    // query and recordings arrive, mask0 is 0xfffffffc; bit 2 is still set, so the else branch
    // runs.
    if (mask0 == 0xfffffff8.toInt()) {
      // All parameters with defaults are aligned with the constructor, we can use the real
      // constructor.
      @Suppress("UNCHECKED_CAST")
      return ArchiveSearchResponse(
        query = query as String,
        recordings = recordings as List<ArchiveRecording>,
        count = count!!
      )
    } else {
      // This finds the Kotlin default-argument constructor, which takes the three values, the mask
      // and a marker. Bits still set in the mask tell it which parameters get their default
      // values.
      val localConstructor = this.constructorRef ?:
          ArchiveSearchResponse::class.java.getDeclaredConstructor(String::class.java,
          List::class.java, Int::class.java, Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      return localConstructor.newInstance(
          query, recordings, count,
          mask0,
          null)
    }
  }

  /**
   * A null value is rejected; a nullSafe() wrapper is the way to write null.
   */
  override fun toJson(writer: JsonWriter, value_: ArchiveSearchResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("query")
    stringAdapter.toJson(writer, value_.query)
    writer.name("recordings")
    listOfArchiveRecordingAdapter.toJson(writer, value_.recordings)
    writer.name("count")
    intAdapter.toJson(writer, value_.count)
    writer.endObject()
  }
}
