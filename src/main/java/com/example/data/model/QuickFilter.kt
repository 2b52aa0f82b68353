/*
 * Lists the quick filter choices, each with the label text shown for it.
 */
package com.example.data.model

enum class QuickFilter(val label: String) {
    ALL("All"),
    HIFI("Hi-Fi"),
    LIKED("Liked"),
    LIVE("Verified live")
}
