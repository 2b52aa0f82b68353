/*
 * Forwards a RadioStation to toggleLike and keeps no state beyond the view model reference.
 */
package com.example

import com.example.data.model.RadioStation
import com.example.viewmodel.RadioViewModel

class ToggleLikeAction(private val viewModel: RadioViewModel) : (RadioStation) -> Unit {
    override fun invoke(station: RadioStation) = viewModel.toggleLike(station)
}
