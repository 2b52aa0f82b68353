/*
 * Each call fetches items[index] and returns contentType's result for it unchanged, null included;
 * out-of-range indexes make List.get throw.
 */
package com.example.ui.screens

// Adapts a per-element `contentType: (T) -> Any?` lambda for the `(Int) -> Any?` API slot.
internal class LibrarySectionItemsContentTypeWrapper<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
