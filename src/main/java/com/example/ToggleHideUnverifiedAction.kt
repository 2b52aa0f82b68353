/*
 * Forwards the caller's Boolean to toggleHideUnverified as given, without inverting it.
 */
package com.example

import com.example.viewmodel.RadioViewModel

class ToggleHideUnverifiedAction(private val viewModel: RadioViewModel) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) = viewModel.toggleHideUnverified(enabled)
}
