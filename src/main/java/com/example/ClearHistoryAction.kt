/*
 * Wraps clearHistory as a no-argument function object bound to one view model.
 */
package com.example

import com.example.viewmodel.RadioViewModel

class ClearHistoryAction(private val viewModel: RadioViewModel) : () -> Unit {
    override fun invoke() = viewModel.clearHistory()
}
