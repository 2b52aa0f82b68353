/*
 * Maps an index to the content type computed from items[index]; an index outside the list throws.
 */
package com.example.ui.screens

import com.example.data.model.QuickPickCollection

private class TuneCollectionContentType(
    private val contentType: (QuickPickCollection) -> Any,
    private val items: List<QuickPickCollection>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = contentType.invoke(items[index])
}
