/*
 * Maps a list index to the caller's key for that item.
 */
package com.example.ui.screens

internal class PickerSheetListKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key(items[index])
}
