/*
 * Function object that starts sign-in through the view model.
 */
package com.example

import com.example.viewmodel.RadioViewModel

private class BeginSignInFunction(
    private val viewModel: RadioViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.beginSignIn()
    }
}
