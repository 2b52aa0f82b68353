/*
 * Wraps clearOdinQueue as a no-argument function object bound to one view model.
 */
package com.example

import com.example.viewmodel.RadioViewModel

class ClearOdinQueueAction(private val viewModel: RadioViewModel) : () -> Unit {
    override fun invoke() = viewModel.clearOdinQueue()
}
