/*
 * Turns a RadioViewModel receiver into an Int callback that passes minutes to setSleepTimer.
 */
package com.example

import com.example.viewmodel.RadioViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The "I" in the signature marks the primitive int parameter.
 */
private class SetSleepTimerRef(receiver: Any?) : FunctionReferenceImpl(1, receiver, RadioViewModel::class.java, "setSleepTimer", "setSleepTimer(I)V", 0), (Int) -> Any? { override fun invoke(minutes: Int) = (receiver as RadioViewModel).setSleepTimer(minutes) }
