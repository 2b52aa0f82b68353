/*
 * A stateless singleton that ignores its argument, so any element type is accepted.
 */
package com.example.ui.screens

// Default per-element content type for `items`: null for every element.
internal object HomeSectionItemsDefaultKey : (Any) -> Any? {
    override fun invoke(item: Any) = null
}
