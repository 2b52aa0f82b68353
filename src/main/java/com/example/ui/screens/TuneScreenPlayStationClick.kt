/*
 * Binds a station to the play callback, giving a no-argument click handler for it.
 */
package com.example.ui.screens

import com.example.data.model.RadioStation

internal class TuneScreenPlayStationClick(
    private val onPlayStation: (RadioStation) -> Unit,
    private val station: RadioStation
) : Function0<Unit> {
    override fun invoke() {
        onPlayStation(station)
    }
}
