/*
 * Licence entry with optional kind, label and detail strings, all null by default.
 */
package com.example.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ArchiveLicence(
    val kind: String? = null,
    val label: String? = null,
    val detail: String? = null
)
