/*
 * Writes car library snapshots to the car station catalog as they arrive from a flow, doing the
 * work off the main thread.
 */
package com.example.viewmodel

import android.app.Application
import com.example.car.CarLibrarySnapshot
import com.example.car.CarStationCatalog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

internal class CarCatalogWriter(
    private val viewModel: RadioViewModel
) : FlowCollector<CarLibrarySnapshot> {
    override suspend fun emit(value: CarLibrarySnapshot) {
        // Nothing is written for an empty snapshot.
        if (!value.isEmpty) {
            // withContext suspends emit until the write finishes, so the upstream flow waits for
            // each write.
            withContext(Dispatchers.IO) {
                CarStationCatalog.write(viewModel.getApplication<Application>(), value)
            }
        }
    }
}
