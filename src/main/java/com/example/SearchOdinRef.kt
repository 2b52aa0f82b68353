/*
 * Turns a RadioViewModel receiver into a nullable String callback that passes the query to
 * searchOdin.
 */
package com.example

import com.example.viewmodel.RadioViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Null queries pass straight through to searchOdin unchanged.
 */
private class SearchOdinRef(receiver: Any?) : FunctionReferenceImpl(1, receiver, RadioViewModel::class.java, "searchOdin", "searchOdin(Ljava/lang/String;)V", 0), (String?) -> Any? { override fun invoke(query: String?) = (receiver as RadioViewModel).searchOdin(query) }
