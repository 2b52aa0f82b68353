/*
 * Converts ArchiveLicence to and from a JSON object with the keys kind, label and detail. Reading
 * walks the object once. It matches each key against a prebuilt option table and sends its value
 * through one shared nullable string adapter, then builds the object from whatever was seen. Keys
 * that never appear stay null. Writing emits all three keys in a fixed order and rejects a null
 * top-level value.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ArchiveLicenceJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ArchiveLicence>() {
    /**
     * The index order here must match the branches in fromJson: 0 is kind, 1 is label and 2 is
     * detail.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("kind", "label", "detail")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java, emptySet(),
        "kind")

    /**
     * 36 is the exact output length: 21 characters of prefix, 14 of class name and 1 parenthesis.
     */
    override fun toString(): String = buildString(36) {
            append("GeneratedJsonAdapter(").append("ArchiveLicence").append(')')
        }

    override fun fromJson(reader: JsonReader): ArchiveLicence {
        var kind: String? = null
        var label: String? = null
        var detail: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // An unknown key yields -1, and its name and value are both skipped, so extra fields
            // are ignored. A repeated key keeps its last value.
            when (reader.selectName(options)) {
                0 -> kind = nullableStringAdapter.fromJson(reader)
                1 -> label = nullableStringAdapter.fromJson(reader)
                2 -> detail = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        return ArchiveLicence(
            kind = kind,
            label = label,
            detail = detail,
        )
    }

    override fun toJson(writer: JsonWriter, value: ArchiveLicence?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("kind")
        nullableStringAdapter.toJson(writer, value.kind)
        writer.name("label")
        nullableStringAdapter.toJson(writer, value.label)
        writer.name("detail")
        nullableStringAdapter.toJson(writer, value.detail)
        writer.endObject()
    }
}
