/*
 * Applies each stored-preferences emission to the player and to UI state. A changed volume goes to
 * the playback controller, and the other fields overwrite their UI counterparts.
 */
package com.example.viewmodel

import com.example.data.storage.RadioUserPrefs
import com.example.ui.theme.ValhallaThemeMode

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class PreferencesCollector(
    private val viewModel: RadioViewModel,
) : FlowCollector<RadioUserPrefs> {

    override suspend fun emit(value: RadioUserPrefs) {
        // Only a changed stored volume goes to the player, so an unrelated preference does not undo
        // a mute.
        if (value.volume != viewModel.playbackController.state.value.volume) viewModel.playbackController.setVolume(value.volume)
        viewModel._uiState.update {
            // The theme is stored as a key and is turned back into a ValhallaThemeMode through
            // fromStorage.
            it.copy(
                hideUnverified = value.hideUnverified,
                likedStations = value.likedStations,
                recentStations = value.recentStations,
                skippedSwipeIds = value.skippedSwipeIds,
                odinQueue = value.odinQueue,
                showHouseAds = value.showHouseAds,
                dismissedHouseAdIds = value.dismissedHouseAdIds,
                themeMode = ValhallaThemeMode.fromStorage(value.themeMode),
            )
        }
    }

}
