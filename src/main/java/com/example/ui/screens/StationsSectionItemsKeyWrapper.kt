/*
 * Every call reads items[index] and applies key to that element; an index outside items makes
 * List.get throw.
 */
package com.example.ui.screens

// Adapts a per-element `key: (T) -> Any` lambda for the `List<T>.items` extension's
// `(Int) -> Any` key slot.
internal class StationsSectionItemsKeyWrapper<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
