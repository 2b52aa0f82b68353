/*
 * Forwards each query string to onOdinQueryChanged through a one-argument function object.
 */
package com.example

import com.example.viewmodel.RadioViewModel

class OnOdinQueryChangedAction(private val viewModel: RadioViewModel) : (String) -> Unit {
    override fun invoke(query: String) = viewModel.onOdinQueryChanged(query)
}
