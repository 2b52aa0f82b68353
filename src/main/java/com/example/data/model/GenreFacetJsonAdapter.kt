/*
 * Maps GenreFacet to and from a JSON object with the keys name and count. fromJson reads the keys
 * in any order, rejects a JSON null for either one, and tracks the keys it has seen in mask bits 0
 * and 1. When both keys are present it calls the constructor directly; otherwise the
 * default-argument constructor supplies the missing values. toJson writes name and then count.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("unused", "DEPRECATION")
class GenreFacetJsonAdapter(moshi: Moshi) : JsonAdapter<GenreFacet>() {
  private val options: JsonReader.Options = JsonReader.Options.of("name", "count")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "count")

  @Volatile
  private var constructorRef: Constructor<GenreFacet>? = null

  override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("GenreFacet").append(')') }

  override fun fromJson(reader: JsonReader): GenreFacet? {
    // Unlike count, name starts as null; the cast below runs only when the mask shows that name
    // was read.
    var name: String? = null
    var count: Int? = 0
    // With two properties, full presence means the two low bits are cleared, giving 0xfffffffc;
    // for example, {"count":5} leaves 0xfffffffe, so name takes its empty default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
              reader)
          mask0 = mask0 and (1.inv())
        }
        1 -> {
          count = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("count", "count",
              reader)
          mask0 = mask0 and (2.inv())
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // All properties were read; otherwise the synthetic constructor fills in the defaults.
    if (mask0 == 0xfffffffc.toInt()) {
      return GenreFacet(
        name = name as String,
        count = count as Int
      )
    } else {
      val localConstructor: Constructor<GenreFacet> = this.constructorRef ?:
          GenreFacet::class.java.getDeclaredConstructor(String::class.java,
          Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The trailing null fills the marker parameter, and mask0 tells the constructor which
      // arguments to replace with their defaults.
      return localConstructor.newInstance(
          name,
          count,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: GenreFacet?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("count")
    intAdapter.toJson(writer, value_.count)
    writer.endObject()
  }
}
