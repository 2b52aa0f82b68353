/*
 * Reacts to each output-device change by saving the outgoing route's volume, restoring any stored
 * volume for the new route, and recording the device in UI state.
 */
package com.example.viewmodel

import android.app.Application

import com.example.audio.IndigoStore
import com.example.audio.OutputDevice

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class AudioRouteCollector(private val viewModel: RadioViewModel) : FlowCollector<OutputDevice> {

    override suspend fun emit(value: OutputDevice) {
        val application = viewModel.getApplication<Application>()
        // Remember the volume of the route being left before switching to the new one.
        viewModel.lastAudioLevelKey?.takeIf { key -> key != value.levelKey }?.let { previousKey ->
            IndigoStore.saveDeviceVolume(application, previousKey, viewModel._uiState.value.playback.volume)
        }
        // A route with no stored volume leaves the player's current volume as it is. A stored one
        // goes through setVolume, so the saved volume that preferences re-apply agrees with it.
        IndigoStore.deviceVolume(application, value.levelKey)?.let(viewModel::setVolume)
        // This must come after the save step, so the next switch knows which route's volume to
        // store; re-emitting the same key skips saving.
        viewModel.lastAudioLevelKey = value.levelKey
        viewModel._uiState.update { it.copy(audioOutput = value) }
    }

}
