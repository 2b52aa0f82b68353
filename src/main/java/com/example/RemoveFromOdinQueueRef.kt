/*
 * Turns a RadioViewModel receiver into a String callback that passes an id to removeFromOdinQueue.
 */
package com.example

import com.example.viewmodel.RadioViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The id goes through unchanged and the receiver is cast on every call.
 */
private class RemoveFromOdinQueueRef(receiver: Any?) : FunctionReferenceImpl(1, receiver, RadioViewModel::class.java, "removeFromOdinQueue", "removeFromOdinQueue(Ljava/lang/String;)V", 0), (String) -> Any? { override fun invoke(id: String) = (receiver as RadioViewModel).removeFromOdinQueue(id) }
