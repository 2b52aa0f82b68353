/*
 * Function object passing an explicit Boolean for hiding unverified stations on to
 * toggleHideUnverified.
 */
package com.example

import com.example.viewmodel.RadioViewModel

private class ToggleHideUnverifiedFunction(
    private val viewModel: RadioViewModel
) : (Boolean) -> Unit {
    override fun invoke(hideUnverified: Boolean) {
        viewModel.toggleHideUnverified(hideUnverified)
    }
}
