package com.example

import com.example.viewmodel.RadioViewModel

/**
 * Forwards the Boolean flag to setShowHouseAds as a one-argument function object.
 */
class SetShowHouseAdsAction(private val viewModel: RadioViewModel) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) = viewModel.setShowHouseAds(enabled)
}
