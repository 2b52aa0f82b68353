/*
 * Renders one quick-pick collection card from a list index as a fixed 204 by 114 dp rounded
 * surface. The border is gold and thicker when the card's id matches the active collection's id,
 * and the strong line color otherwise. Tapping reports the next selection through
 * onSelectCollection, and TuneCollectionContent draws the inside using the same selected flag.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.example.data.model.QuickPickCollection
import com.example.ui.theme.ValhallaGold
import com.example.ui.theme.ValhallaLineStrong
import com.example.viewmodel.RadioMainUiState

internal class TuneCollectionItem(
    private val items: List<QuickPickCollection>,
    private val uiState: RadioMainUiState,
    private val onSelectCollection: (QuickPickCollection?) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val collection = items[index]
        // Matching is by id rather than object equality, so a collection with the same id still
        // counts as selected. A null active collection leaves every card unselected.
        val selected = uiState.activeCollection?.id == collection.id
        Surface(
            modifier = Modifier
                .width(204.dp)
                .height(114.dp)
                .testTag("quick_pick_${collection.id}")
                // Tapping the active collection clears the selection
                .clickable { onSelectCollection(if (selected) null else collection) },
            shape = RoundedCornerShape(18.dp),
            border = BorderStroke(
                if (selected) 1.6.dp else 1.dp,
                if (selected) ValhallaGold else ValhallaLineStrong,
            ),
            content = { TuneCollectionContent(collection = collection, selected = selected) },
        )
    }
}
