/*
 * Function object forwarding a CountryFacet, or null as is, unchanged to the view model's
 * selectCountry.
 */
package com.example

import com.example.data.model.CountryFacet
import com.example.viewmodel.RadioViewModel

private class SelectCountryFunction(
    private val viewModel: RadioViewModel
) : (CountryFacet?) -> Unit {
    override fun invoke(facet: CountryFacet?) {
        viewModel.selectCountry(facet)
    }
}
