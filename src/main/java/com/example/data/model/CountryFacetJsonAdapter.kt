/*
 * Converts CountryFacet to and from a JSON object with the keys code, name and count. Both string
 * fields share one string adapter, and count uses an int adapter. Explicit JSON nulls are rejected
 * and unknown keys are skipped. fromJson clears one bit of mask0 for each field it reads. When all
 * three fields arrived it calls the constructor directly; otherwise a cached reflective
 * constructor receives the mask and fills the missing fields with their defaults.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class CountryFacetJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<CountryFacet>() {
  public override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("CountryFacet").append(')')
  }


  /**
   * The index order here (0 code, 1 name, 2 count) must match the when branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("code", "name", "count")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "code")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "count")

    
  @Volatile
  private var constructorRef: Constructor<CountryFacet>? = null


  override fun fromJson(reader: JsonReader): CountryFacet {
    var code: String? = null
    var name: String? = null
    var count: Int? = 0
    // Bits 0, 1 and 2 stand for code, name and count; a set bit means the field was not read.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // code
          code = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("code", "code",
              reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          // name
          name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
              reader)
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
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For example, the input {"code":"DE"} clears only bit 0 and leaves 0xfffffffe. That is not
    // 0xfffffff8, so the reflective path runs, and name and count take their defaults, an empty
    // string and 0.
    if (mask0 == 0xfffffff8.toInt()) {
      // All parameters with defaults are aligned with the constructor, we can use the real
      // constructor.
      @Suppress("UNCHECKED_CAST")
      return CountryFacet(
        code = code as String,
        name = name as String,
        count = count!!
      )
    } else {
      // The lookup happens once and is kept in the volatile constructorRef. Its two Int parameters
      // are count and the mask.
      val localConstructor = this.constructorRef ?:
          CountryFacet::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          Int::class.java, Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      return localConstructor.newInstance(
          code, name, count,
          mask0,
          null)
    }
  }

  /**
   * A null value is rejected; writing null requires a nullSafe() wrapper.
   */
  override fun toJson(writer: JsonWriter, value_: CountryFacet?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("code")
    stringAdapter.toJson(writer, value_.code)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("count")
    intAdapter.toJson(writer, value_.count)
    writer.endObject()
  }
}
