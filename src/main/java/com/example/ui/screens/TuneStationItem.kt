/*
 * Renders one station row from a list index. It looks up the station, compares its id with the
 * current playback station's id and checks it against the liked-id set, then passes those flags,
 * plus play and like callbacks bound to that station, into StationRowCard.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.data.model.RadioStation
import com.example.ui.components.StationRowCard
import com.example.viewmodel.RadioMainUiState

internal class TuneStationItem(
    private val items: List<RadioStation>,
    private val uiState: RadioMainUiState,
    private val likedIds: Set<String>,
    private val onPlayStation: (RadioStation) -> Unit,
    private val onToggleLike: (RadioStation) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val station = items[index]
        // With no current station this is false for every row, so no row shows as selected or
        // playing.
        val isCurrent = uiState.playback.currentStation?.id == station.id
        StationRowCard(
            station = station,
            isCurrent = isCurrent,
            isPlaying = uiState.playback.isPlaying && isCurrent,
            isLiked = station.id in likedIds,
            onPlayClick = { onPlayStation(station) },
            onToggleLike = { onToggleLike(station) },
            modifier = Modifier.padding(horizontal = 16.dp),
        )
    }
}
