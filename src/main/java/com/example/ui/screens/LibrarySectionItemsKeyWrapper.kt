/*
 * Each call fetches items[index] and hands it to key, so the index must fall within items or
 * List.get throws.
 */
package com.example.ui.screens

// Adapts a per-element `key: (T) -> Any` lambda for the `(Int) -> Any` API key slot.
internal class LibrarySectionItemsKeyWrapper<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
