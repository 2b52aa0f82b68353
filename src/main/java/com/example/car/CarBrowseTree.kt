/*
 * Builds a browse hierarchy for a car media interface from one library snapshot, all at once in
 * the constructor. build fills two maps: childrenOf, which maps a parent id to its ordered
 * children, and byId, an index of every entry created. Section and row entries are registered
 * directly. Each playable station goes through stationEntry, which also records it in byId.
 * Callers then walk the tree by passing parent ids to childrenOf and resolving ids with entry.
 */
package com.example.car

import com.example.data.model.RadioStation

/**
 * The car browse tree, built from a [CarLibrarySnapshot]: Home, Fresh,
 * Stations (by place), Library (favourites + history).
 */
class CarBrowseTree(val snapshot: CarLibrarySnapshot) {

    /**
     * Maps a parent id to its children in display order; asking for an id that was never stored
     * gives an empty list.
     */
    private val childrenOf = LinkedHashMap<String, List<CarEntry>>()
    /**
     * A station listed under several rows keeps one key, its station id, and the entry from the
     * last stationEntry call for it wins.
     */
    private val byId = LinkedHashMap<String, CarEntry>()

    /**
     * The id is CarSections.ROOT, which build stores the sections under and sectionEntry reads.
     */
    val root: CarEntry = CarEntry(
        id = CarSections.ROOT,
        title = "Radio Valhalla",
        subtitle = CarSections.topTitles.joinToString(" · "),
        browsable = true
    )

    /**
     * Kotlin runs property initialisers and init blocks in declaration order, so this block must
     * stay below the maps and root, which build uses.
     */
    init {
        build()
    }

    fun childrenOf(parentId: String): List<CarEntry> = childrenOf[parentId] ?: emptyList()

    fun entry(id: String): CarEntry? = byId[id]

    /** Every entry in the tree. */
    fun allEntries(): List<CarEntry> = byId.values.toList()

    /** The fixed section with the given title. */
    fun sectionEntry(title: String): CarEntry? =
        childrenOf(CarSections.ROOT).firstOrNull { it.title == title }

    // ---- Build ---------------------------------------------------------------

    private fun build() {
        // Feeds only the mixes. When ids repeat, the first occurrence is kept, so the stations
        // list wins, and stations with no stream URL are dropped.
        val catalogue = (snapshot.stations + snapshot.fresh + snapshot.recent + snapshot.liked)
            .distinctBy { it.id }
            .filter { it.allStreamUrls().isNotEmpty() }

        byId[root.id] = root

        // 1. Root — four fixed sections.
        val sections = listOf(
            CarEntry(CarSections.HOME, CarSections.TITLE_HOME, "Your dial, picks and mixes", browsable = true),
            CarEntry(CarSections.FRESH, CarSections.TITLE_FRESH, "New arrivals on the dial", browsable = true),
            CarEntry(CarSections.STATIONS, CarSections.TITLE_STATIONS, "Every station, by place", browsable = true),
            CarEntry(CarSections.LIBRARY, CarSections.TITLE_LIBRARY, "Favourites and history", browsable = true)
        )
        sections.forEach { byId[it.id] = it }
        childrenOf[CarSections.ROOT] = sections

        // 2. Home — recently played, our picks, then derived mixes.
        val homeRows = mutableListOf<CarEntry>()

        // History is deduplicated before the cap of 10, so ten distinct stations can show even
        // when recent has repeats.
        val recent = snapshot.recent.distinctBy { it.id }.take(10)
        if (recent.isNotEmpty()) {
            val e = CarEntry(CarSections.HOME_RECENT, "Recently played", "${recent.size} back on the dial", browsable = true)
            byId[e.id] = e; childrenOf[e.id] = recent.map { stationEntry(it) }; homeRows += e
        }

        val picks = snapshot.stations
            .distinctBy { it.id }
            .take(12)
        if (picks.isNotEmpty()) {
            val e = CarEntry(CarSections.HOME_PICKS, "Station picks", "${picks.size} we are listening to", browsable = true)
            byId[e.id] = e; childrenOf[e.id] = picks.map { stationEntry(it) }; homeRows += e
        }

        // Derived mixes — only emitted when there is something to put in them.
        for ((title, sub, items) in mixes(catalogue)) {
            // A title becomes an id, for example "Night Shift" gives "mix:night_shift".
            val id = CarSections.MIX_PREFIX + title.lowercase().replace(' ', '_')
            val e = CarEntry(id, title, sub, browsable = true)
            byId[id] = e; childrenOf[id] = items.map { stationEntry(it) }; homeRows += e
        }

        // A sparse Home always keeps at least one browsable row.
        if (homeRows.isEmpty()) {
            // This reuses the home_picks id, which is only free here because no picks row was
            // made.
            val e = CarEntry(CarSections.HOME_PICKS, "Station picks", "Tune in to fill this list", browsable = true)
            byId[e.id] = e; childrenOf[e.id] = emptyList(); homeRows += e
        }
        childrenOf[CarSections.HOME] = homeRows

        // 3. Fresh — a flat list.
        val fresh = (snapshot.fresh + snapshot.stations)
            .distinctBy { it.id }.take(24)
        childrenOf[CarSections.FRESH] = fresh.map { stationEntry(it) }

        // 4. Stations — by place, most-populated first.
        val placeRows = groups(snapshot.stations).map { (place, items) ->
            val id = CarSections.GROUP_PREFIX + place.lowercase().replace(' ', '_')
            // The id follows the same pattern as mixes, so the overflow group gets
            // "place:more_places".
            val e = CarEntry(id, place, "${items.size} stations", browsable = true)
            byId[id] = e; childrenOf[id] = items.map { stationEntry(it) }; e
        }
        childrenOf[CarSections.STATIONS] = placeRows

        // 5. Library — favourites and history.
        val lib = listOf(
            CarEntry(CarSections.LIBRARY_FAVOURITES, "Favourites",
                if (snapshot.liked.isEmpty()) "No favourites yet" else "${snapshot.liked.size} saved", browsable = true),
            CarEntry(CarSections.LIBRARY_HISTORY, "History",
                if (snapshot.recent.isEmpty()) "Nothing played yet" else "${snapshot.recent.size} played", browsable = true)
        )
        lib.forEach { byId[it.id] = it }
        childrenOf[CarSections.LIBRARY] = lib
        // Unlike the Home rows, favourites and history are not capped and are not filtered by
        // stream URL.
        childrenOf[CarSections.LIBRARY_FAVOURITES] = snapshot.liked.distinctBy { it.id }.map { stationEntry(it) }
        childrenOf[CarSections.LIBRARY_HISTORY] = snapshot.recent.distinctBy { it.id }.map { stationEntry(it) }
    }

