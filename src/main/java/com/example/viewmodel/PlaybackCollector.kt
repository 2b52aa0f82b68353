/*
 * Mirrors each emitted playback state into UI state, replacing the previous playback snapshot
 * whole rather than merging its fields.
 */
package com.example.viewmodel

import com.example.player.PlaybackUiState

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class PlaybackCollector(private val viewModel: RadioViewModel) : FlowCollector<PlaybackUiState> {

    override suspend fun emit(value: PlaybackUiState) {
        viewModel._uiState.update { it.copy(playback = value) }
    }

}
