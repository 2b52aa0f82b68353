/*
 * Maps a list index to the caller's content type for that item.
 */
package com.example.ui.screens

internal class PickerSheetListContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
