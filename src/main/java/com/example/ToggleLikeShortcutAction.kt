package com.example

import com.example.data.model.RadioStation
import com.example.viewmodel.RadioViewModel

/**
 * Calls the same toggleLike as ToggleLikeAction, so both paths reach identical view model logic.
 */
class ToggleLikeShortcutAction(private val viewModel: RadioViewModel) : (RadioStation) -> Unit {
    override fun invoke(station: RadioStation) = viewModel.toggleLike(station)
}
