/*
 * Converts RadioStation objects to and from JSON objects with Moshi, reading and writing
 * twenty-six keys. fromJson matches each key against a fixed name table, hands the value to one of
 * five shared per-type adapters and clears one bit of an int mask for each key seen. When every
 * key has been seen it calls the constructor directly. Otherwise it passes the mask to the
 * reflectively found defaults constructor, so absent keys take the class's own defaults. toJson
 * writes every property back in the same key order.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RadioStationJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RadioStation>() {
    /**
     * Key table for selectName: a key's position here is the index that fromJson's when branches
     * handle and also the bit number it clears in mask0. Inserting, removing or reordering names
     * therefore means renumbering the branches, the masks and both constructor argument lists
     * together. Keys not listed here are skipped.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "uuid", "name", "url",
            "urls", "homepage", "favicon", "country", "countryName", "place", "language", "tags",
            "genre", "codec", "bitrate", "hifi", "tier", "source", "sourceLabel", "state",
            "verified", "popularity", "votes", "isTrack", "artist", "licenceLabel")

    /**
     * Shared by id, name and url; the last argument only labels the property in Moshi's error
     * messages. A JSON null read through it is rejected by the caller with unexpectedNull.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "id")

    /**
     * Reused for all sixteen nullable text properties; a JSON null comes back as null and is
     * stored as is.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "uuid")

    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(), "urls")

    /**
     * Uses the boxed Int type so that a JSON null can be read as null for bitrate, popularity and
     * votes.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "bitrate")

    /**
     * Uses the primitive Boolean type and is shared by hifi, verified and isTrack; these fields
     * cannot hold null, so a null result makes fromJson throw.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
            emptySet(), "hifi")

    /**
     * Caches the synthetic defaults constructor after the first object built with a key missing.
     * Volatile, so a lookup stored by one thread is visible to others; concurrent first calls may
     * each look it up, and each stores an equivalent constructor.
     */
    @Volatile
    private var constructorRef: Constructor<RadioStation>? = null

    /**
     * Capacity 34 is exactly the length of GeneratedJsonAdapter(RadioStation): 21 + 12 + 1
     * characters.
     */
    override fun toString(): String = buildString(34) {
            append("GeneratedJsonAdapter(").append("RadioStation").append(')') }

    /**
     * Expects the reader to be positioned at a JSON object and consumes it completely. Keys may
     * arrive in any order, and a repeated key overwrites the earlier value. A non-null property
     * given an explicit JSON null throws the JsonDataException from Util.unexpectedNull, naming
     * the key and the reader path.
     */
    override fun fromJson(reader: JsonReader): RadioStation {
        var id: String? = null
        var uuid: String? = null
        var name: String? = null
        var url: String? = null
        var urls: List<String>? = null
        var homepage: String? = null
        var favicon: String? = null
        var country: String? = null
        var countryName: String? = null
        var place: String? = null
        var language: String? = null
        var tags: String? = null
        var genre: String? = null
        var codec: String? = null
        var bitrate: Int? = null
        // The false starting values of the three Booleans are placeholders: if their keys are
        // absent, their mask bits stay set and the defaults constructor replaces them with
        // RadioStation's defaults.
        var hifi: Boolean = false
        var tier: String? = null
        var source: String? = null
        var sourceLabel: String? = null
        var state: String? = null
        var verified: Boolean = false
        var popularity: Int? = null
        var votes: Int? = null
        var isTrack: Boolean = false
        var artist: String? = null
        var licenceLabel: String? = null
        // Bit i stays set until key i of options is read. Starting from -1 (all 32 bits set),
        // reading id clears bit 0 with 0xfffffffe and reading name clears bit 2 with 0xfffffffb;
        // bits 26 to 31 are never cleared.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue consumes the whole value, including any nested object or array, so
                    // the loop resumes at the next key.
                    reader.skipValue()
                }
                0 -> {
                    id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                            reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    // Nullable keys clear their bit even when the JSON value is null, so an
                    // explicit null sets the property to null instead of its default.
                    uuid = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name",
                            "name", reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url",
                            "url", reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    urls = nullableListOfStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    homepage = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    favicon = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                7 -> {
                    country = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }
                8 -> {
                    countryName = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffeff.toInt()
                }
                9 -> {
                    place = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffdff.toInt()
                }
                10 -> {
                    language = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffbff.toInt()
                }
                11 -> {
                    tags = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffff7ff.toInt()
                }
                12 -> {
                    genre = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffefff.toInt()
                }
                13 -> {
                    codec = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffdfff.toInt()
                }
                14 -> {
                    bitrate = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffbfff.toInt()
                }
                15 -> {
                    hifi = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hifi",
                            "hifi", reader)
                    mask0 = mask0 and 0xffff7fff.toInt()
                }
                16 -> {
                    tier = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffeffff.toInt()
                }
                17 -> {
                    source = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffdffff.toInt()
                }
                18 -> {
                    sourceLabel = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffbffff.toInt()
                }
                19 -> {
                    state = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfff7ffff.toInt()
                }
                20 -> {
                    verified = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("verified",
                            "verified", reader)
                    mask0 = mask0 and 0xffefffff.toInt()
                }
                21 -> {
                    popularity = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffdfffff.toInt()
                }
                22 -> {
                    votes = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffbfffff.toInt()
                }
                23 -> {
                    isTrack = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isTrack",
                            "isTrack", reader)
                    mask0 = mask0 and 0xff7fffff.toInt()
                }
                24 -> {
                    artist = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfeffffff.toInt()
                }
                25 -> {
                    licenceLabel = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfdffffff.toInt()
                }
            }
        }
        reader.endObject()
        // 0xfc000000 is the mask with only the six unused high bits left set, which means all 26
        // keys were present. The casts to String succeed because id, name and url were checked for
        // null when read.
        if (mask0 == 0xfc000000.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return RadioStation(
                id = id as String,
                uuid = uuid,
                name = name as String,
                url = url as String,
                urls = urls,
                homepage = homepage,
                favicon = favicon,
                country = country,
                countryName = countryName,
                place = place,
                language = language,
                tags = tags,
                genre = genre,
                codec = codec,
                bitrate = bitrate,
                hifi = hifi,
                tier = tier,
                source = source,
                sourceLabel = sourceLabel,
                state = state,
                verified = verified,
                popularity = popularity,
                votes = votes,
                isTrack = isTrack,
                artist = artist,
                licenceLabel = licenceLabel
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor (cached after the first lookup)
            @Suppress("UNCHECKED_CAST")
            val localConstructor = this.constructorRef ?:
                    RadioStation::class.java.getDeclaredConstructor(
                String::class.java, String::class.java, String::class.java, String::class.java,
                List::class.java, String::class.java, String::class.java, String::class.java,
                String::class.java, String::class.java, String::class.java, String::class.java,
                String::class.java, String::class.java, Int::class.javaObjectType,
                Boolean::class.javaPrimitiveType, String::class.java, String::class.java,
                String::class.java, String::class.java, Boolean::class.javaPrimitiveType,
                Int::class.javaObjectType, Int::class.javaObjectType, Boolean::class.javaPrimitiveType,
                String::class.java, String::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The mask tells the synthetic constructor which arguments to ignore and replace with
            // defaults, and the trailing null fills its marker parameter. The types given to
            // getDeclaredConstructor must list RadioStation's constructor parameters in order,
            // followed by the primitive int mask and the marker, or the lookup fails.
            return localConstructor.newInstance(
                id,
                uuid,
                name,
                url,
                urls,
                homepage,
                favicon,
                country,
                countryName,
                place,
                language,
                tags,
                genre,
                codec,
                bitrate,
                hifi,
                tier,
                source,
                sourceLabel,
                state,
                verified,
                popularity,
                votes,
                isTrack,
                artist,
                licenceLabel,
                mask0,
                null
            )
        }
    }

    /**
     * Writes all 26 keys in the same order as options, passing each value to the adapter used to
     * read it. Nullable properties are passed to their adapters as null; whether the key then
     * appears depends on the writer's null-serialization setting.
     */
    override fun toJson(writer: JsonWriter, value_: RadioStation?) {
        if (value_ == null) {
            // Accepts non-null values only: a null value aborts before anything is written, so the
            // writer is left unchanged.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("uuid")
        nullableStringAdapter.toJson(writer, value_.uuid)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("url")
        stringAdapter.toJson(writer, value_.url)
        writer.name("urls")
        nullableListOfStringAdapter.toJson(writer, value_.urls)
        writer.name("homepage")
        nullableStringAdapter.toJson(writer, value_.homepage)
        writer.name("favicon")
        nullableStringAdapter.toJson(writer, value_.favicon)
        writer.name("country")
        nullableStringAdapter.toJson(writer, value_.country)
        writer.name("countryName")
        nullableStringAdapter.toJson(writer, value_.countryName)
        writer.name("place")
        nullableStringAdapter.toJson(writer, value_.place)
        writer.name("language")
        nullableStringAdapter.toJson(writer, value_.language)
        writer.name("tags")
        nullableStringAdapter.toJson(writer, value_.tags)
        writer.name("genre")
        nullableStringAdapter.toJson(writer, value_.genre)
        writer.name("codec")
        nullableStringAdapter.toJson(writer, value_.codec)
        writer.name("bitrate")
        nullableIntAdapter.toJson(writer, value_.bitrate)
        writer.name("hifi")
        // hifi, verified and isTrack are always written as true or false, never null.
        booleanAdapter.toJson(writer, value_.hifi)
        writer.name("tier")
        nullableStringAdapter.toJson(writer, value_.tier)
        writer.name("source")
        nullableStringAdapter.toJson(writer, value_.source)
        writer.name("sourceLabel")
        nullableStringAdapter.toJson(writer, value_.sourceLabel)
        writer.name("state")
        nullableStringAdapter.toJson(writer, value_.state)
        writer.name("verified")
        booleanAdapter.toJson(writer, value_.verified)
        writer.name("popularity")
        nullableIntAdapter.toJson(writer, value_.popularity)
        writer.name("votes")
        nullableIntAdapter.toJson(writer, value_.votes)
        writer.name("isTrack")
        booleanAdapter.toJson(writer, value_.isTrack)
        writer.name("artist")
        nullableStringAdapter.toJson(writer, value_.artist)
        writer.name("licenceLabel")
        nullableStringAdapter.toJson(writer, value_.licenceLabel)
        writer.endObject()
    }
}
