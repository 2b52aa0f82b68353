/*
 * Maps an index to the content type of items[index]; indexes outside the list throw.
 */
package com.example.ui.screens

import com.example.data.model.QuickFilter

private class TuneFilterContentType(
    private val contentType: (QuickFilter) -> Any,
    private val items: List<QuickFilter>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = contentType.invoke(items[index])
}
