/*
 * Turns a RadioViewModel receiver into a String callback that passes each query to
 * onOdinQueryChanged.
 */
package com.example

import com.example.viewmodel.RadioViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The query is non-null here; the signature records it as a String parameter.
 */
private class OnOdinQueryChangedRef(receiver: Any?) : FunctionReferenceImpl(1, receiver, RadioViewModel::class.java, "onOdinQueryChanged", "onOdinQueryChanged(Ljava/lang/String;)V", 0), (String) -> Any? { override fun invoke(query: String) = (receiver as RadioViewModel).onOdinQueryChanged(query) }
