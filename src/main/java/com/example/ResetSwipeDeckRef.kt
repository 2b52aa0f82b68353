/*
 * Wraps a RadioViewModel receiver as a zero-argument callback whose invoke runs resetSwipeDeck on
 * it.
 */
package com.example

import com.example.viewmodel.RadioViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

private class ResetSwipeDeckRef(receiver: Any?) : FunctionReferenceImpl(0, receiver, RadioViewModel::class.java, "resetSwipeDeck", "resetSwipeDeck()V", 0), () -> Any? { override fun invoke() = (receiver as RadioViewModel).resetSwipeDeck() }
