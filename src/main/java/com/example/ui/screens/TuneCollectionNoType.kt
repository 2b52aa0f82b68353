/*
 * Ignores its argument and always returns null, whatever value it receives.
 */
package com.example.ui.screens

private object TuneCollectionNoType : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
