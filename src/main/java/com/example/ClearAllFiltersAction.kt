/*
 * Adapts RadioViewModel.clearAllFilters into a no-argument function object for callers.
 */
package com.example

import com.example.viewmodel.RadioViewModel

class ClearAllFiltersAction(private val viewModel: RadioViewModel) : () -> Unit {
    override fun invoke() = viewModel.clearAllFilters()
}
