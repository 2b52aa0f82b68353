/*
 * Wraps a RadioViewModel receiver as a zero-argument callback whose invoke runs toggleShuffle on
 * it.
 */
package com.example

import com.example.viewmodel.RadioViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

private class ToggleShuffleRef(receiver: Any?) : FunctionReferenceImpl(0, receiver, RadioViewModel::class.java, "toggleShuffle", "toggleShuffle()V", 0), () -> Any? { override fun invoke() = (receiver as RadioViewModel).toggleShuffle() }
