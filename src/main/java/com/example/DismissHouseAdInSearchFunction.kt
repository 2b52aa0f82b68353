/*
 * Forwards an ad id to dismissHouseAd, the same call that DismissHouseAdFunction makes.
 */
package com.example

import com.example.viewmodel.RadioViewModel

private class DismissHouseAdInSearchFunction(
    private val viewModel: RadioViewModel
) : (String) -> Unit {
    override fun invoke(adId: String) {
        viewModel.dismissHouseAd(adId)
    }
}
