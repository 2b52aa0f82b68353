/*
 * Function object passing a chosen IndigoEqPreset straight through to the view model's
 * applyEqPreset.
 */
package com.example

import com.example.audio.IndigoEqPreset
import com.example.viewmodel.RadioViewModel

private class ApplyEqPresetFunction(
    private val viewModel: RadioViewModel
) : (IndigoEqPreset) -> Unit {
    override fun invoke(preset: IndigoEqPreset) {
        viewModel.applyEqPreset(preset)
    }
}
