/*
 * Function object forwarding a chosen StationSort unchanged to the view model's selectSort.
 */
package com.example

import com.example.data.model.StationSort
import com.example.viewmodel.RadioViewModel

private class SelectSortFunction(
    private val viewModel: RadioViewModel
) : (StationSort) -> Unit {
    override fun invoke(sort: StationSort) {
        viewModel.selectSort(sort)
    }
}
