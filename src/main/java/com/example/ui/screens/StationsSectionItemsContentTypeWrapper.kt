/*
 * Every call reads items[index] and returns contentType's result for that element, null passing
 * through as is; an index outside items makes List.get throw.
 */
package com.example.ui.screens

// Adapts a per-element `contentType: (T) -> Any?` lambda into the `List<T>.items`
// extension's `(Int) -> Any?` contentType slot.
internal class StationsSectionItemsContentTypeWrapper<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
