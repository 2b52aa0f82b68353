/*
 * Groups the four station lists that CarStationCatalog saves as one JSON file; every list defaults
 * to empty, which is what decode and read return on blank or failed input.
 */
package com.example.car

import com.example.data.model.RadioStation

/**
 * Everything the car screen needs, one persisted bundle.
 *
 *  - [recent]    recently played stations
 *  - [liked]     favourite stations
 *  - [stations]  flat station list
 *  - [fresh]     stations for the Fresh section
 */
data class CarLibrarySnapshot(
    val recent: List<RadioStation> = emptyList(),
    val liked: List<RadioStation> = emptyList(),
    val stations: List<RadioStation> = emptyList(),
    val fresh: List<RadioStation> = emptyList(),
) {
    /**
     * True only when all four lists are empty; one non-empty list is enough to count as content.
     */
    val isEmpty: Boolean
        get() = stations.isEmpty() && fresh.isEmpty() &&
            recent.isEmpty() && liked.isEmpty()
}
