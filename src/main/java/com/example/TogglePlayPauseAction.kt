package com.example

import com.example.viewmodel.RadioViewModel

/**
 * Wraps togglePlayPause as a no-argument function object bound to one view model.
 */
class TogglePlayPauseAction(private val viewModel: RadioViewModel) : () -> Unit {
    override fun invoke() = viewModel.togglePlayPause()
}
