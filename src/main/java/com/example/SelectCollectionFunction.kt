/*
 * Function object forwarding a QuickPickCollection, or null as is, unchanged to the view model's
 * selectCollection.
 */
package com.example

import com.example.data.model.QuickPickCollection
import com.example.viewmodel.RadioViewModel

private class SelectCollectionFunction(
    private val viewModel: RadioViewModel
) : (QuickPickCollection?) -> Unit {
    override fun invoke(collection: QuickPickCollection?) {
        viewModel.selectCollection(collection)
    }
}