    /**
     * This creates a leaf entry and registers it in byId as a side effect, so callers only have to
     * place the result in a child list.
     */
    private fun stationEntry(station: RadioStation): CarEntry {
        val entry = CarEntry(
            id = station.id,
            title = station.name.ifBlank { "Radio Valhalla" },
            subtitle = subtitleFor(station),
            browsable = false,
            station = station
        )
        byId[entry.id] = entry
        return entry
    }

    private fun subtitleFor(station: RadioStation): String = when {
        // A track always gets its artist or "Recording", even when it has a place or style.
        station.isTrack -> station.artist?.takeIf { it.isNotBlank() } ?: "Recording"
        station.displayPlace().isNotBlank() -> station.displayPlace()
        station.displayStyle().isNotBlank() -> station.displayStyle()
        else -> "Station"
    }

    // ---- Derivation ----------------------------------------------------------

    private fun mixes(catalogue: List<RadioStation>): List<Triple<String, String, List<RadioStation>>> {
        fun pick(catalogue: List<RadioStation>, pred: (RadioStation) -> Boolean) =
            catalogue.filter(pred).distinctBy { it.id }.take(12)

        val nordic = pick(catalogue) {
            // The place must equal one of these names exactly, after lowercasing; partial matches
            // do not count.
            it.displayPlace().lowercase() in setOf(
                "norway", "sweden", "denmark", "iceland", "finland", "faroe islands")
        }
        val nightShift = pick(catalogue) { station ->
            val t = ((station.tags ?: "") + " " + (station.genre ?: "")).lowercase()
            // This is a substring test, so a tag like "nightcore" matches "night", and one station
            // can appear in several mixes.
            listOf("ambient", "lounge", "chill", "dance", "electronic", "night", "downtempo").any { k -> t.contains(k) }
        }
        val morning = pick(catalogue) { station ->
            val t = ((station.tags ?: "") + " " + (station.genre ?: "")).lowercase()
            listOf("jazz", "classical", "soul", "acoustic", "folk", "blues").any { k -> t.contains(k) }
        }
        // A mix is only shown with at least two stations.
        return listOf(
            Triple("Nordic Gold", "Northern voices, long light", nordic),
            Triple("Night Shift", "Slow hours, low light", nightShift),
            Triple("Sunday Morning", "Warm horns and quiet strings", morning),
        ).filter { it.third.size >= 2 }
    }

    private fun groups(stations: List<RadioStation>): List<Pair<String, List<RadioStation>>> {
        // The stations are deduplicated and filtered again here because the caller passes the raw
        // snapshot.stations list, not the catalogue.
        val catalogue = stations.distinctBy { it.id }.filter { it.allStreamUrls().isNotEmpty() }
        val map = LinkedHashMap<String, MutableList<RadioStation>>()
        for (s in catalogue) {
            val place = s.displayPlace().trim().ifBlank { "Everywhere" }
            map.getOrPut(place) { mutableListOf() }.add(s)
        }
        // The sort is stable, so places with the same count keep the order in which they were
        // first seen.
        val ordered = map.entries.sortedByDescending { it.value.size }
        val top = ordered.take(8).map { it.key to it.value }
        val tail = ordered.drop(8)
        if (tail.isEmpty()) return top
        // With 11 places, the 8 largest are kept and a final "More places" group holds the
        // stations of the other 3, largest place first.
        return top + ("More places" to tail.flatMap { it.value })
    }
}
