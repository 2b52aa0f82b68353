/*
 * One recording entry: id, identifier and title default to empty strings, while the other details,
 * including a nested licence, stay nullable.
 */
package com.example.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ArchiveRecording(
    val id: String = "",
    val identifier: String = "",
    val title: String = "",
    val creator: String? = null,
    val year: String? = null,
    val description: String? = null,
    val downloads: Long? = null,
    val licence: ArchiveLicence? = null
)
