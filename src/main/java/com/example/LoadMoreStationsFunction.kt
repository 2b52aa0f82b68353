/*
 * Function object asking the view model to load more stations.
 */
package com.example

import com.example.viewmodel.RadioViewModel

private class LoadMoreStationsFunction(
    private val viewModel: RadioViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.loadMoreStations()
    }
}
