package com.example

import com.example.viewmodel.RadioViewModel

/**
 * Wraps signOut as a no-argument function object bound to one view model.
 */
class SignOutAction(private val viewModel: RadioViewModel) : () -> Unit {
    override fun invoke() = viewModel.signOut()
}
