/*
 * Fixed browse ids and display titles for the car media tree: a root id, four top sections, their
 * leaf ids, and prefixes that mark mix and group ids.
 */
package com.example.car

/** Media browse ids and titles shared by the car surfaces. */
object CarSections {
    const val ROOT = "valhalla_root"
    const val TITLE_HOME = "Home"
    const val TITLE_FRESH = "Fresh"
    const val TITLE_STATIONS = "Stations"
    const val TITLE_LIBRARY = "Library"
    /**
     * Each section id pairs by name with a title above, HOME with TITLE_HOME and so on.
     */
    const val HOME = "section_home"
    const val FRESH = "section_fresh"
    const val STATIONS = "section_stations"
    const val LIBRARY = "section_library"

    // Home leaves.
    const val HOME_RECENT = "home_recent"
    const val HOME_PICKS = "home_picks"

    // Library leaves.
    const val LIBRARY_FAVOURITES = "library_favourites"
    const val LIBRARY_HISTORY = "library_history"

    // Id prefixes for mixes and groups.
    const val MIX_PREFIX = "mix:"
    const val GROUP_PREFIX = "place:"

    /** Display order of the top menu. */
    val topTitles = listOf(TITLE_HOME, TITLE_FRESH, TITLE_STATIONS, TITLE_LIBRARY)
}
