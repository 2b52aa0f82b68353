/*
 * Function object passing a radio station to the view model to toggle its like state.
 */
package com.example

import com.example.data.model.RadioStation
import com.example.viewmodel.RadioViewModel

private class ToggleLikeFunction(
    private val viewModel: RadioViewModel
) : (RadioStation) -> Unit {
    override fun invoke(station: RadioStation) {
        viewModel.toggleLike(station)
    }
}
