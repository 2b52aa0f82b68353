/*
 * Binds a RadioViewModel receiver into a one-argument callback that passes each OdinTrack to
 * addOdinTrackToQueue.
 */
package com.example

import com.example.data.model.OdinTrack
import com.example.viewmodel.RadioViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity 1 matches the single OdinTrack parameter named in the signature string.
 */
private class AddOdinTrackToQueueRef(receiver: Any?) : FunctionReferenceImpl(1, receiver, RadioViewModel::class.java, "addOdinTrackToQueue", "addOdinTrackToQueue(Lcom/example/data/model/OdinTrack;)V", 0), (OdinTrack) -> Any? { override fun invoke(track: OdinTrack) = (receiver as RadioViewModel).addOdinTrackToQueue(track) }
