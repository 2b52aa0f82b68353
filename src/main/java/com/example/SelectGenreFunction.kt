/*
 * Function object forwarding a GenreFacet, or null as is, unchanged to the view model's
 * selectGenre.
 */
package com.example

import com.example.data.model.GenreFacet
import com.example.viewmodel.RadioViewModel

private class SelectGenreFunction(
    private val viewModel: RadioViewModel
) : (GenreFacet?) -> Unit {
    override fun invoke(facet: GenreFacet?) {
        viewModel.selectGenre(facet)
    }
}
