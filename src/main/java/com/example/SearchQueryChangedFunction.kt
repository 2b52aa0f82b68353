/*
 * Function object forwarding each changed search query text to the view model.
 */
package com.example

import com.example.viewmodel.RadioViewModel

private class SearchQueryChangedFunction(
    private val viewModel: RadioViewModel
) : (String) -> Unit {
    override fun invoke(query: String) {
        viewModel.onSearchQueryChanged(query)
    }
}
