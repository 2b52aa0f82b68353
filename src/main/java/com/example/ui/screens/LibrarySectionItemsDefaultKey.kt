/*
 * A stateless singleton that ignores its argument, so it can be passed for any element type.
 */
package com.example.ui.screens

// Default per-element content type for `items`: null for every element.
internal object LibrarySectionItemsDefaultKey : (Any) -> Any? {
    override fun invoke(item: Any) = null
}
