/*
 * Binds a RadioViewModel receiver into a one-argument callback that passes each RadioStation to
 * skipSwipeStation.
 */
package com.example

import com.example.data.model.RadioStation
import com.example.viewmodel.RadioViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity 1 and the signature string both describe the single RadioStation parameter and the void
 * result.
 */
private class SkipSwipeStationRef(receiver: Any?) : FunctionReferenceImpl(1, receiver, RadioViewModel::class.java, "skipSwipeStation", "skipSwipeStation(Lcom/example/data/model/RadioStation;)V", 0), (RadioStation) -> Any? { override fun invoke(station: RadioStation) = (receiver as RadioViewModel).skipSwipeStation(station) }
