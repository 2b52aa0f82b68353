/*
 * Turns each UI state into a car library snapshot with bounded lists, one snapshot per state.
 */
package com.example.viewmodel

import com.example.car.CarLibrarySnapshot
import com.example.car.CarStationCatalog
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class CarSnapshotFlow(
    private val source: Flow<RadioMainUiState>
) : Flow<CarLibrarySnapshot> {
    override suspend fun collect(collector: FlowCollector<CarLibrarySnapshot>) {
        // In the stations list, stations come before starters, so a shared id keeps the
        // station's entry. For example, 100 stations and 50 starters sharing 10 ids give 140
        // distinct entries, and the cap keeps all 100 stations plus the first 20 new starters.
        source.collect { ui ->
            // Each list is capped at MAX_STATIONS (120) entries; stations are deduplicated by id.
            collector.emit(
                CarLibrarySnapshot(
                    recent = ui.recentStations.take(CarStationCatalog.MAX_STATIONS),
                    liked = ui.likedStations.take(CarStationCatalog.MAX_STATIONS),
                    stations = (ui.stations + ui.starterStations).distinctBy { it.id }.take(CarStationCatalog.MAX_STATIONS),
                    fresh = ui.starterStations.take(CarStationCatalog.MAX_STATIONS)
                )
            )
        }
    }
}
