package com.example

import com.example.viewmodel.RadioViewModel

/**
 * Wraps retryPlayback as a no-argument function object bound to one view model.
 */
class RetryPlaybackAction(private val viewModel: RadioViewModel) : () -> Unit {
    override fun invoke() = viewModel.retryPlayback()
}
