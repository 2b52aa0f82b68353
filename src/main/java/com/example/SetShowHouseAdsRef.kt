/*
 * Turns a RadioViewModel receiver into a Boolean callback that passes the flag to setShowHouseAds.
 */
package com.example

import com.example.viewmodel.RadioViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The "Z" in the signature marks the primitive boolean parameter.
 */
private class SetShowHouseAdsRef(receiver: Any?) : FunctionReferenceImpl(1, receiver, RadioViewModel::class.java, "setShowHouseAds", "setShowHouseAds(Z)V", 0), (Boolean) -> Any? { override fun invoke(show: Boolean) = (receiver as RadioViewModel).setShowHouseAds(show) }
