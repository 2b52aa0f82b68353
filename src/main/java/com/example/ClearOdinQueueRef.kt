/*
 * Wraps a RadioViewModel receiver as a zero-argument callback whose invoke runs clearOdinQueue on
 * it.
 */
package com.example

import com.example.viewmodel.RadioViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

private class ClearOdinQueueRef(receiver: Any?) : FunctionReferenceImpl(0, receiver, RadioViewModel::class.java, "clearOdinQueue", "clearOdinQueue()V", 0), () -> Any? { override fun invoke() = (receiver as RadioViewModel).clearOdinQueue() }
