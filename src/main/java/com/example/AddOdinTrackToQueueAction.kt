/*
 * Forwards each OdinTrack to addOdinTrackToQueue, giving callers a plain (OdinTrack) -> Unit
 * callback.
 */
package com.example

import com.example.data.model.OdinTrack
import com.example.viewmodel.RadioViewModel

class AddOdinTrackToQueueAction(private val viewModel: RadioViewModel) : (OdinTrack) -> Unit {
    override fun invoke(track: OdinTrack) = viewModel.addOdinTrackToQueue(track)
}
