/*
 * Passes a nullable query straight to searchOdin, so null is forwarded, not filtered here.
 */
package com.example

import com.example.viewmodel.RadioViewModel

class SearchOdinAction(private val viewModel: RadioViewModel) : (String?) -> Unit {
    override fun invoke(query: String?) = viewModel.searchOdin(query)
}
