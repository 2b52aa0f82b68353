/*
 * Copies each playback state into the view model's UI state, then may start now-playing polling
 * for the current station.
 */
package com.example.viewmodel

import com.example.player.PlaybackUiState
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class PlaybackStateCollector(
    private val viewModel: RadioViewModel
) : FlowCollector<PlaybackUiState> {
    override suspend fun emit(value: PlaybackUiState) {
        // update swaps in the new playback atomically, before the polling check runs.
        viewModel._uiState.update { it.copy(playback = value) }
        val station = value.currentStation
        // Nothing happens when no station is playing or when its id equals lastPolledStationId.
        if (station != null && station.id != viewModel.lastPolledStationId) {
            viewModel.startNowPlayingPolling(station)
        }
    }
}
