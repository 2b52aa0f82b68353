/*
 * Maps an index to the key of items[index]; an index outside the list throws.
 */
package com.example.ui.screens

import com.example.data.model.QuickPickCollection

internal class TuneCollectionKey(
    private val key: (QuickPickCollection) -> Any,
    private val items: List<QuickPickCollection>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key.invoke(items[index])
}
