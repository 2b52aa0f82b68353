/*
 * Binds a station to the like-toggle callback as a no-argument click handler.
 */
package com.example.ui.screens

import com.example.data.model.RadioStation

internal class TuneScreenToggleLikeClick(
    private val onToggleLike: (RadioStation) -> Unit,
    private val station: RadioStation
) : Function0<Unit> {
    override fun invoke() {
        onToggleLike(station)
    }
}
