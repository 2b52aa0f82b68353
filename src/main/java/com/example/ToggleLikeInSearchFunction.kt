/*
 * Forwards a station to the view model's toggleLike, the same call that ToggleLikeFunction makes.
 */
package com.example

import com.example.data.model.RadioStation
import com.example.viewmodel.RadioViewModel

private class ToggleLikeInSearchFunction(
    private val viewModel: RadioViewModel
) : (RadioStation) -> Unit {
    override fun invoke(station: RadioStation) {
        viewModel.toggleLike(station)
    }
}
