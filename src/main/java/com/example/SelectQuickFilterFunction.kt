/*
 * Function object forwarding a chosen QuickFilter unchanged to the view model's selectQuickFilter.
 */
package com.example

import com.example.data.model.QuickFilter
import com.example.viewmodel.RadioViewModel

private class SelectQuickFilterFunction(
    private val viewModel: RadioViewModel
) : (QuickFilter) -> Unit {
    override fun invoke(filter: QuickFilter) {
        viewModel.selectQuickFilter(filter)
    }
}
