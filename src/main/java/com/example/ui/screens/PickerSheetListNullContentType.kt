/*
 * Gives every list item a null content type, whatever the item.
 */
package com.example.ui.screens

internal class PickerSheetListNullContentType() : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?) = null
}
