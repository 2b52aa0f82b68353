/*
 * Function object forwarding a house ad's id to the view model for dismissal.
 */
package com.example

import com.example.viewmodel.RadioViewModel

private class DismissHouseAdFunction(
    private val viewModel: RadioViewModel
) : (String) -> Unit {
    override fun invoke(adId: String) {
        viewModel.dismissHouseAd(adId)
    }
}
