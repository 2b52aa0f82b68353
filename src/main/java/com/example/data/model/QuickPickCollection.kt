/*
 * Describes one quick-pick collection: its text, start and end accent Colors, and optional
 * countries, tags or query strings.
 */
package com.example.data.model

import androidx.compose.ui.graphics.Color

data class QuickPickCollection(
    val id: String,
    val kicker: String,
    val title: String,
    val note: String,
    val accentStart: Color,
    val accentEnd: Color,
    val countries: String? = null,
    val tags: String? = null,
    val query: String? = null,
)
