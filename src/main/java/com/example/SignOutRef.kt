/*
 * Wraps a RadioViewModel receiver as a zero-argument callback whose invoke runs signOut on it.
 */
package com.example

import com.example.viewmodel.RadioViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

private class SignOutRef(receiver: Any?) : FunctionReferenceImpl(0, receiver, RadioViewModel::class.java, "signOut", "signOut()V", 0), () -> Any? { override fun invoke() = (receiver as RadioViewModel).signOut() }
