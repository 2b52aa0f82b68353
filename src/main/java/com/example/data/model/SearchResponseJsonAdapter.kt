/*
 * Converts SearchResponse to and from JSON by reading seven keys into local variables and tracking
 * which ones appeared in a bit mask. When all seven are present, it calls the primary constructor
 * directly. Otherwise it calls Kotlin's default-arguments constructor, which is looked up by
 * reflection once and then cached, so that absent keys take the defaults declared on
 * SearchResponse. Unknown keys are skipped. Writing always emits every key, in a fixed order.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SearchResponseJsonAdapter(moshi: Moshi) : JsonAdapter<SearchResponse>() {
    /**
     * The position of each key here is the index that selectName returns, and it must line up with
     * the when branches and the mask bits in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("total", "page", "limit", "hasMore", "stations", "facets", "states")

    /**
     * One adapter is reused for total, page and limit.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "total")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "hasMore")

    private val listOfRadioStationAdapter: JsonAdapter<List<RadioStation>> = moshi.adapter(Types.newParameterizedType(List::class.java, RadioStation::class.java), emptySet(), "stations")

    /**
     * The nullable adapters let facets and states accept JSON null, whereas null for any other key
     * throws through Util.unexpectedNull.
     */
    private val nullableSearchFacetsAdapter: JsonAdapter<SearchFacets?> = moshi.adapter(SearchFacets::class.java, emptySet(), "facets")

    private val nullableCountsStatesAdapter: JsonAdapter<CountsStates?> = moshi.adapter(CountsStates::class.java, emptySet(), "states")

    @Volatile
    private var constructorRef: Constructor<SearchResponse>? = null

    override fun toString(): String = "GeneratedJsonAdapter(SearchResponse)"

    override fun fromJson(reader: JsonReader): SearchResponse {
        // The Int and Boolean locals start at 0 and false so that they unbox into the reflective
        // constructor's primitive parameters without error. When the mask marks them as defaulted,
        // these values are ignored.
        var total: Int? = 0
        var page: Int? = 0
        var limit: Int? = 0
        var hasMore: Boolean? = false
        var stations: List<RadioStation>? = null
        var facets: SearchFacets? = null
        var states: CountsStates? = null
        // Bits 1, 2, 4, 8, 16, 32 and 64 stand for the seven keys in options order, and -1 starts
        // with all of them set.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    total = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("total", "total", reader)
                    mask = mask and 1.inv()
                }
                1 -> {
                    page = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("page", "page", reader)
                    mask = mask and 2.inv()
                }
                2 -> {
                    limit = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("limit", "limit", reader)
                    mask = mask and 4.inv()
                }
                3 -> {
                    hasMore = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hasMore", "hasMore", reader)
                    mask = mask and 8.inv()
                }
                4 -> {
                    stations = listOfRadioStationAdapter.fromJson(reader) ?: throw Util.unexpectedNull("stations", "stations", reader)
                    mask = mask and 16.inv()
                }
                5 -> {
                    // An explicit null still clears bit 32, so it is passed as given rather than
                    // defaulted, and the declared default is null as well.
                    facets = nullableSearchFacetsAdapter.fromJson(reader)
                    mask = mask and 32.inv()
                }
                6 -> {
                    states = nullableCountsStatesAdapter.fromJson(reader)
                    mask = mask and 64.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -128 is -1 with its low seven bits cleared, meaning every key was read. For
        // {"total":5,"stations":[]} the mask ends at -18, which leaves the page, limit, hasMore,
        // facets and states bits set, so those take 1, 30, false, null and null.
        if (mask == -128) {
            return SearchResponse(
                total = total!!,
                page = page!!,
                limit = limit!!,
                hasMore = hasMore!!,
                stations = stations!!,
                facets = facets,
                states = states
            )
        } else {
            // The parameters mirror the seven declared ones, followed by the int mask and the
            // marker parameter; the null passed last fills that marker slot.
            val localConstructor = constructorRef ?: SearchResponse::class.java.getDeclaredConstructor(
                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, List::class.java, SearchFacets::class.java, CountsStates::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { constructorRef = it }
            return localConstructor.newInstance(
                total, page, limit, hasMore, stations, facets, states, mask, null
            )
        }
    }

    /**
     * A null value throws rather than being written as JSON null, so callers that need null must
     * wrap the adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: SearchResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("total")
        intAdapter.toJson(writer, value.total)
        writer.name("page")
        intAdapter.toJson(writer, value.page)
        writer.name("limit")
        intAdapter.toJson(writer, value.limit)
        writer.name("hasMore")
        booleanAdapter.toJson(writer, value.hasMore)
        writer.name("stations")
        listOfRadioStationAdapter.toJson(writer, value.stations)
        writer.name("facets")
        nullableSearchFacetsAdapter.toJson(writer, value.facets)
        writer.name("states")
        nullableCountsStatesAdapter.toJson(writer, value.states)
        writer.endObject()
    }
}
