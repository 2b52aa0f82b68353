/*
 * Function object that passes a tapped radio station to the view model's reportNotWorking.
 */
package com.example

import com.example.data.model.RadioStation
import com.example.viewmodel.RadioViewModel

private class ReportNotWorkingFunction(
    private val viewModel: RadioViewModel
) : (RadioStation) -> Unit {
    override fun invoke(station: RadioStation) {
        viewModel.reportNotWorking(station)
    }
}
