/*
 * Exposes keepSwipeStation as a function object that forwards each RadioStation unchanged.
 */
package com.example

import com.example.data.model.RadioStation
import com.example.viewmodel.RadioViewModel

class KeepSwipeStationAction(private val viewModel: RadioViewModel) : (RadioStation) -> Unit {
    override fun invoke(station: RadioStation) = viewModel.keepSwipeStation(station)
}
