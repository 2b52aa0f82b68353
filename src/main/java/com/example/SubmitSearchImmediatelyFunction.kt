/*
 * Function object asking the view model to submit the search right away.
 */
package com.example

import com.example.viewmodel.RadioViewModel

private class SubmitSearchImmediatelyFunction(
    private val viewModel: RadioViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.submitSearchImmediately()
    }
}
