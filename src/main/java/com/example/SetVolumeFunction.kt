/*
 * Function object forwarding a volume value unchanged to the view model.
 */
package com.example

import com.example.viewmodel.RadioViewModel

private class SetVolumeFunction(
    private val viewModel: RadioViewModel
) : (Float) -> Unit {
    override fun invoke(volume: Float) {
        viewModel.setVolume(volume)
    }
}
