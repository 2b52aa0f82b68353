/*
 * Binds a RadioViewModel receiver into a one-argument callback that passes each RadioStation to
 * toggleLike.
 */
package com.example

import com.example.data.model.RadioStation
import com.example.viewmodel.RadioViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The receiver is cast on every invoke, so a wrong receiver type fails only when called.
 */
private class ToggleLikeRef(receiver: Any?) : FunctionReferenceImpl(1, receiver, RadioViewModel::class.java, "toggleLike", "toggleLike(Lcom/example/data/model/RadioStation;)V", 0), (RadioStation) -> Any? { override fun invoke(station: RadioStation) = (receiver as RadioViewModel).toggleLike(station) }
