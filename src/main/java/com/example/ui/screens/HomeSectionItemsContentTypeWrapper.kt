/*
 * Looks up items[index] on each call and returns whatever contentType gives for it, null included;
 * an index outside items throws.
 */
package com.example.ui.screens

// Adapts a per-element `contentType: (T) -> Any?` lambda for the `(Int) -> Any?` API slot.
internal class HomeSectionItemsContentTypeWrapper<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
