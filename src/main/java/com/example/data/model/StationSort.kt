/*
 * Each sort mode pairs its API query value with a display label.
 */
package com.example.data.model

/** Sort modes the user can switch between. */
enum class StationSort(val apiValue: String, val label: String) {
    TOP("top", "Most popular"),
    AZ("az", "A–Z"),
    QUALITY("quality", "Best quality"),
}
