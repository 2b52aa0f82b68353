/*
 * A stateless singleton that ignores its argument, so elements of any type can be passed.
 */
package com.example.ui.screens

// Default per-element content type for `items`: null for every element.
internal object StationsSectionItemsDefaultKey : (Any) -> Any? {
    override fun invoke(item: Any) = null
}
