/*
 * Maps an index to the key of items[index]; indexes outside the list throw.
 */
package com.example.ui.screens

import com.example.data.model.QuickFilter

internal class TuneFilterKey(
    private val key: (QuickFilter) -> Any,
    private val items: List<QuickFilter>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key.invoke(items[index])
}
