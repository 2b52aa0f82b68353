/*
 * Merges fetched catalog counts into UI state; a failed fetch changes nothing, and a zero total or
 * missing live count keeps the old value.
 */
package com.example.viewmodel

import kotlinx.coroutines.flow.update

internal suspend fun RadioViewModel.bootstrapCatalogCounts() {
    val counts = repository.fetchCounts().getOrNull() ?: return
    _uiState.update {
        it.copy(
            totalCatalogCount = counts.total.takeIf { total -> total > 0 } ?: it.totalCatalogCount,
            liveStationCount = counts.states?.live ?: it.liveStationCount,
        )
    }
}
