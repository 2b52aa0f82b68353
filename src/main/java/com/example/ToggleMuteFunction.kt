/*
 * Function object that asks the view model to toggle mute.
 */
package com.example

import com.example.viewmodel.RadioViewModel

private class ToggleMuteFunction(
    private val viewModel: RadioViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.toggleMute()
    }
}
