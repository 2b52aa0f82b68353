/*
 * Looks up items[index] and applies key to it on every call, so an index outside items throws from
 * List.get.
 */
package com.example.ui.screens

// Adapts a per-element `key: (T) -> Any` lambda for the `(Int) -> Any` API key slot.
internal class HomeSectionItemsKeyWrapper<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
