/*
 * An object with an empty body, so every use shares one stateless instance and calling it has no
 * effect.
 */
package com.example.ui.screens

import com.example.data.model.RadioStation

// No-op play handler for the stations cards row.
internal object StationsSectionIgnoreStation : (RadioStation) -> Unit {
    override fun invoke(unused: RadioStation) {}
}
