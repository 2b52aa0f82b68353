/*
 * Function object passing a band index and gain, in that order, to setEqBand.
 */
package com.example

import com.example.viewmodel.RadioViewModel

private class SetEqBandFunction(
    private val viewModel: RadioViewModel
) : (Int, Float) -> Unit {
    override fun invoke(band: Int, gain: Float) {
        viewModel.setEqBand(band, gain)
    }
}
