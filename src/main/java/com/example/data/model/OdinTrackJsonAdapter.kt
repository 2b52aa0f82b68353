/*
 * Reads and writes OdinTrack as a JSON object whose keys match its property names. fromJson
 * matches each key by position in options and stores the value in a local. It also clears one bit
 * in mask for every key it reads. Then it calls the normal constructor if all twelve keys were
 * seen, or a cached reflective constructor that applies defaults for the rest. toJson writes all
 * twelve properties in the same order as options.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class OdinTrackJsonAdapter(moshi: Moshi) : JsonAdapter<OdinTrack>() {
    /**
     * The order of these names fixes the index selectName returns: "id" is 0 and "licence" is 11,
     * matching the when branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "source", "sourceLabel", "title", "artist", "album", "duration", "image", "streamUrl", "url", "externalUrl", "licence")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")
    /**
     * This one adapter is shared by all nine nullable string properties.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "source")
    private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType, emptySet(), "duration")
    @Volatile
    private var constructorRef: Constructor<OdinTrack>? = null
    override fun toString(): String = "GeneratedJsonAdapter(OdinTrack)"
    override fun fromJson(reader: JsonReader): OdinTrack {
        // A nullable key sent as JSON null and one left out both end as null here; only mask tells
        // the two cases apart.
        var id: String? = null
        var source: String? = null
        var sourceLabel: String? = null
        var title: String? = null
        var artist: String? = null
        var album: String? = null
        var duration: Double? = null
        var image: String? = null
        var streamUrl: String? = null
        var url: String? = null
        var externalUrl: String? = null
        var licence: String? = null

        // A set bit means the matching parameter was absent and keeps its default value.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when(reader.selectName(options)) {
                -1 -> { reader.skipName(); reader.skipValue() }
                // id and title may be left out, but an explicit JSON null for either throws an
                // error naming the field. Each branch clears the mask bit at its own index.
                0 -> { id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader); mask = mask and 0x1.inv() }
                1 -> { source = nullableStringAdapter.fromJson(reader); mask = mask and 0x2.inv() }
                2 -> { sourceLabel = nullableStringAdapter.fromJson(reader); mask = mask and 0x4.inv() }
                3 -> { title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title", reader); mask = mask and 0x8.inv() }
                4 -> { artist = nullableStringAdapter.fromJson(reader); mask = mask and 0x10.inv() }
                5 -> { album = nullableStringAdapter.fromJson(reader); mask = mask and 0x20.inv() }
                6 -> { duration = nullableDoubleAdapter.fromJson(reader); mask = mask and 0x40.inv() }
                7 -> { image = nullableStringAdapter.fromJson(reader); mask = mask and 0x80.inv() }
                8 -> { streamUrl = nullableStringAdapter.fromJson(reader); mask = mask and 0x100.inv() }
                9 -> { url = nullableStringAdapter.fromJson(reader); mask = mask and 0x200.inv() }
                10 -> { externalUrl = nullableStringAdapter.fromJson(reader); mask = mask and 0x400.inv() }
                11 -> { licence = nullableStringAdapter.fromJson(reader); mask = mask and 0x800.inv() }
            }
        }
        reader.endObject()
        // If all twelve keys were read, bits 0 to 11 of -1 are cleared, giving 0xfffff000. If a
        // key repeats, its bit is cleared again and the last value wins.
        if (mask == 0xfffff000.toInt()) {
            // The !! cannot fail here, because bits 0 and 3 are cleared only after id and title
            // went through the throwing branches.
            return OdinTrack(id!!, source, sourceLabel, title!!, artist, album, duration, image, streamUrl, url, externalUrl, licence)
        } else {
            // If any key was missing, this uses the constructor Kotlin adds for default arguments.
            // It takes the mask and a marker and applies the default for each set bit. For
            // example, with only id and title sent, mask is 0xfffffff6, so the other ten
            // properties get their defaults.
            val localConstructor = constructorRef ?: OdinTrack::class.java.getDeclaredConstructor(String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, Double::class.javaObjectType, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
            // When a bit is set, a null passed in that position is replaced by the default, so a
            // missing id or title becomes "".
            return localConstructor.newInstance(id, source, sourceLabel, title, artist, album, duration, image, streamUrl, url, externalUrl, licence, mask, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: OdinTrack?) {
        if (value_ == null) { throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.") }
        // Nulls are passed on to the nullable adapters rather than skipped here.
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("source")
        nullableStringAdapter.toJson(writer, value_.source)
        writer.name("sourceLabel")
        nullableStringAdapter.toJson(writer, value_.sourceLabel)
        writer.name("title")
        stringAdapter.toJson(writer, value_.title)
        writer.name("artist")
        nullableStringAdapter.toJson(writer, value_.artist)
        writer.name("album")
        nullableStringAdapter.toJson(writer, value_.album)
        writer.name("duration")
        nullableDoubleAdapter.toJson(writer, value_.duration)
        writer.name("image")
        nullableStringAdapter.toJson(writer, value_.image)
        writer.name("streamUrl")
        nullableStringAdapter.toJson(writer, value_.streamUrl)
        writer.name("url")
        nullableStringAdapter.toJson(writer, value_.url)
        writer.name("externalUrl")
        nullableStringAdapter.toJson(writer, value_.externalUrl)
        writer.name("licence")
        nullableStringAdapter.toJson(writer, value_.licence)
        writer.endObject()
    }
}
