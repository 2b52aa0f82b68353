/*
 * Converts SearchFacets to and from a JSON object with the keys total, countries and genres,
 * handing each value to an adapter that is fetched from Moshi once, at construction. Reading
 * records which keys appeared in a bit mask. It then calls the normal constructor when all three
 * were present, or otherwise a cached reflective constructor that lets Kotlin fill the absent ones
 * with their defaults.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SearchFacetsJsonAdapter(moshi: Moshi) : JsonAdapter<SearchFacets>() {
    /**
     * The order of these keys fixes the indices that selectName returns, so it must match the
     * branch numbers in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("total", "countries", "genres")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "total")

    private val listOfCountryFacetAdapter: JsonAdapter<List<CountryFacet>> = moshi.adapter(Types.newParameterizedType(List::class.java, CountryFacet::class.java), emptySet(), "countries")

    private val listOfGenreFacetAdapter: JsonAdapter<List<GenreFacet>> = moshi.adapter(Types.newParameterizedType(List::class.java, GenreFacet::class.java), emptySet(), "genres")

    /**
     * Volatile so that a constructor cached by one thread is seen by the others; two first calls
     * at once may each look it up and store the same one.
     */
    @Volatile
    private var constructorRef: Constructor<SearchFacets>? = null

    override fun toString(): String = "GeneratedJsonAdapter(SearchFacets)"

    override fun fromJson(reader: JsonReader): SearchFacets {
        // total starts at 0 rather than null because the reflective constructor takes a primitive
        // int, which cannot be unboxed from null.
        var total: Int? = 0
        var countries: List<CountryFacet>? = null
        var genres: List<GenreFacet>? = null
        // Every bit starts set, and each key read clears its own bit (total 1, countries 2, genres
        // 4), so a bit still set marks a parameter left to its default.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown keys (-1) are skipped together with their values, while an explicit JSON
            // null for any known key throws through Util.unexpectedNull.
            when (reader.selectName(options)) {
                0 -> {
                    total = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("total", "total", reader)
                    mask = mask and 1.inv()
                }
                1 -> {
                    countries = listOfCountryFacetAdapter.fromJson(reader) ?: throw Util.unexpectedNull("countries", "countries", reader)
                    mask = mask and 2.inv()
                }
                2 -> {
                    genres = listOfGenreFacetAdapter.fromJson(reader) ?: throw Util.unexpectedNull("genres", "genres", reader)
                    mask = mask and 4.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -1 with bits 1, 2 and 4 cleared is -8, so every key was read. If only total and genres
        // were read, mask ends at -6, and bit 2 tells the constructor to default countries.
        if (mask == -8) {
            return SearchFacets(
                total = total!!,
                countries = countries!!,
                genres = genres!!
            )
        } else {
            // The parameter list is the three declared types followed by the int mask and the
            // marker that Kotlin's default-arguments constructor takes; the trailing null fills
            // the marker slot.
            val localConstructor = constructorRef ?: SearchFacets::class.java.getDeclaredConstructor(
                Int::class.javaPrimitiveType, List::class.java, List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { constructorRef = it }
            return localConstructor.newInstance(
                total, countries, genres, mask, null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: SearchFacets?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("total")
        intAdapter.toJson(writer, value.total)
        writer.name("countries")
        listOfCountryFacetAdapter.toJson(writer, value.countries)
        writer.name("genres")
        listOfGenreFacetAdapter.toJson(writer, value.genres)
        writer.endObject()
    }
}
