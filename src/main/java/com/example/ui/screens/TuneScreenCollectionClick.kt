/*
 * Click handler for a collection: if it was selected when built, it passes null; otherwise it
 * passes the collection.
 */
package com.example.ui.screens

import com.example.data.model.QuickPickCollection

internal class TuneScreenCollectionClick(
    private val onSelectCollection: (QuickPickCollection?) -> Unit,
    private val isSelected: Boolean,
    private val collection: QuickPickCollection?
) : Function0<Unit> {
    override fun invoke() {
        onSelectCollection(if (isSelected) null else collection)
    }
}
