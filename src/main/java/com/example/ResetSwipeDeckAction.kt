/*
 * Wraps resetSwipeDeck as a no-argument function object holding the view model.
 */
package com.example

import com.example.viewmodel.RadioViewModel

class ResetSwipeDeckAction(private val viewModel: RadioViewModel) : () -> Unit {
    override fun invoke() = viewModel.resetSwipeDeck()
}
