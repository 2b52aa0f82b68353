/*
 * Function object asking the view model to check sign-in state right away.
 */
package com.example

import com.example.viewmodel.RadioViewModel

private class CheckSignInNowFunction(
    private val viewModel: RadioViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.checkSignInNow()
    }
}
