/*
 * Turns a RadioViewModel receiver into a Boolean callback that passes the flag to
 * toggleHideUnverified.
 */
package com.example

import com.example.viewmodel.RadioViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The "Z" in the signature marks the primitive boolean parameter.
 */
private class ToggleHideUnverifiedRef(receiver: Any?) : FunctionReferenceImpl(1, receiver, RadioViewModel::class.java, "toggleHideUnverified", "toggleHideUnverified(Z)V", 0), (Boolean) -> Any? { override fun invoke(hide: Boolean) = (receiver as RadioViewModel).toggleHideUnverified(hide) }
