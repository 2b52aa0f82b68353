/*
 * One car browse row; a non-null station makes it playable, otherwise a folder.
 */
package com.example.car

import com.example.data.model.RadioStation

data class CarEntry(
    val id: String,
    val title: String,
    val subtitle: String,
    val browsable: Boolean,
    val station: RadioStation? = null,
)
