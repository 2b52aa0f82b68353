/*
 * Converts ArchiveRecording to and from JSON. fromJson reads one object and dispatches each key,
 * by its position in options, to a typed delegate adapter obtained from Moshi at construction.
 * Strings go to id, identifier and title, nullable strings to the text details, a boxed Long to
 * downloads and a nested licence adapter to licence. Values collect in local nullable variables
 * and become an object only after endObject succeeds. toJson writes every field in the same fixed
 * order.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ArchiveRecordingJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ArchiveRecording>() {
    /**
     * Positions 0 to 7 are the branch numbers used in fromJson, so reordering one without the
     * other sends values to the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id",
        "identifier",
        "title",
        "creator",
        "year",
        "description",
        "downloads",
        "licence",
    )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(),
        "id")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java, emptySet(),
        "creator")

    /**
     * javaObjectType requests the boxed Long type, so the adapter can accept a JSON null instead
     * of requiring a primitive number.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter<Long?>(Long::class.javaObjectType, emptySet(),
        "downloads")

    /**
     * Nested licence objects are decoded by whatever adapter Moshi resolves for ArchiveLicence.
     */
    private val nullableArchiveLicenceAdapter: JsonAdapter<ArchiveLicence?> =
        moshi.adapter<ArchiveLicence?>(ArchiveLicence::class.java, emptySet(), "licence")

    /**
     * 38 is the exact output length: 21 characters of prefix, 16 of class name and 1 parenthesis.
     */
    override fun toString(): String = buildString(38) {
            append("GeneratedJsonAdapter(").append("ArchiveRecording").append(')')
        }

    override fun fromJson(reader: JsonReader): ArchiveRecording {
        var id: String? = null
        var identifier: String? = null
        var title: String? = null
        var creator: String? = null
        var year: String? = null
        var description: String? = null
        var downloads: Long? = null
        var licence: ArchiveLicence? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A present but null id, identifier or title throws a JsonDataException that names
                // the field. Only a missing key falls back to the empty string below.
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> identifier = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("identifier",
                        "identifier", reader)
                2 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title",
                        reader)
                3 -> {
                    creator = nullableStringAdapter.fromJson(reader)
                }
                4 -> year = nullableStringAdapter.fromJson(reader)
                5 -> description = nullableStringAdapter.fromJson(reader)
                6 -> downloads = nullableLongAdapter.fromJson(reader)
                7 -> licence = nullableArchiveLicenceAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Absent required fields fall back to the class defaults
        return ArchiveRecording(
            id = id ?: "",
            identifier = identifier ?: "",
            title = title ?: "",
            creator = creator,
            year = year,
            description = description,
            downloads = downloads,
            licence = licence,
        )
    }

    /**
     * A null recording throws, so callers that need to write null must wrap this adapter with
     * nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: ArchiveRecording?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("identifier")
        stringAdapter.toJson(writer, value.identifier)
        writer.name("title")
        stringAdapter.toJson(writer, value.title)
        writer.name("creator")
        nullableStringAdapter.toJson(writer, value.creator)
        writer.name("year")
        nullableStringAdapter.toJson(writer, value.year)
        writer.name("description")
        nullableStringAdapter.toJson(writer, value.description)
        writer.name("downloads")
        nullableLongAdapter.toJson(writer, value.downloads)
        writer.name("licence")
        nullableArchiveLicenceAdapter.toJson(writer, value.licence)
        writer.endObject()
    }
}
