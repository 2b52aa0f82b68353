/*
 * Wraps a RadioViewModel receiver as a zero-argument callback whose invoke runs clearHistory on
 * it.
 */
package com.example

import com.example.viewmodel.RadioViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

private class ClearHistoryRef(receiver: Any?) : FunctionReferenceImpl(0, receiver, RadioViewModel::class.java, "clearHistory", "clearHistory()V", 0), () -> Any? { override fun invoke() = (receiver as RadioViewModel).clearHistory() }
