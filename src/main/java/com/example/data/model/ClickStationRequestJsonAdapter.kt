/*
 * Reads and writes ClickStationRequest as a JSON object with the keys station and uuid. fromJson
 * requires station and rejects a null or missing value, while uuid may be null or absent. Only
 * uuid has a default, so mask0 tracks only whether uuid was seen. When uuid is present the plain
 * constructor is used; otherwise a cached reflective constructor supplies the default.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class ClickStationRequestJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ClickStationRequest>() {
  public override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("ClickStationRequest").append(')')
  }


  private val options: JsonReader.Options = JsonReader.Options.of("station", "uuid")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "station")

  /**
   * uuid has its own adapter because it accepts JSON null, while stringAdapter does not.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "uuid")

    
  @Volatile
  private var constructorRef: Constructor<ClickStationRequest>? = null


  override fun fromJson(reader: JsonReader): ClickStationRequest {
    var station: String? = null
    var uuid: String? = null
    // Only bit 1, which belongs to uuid, is ever cleared; station has no default, so it has no
    // bit.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A station key with a null value throws here; a missing station key throws later through
        // missingProperty.
        0 -> station = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("station",
            "station", reader)
        1 -> {
          uuid = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffffd means the uuid bit was cleared, so the key appeared, even if its value was JSON
    // null. Without the key, mask0 stays -1, and the reflective path lets the constructor apply
    // the null default.
    if (mask0 == 0xfffffffd.toInt()) {
      // All parameters with defaults are aligned with the constructor, we can use the real
      // constructor.
      return ClickStationRequest(
        station = station ?: throw Util.missingProperty("station", "station", reader),
        uuid = uuid
      )
    } else {
      // The constructor takes station, uuid, the mask and a marker, and it is stored in
      // constructorRef for later calls.
      val localConstructor = this.constructorRef ?:
          ClickStationRequest::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      return localConstructor.newInstance(
          station ?: throw Util.missingProperty("station", "station", reader), uuid,
          mask0,
          null)
    }
  }

  override fun toJson(writer: JsonWriter, value_: ClickStationRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("station")
    stringAdapter.toJson(writer, value_.station)
    writer.name("uuid")
    nullableStringAdapter.toJson(writer, value_.uuid)
    writer.endObject()
  }
}
