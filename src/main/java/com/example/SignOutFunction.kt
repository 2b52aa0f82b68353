/*
 * Function object that signs out through the view model.
 */
package com.example

import com.example.viewmodel.RadioViewModel

private class SignOutFunction(
    private val viewModel: RadioViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.signOut()
    }
}
