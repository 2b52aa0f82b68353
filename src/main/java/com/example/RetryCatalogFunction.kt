/*
 * Function object asking the view model to retry loading the catalog.
 */
package com.example

import com.example.viewmodel.RadioViewModel

private class RetryCatalogFunction(
    private val viewModel: RadioViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.retryCatalog()
    }
}
