/*
 * Converts JSON objects holding a single "items" array of radio stations to and from
 * StationListWrapper. Reading walks the object once, hands the array to a list adapter and skips
 * every other key. A bitmask records whether "items" appeared, and it decides between the plain
 * constructor and the one that fills in defaults. Writing always emits the "items" key.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Moshi adapter for [StationListWrapper]. A missing "items" field falls back to
 * the constructor's default value; an explicit null is rejected.
 */
class StationListWrapperJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<StationListWrapper>() {

    @Volatile
    private var constructorRef: Constructor<StationListWrapper>? = null

    private val options: JsonReader.Options = JsonReader.Options.of("items")

    /**
     * One delegate reads and writes the whole station array, so element parsing rules live in the
     * RadioStation adapter.
     */
    private val listOfRadioStationAdapter: JsonAdapter<List<RadioStation>> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, RadioStation::class.java),
            emptySet(),
            "items",
        )

    override fun fromJson(reader: JsonReader): StationListWrapper {
        var items: List<RadioStation>? = null
        // Bit 0 cleared once "items" has been read; otherwise the default constructor fills it in.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    items = listOfRadioStationAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("items", "items", reader)
                    // -2 is every bit set except bit 0, the pattern meaning items was supplied.
                    mask0 = -2
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Reached only with items non-null, because the null branch throws before mask0 changes.
        if (mask0 == -2) {
            return StationListWrapper(items = items as List<RadioStation>)
        }
        val localConstructor = constructorRef
            ?: StationListWrapper::class.java.getDeclaredConstructor(
                List::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also { constructorRef = it }
        // With mask0 still -1, bit 0 is set, so the constructor ignores the null items argument
        // and uses its declared default; the trailing null fills the marker parameter.
        return localConstructor.newInstance(items, mask0, null)
    }

    override fun toJson(writer: JsonWriter, value: StationListWrapper?) {
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("items")
        listOfRadioStationAdapter.toJson(writer, value.items)
        writer.endObject()
    }

    override fun toString(): String = buildString(capacity = 40) {
        append("GeneratedJsonAdapter").append('(').append("StationListWrapper").append(')')
    }
}
