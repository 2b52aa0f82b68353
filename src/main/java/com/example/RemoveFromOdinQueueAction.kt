/*
 * Passes a String id to removeFromOdinQueue as a one-argument function object.
 */
package com.example

import com.example.viewmodel.RadioViewModel

class RemoveFromOdinQueueAction(private val viewModel: RadioViewModel) : (String) -> Unit {
    override fun invoke(id: String) = viewModel.removeFromOdinQueue(id)
}
