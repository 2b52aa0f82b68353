/*
 * Draws one selectable row of a picker list as a rounded, bordered surface showing its label. Rows
 * are read by index from a list of (label, value) pairs. The value, not the label, is tested
 * against the selection predicate and is what the select callback receives on a tap.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.ui.theme.ValhallaGold
import com.example.ui.theme.ValhallaGoldBright
import com.example.ui.theme.ValhallaGoldDark
import com.example.ui.theme.ValhallaInk
import com.example.ui.theme.ValhallaLine
import com.example.ui.theme.ValhallaPanelElevated

internal class PickerSheetListItem(
    private val items: List<Any?>,
    private val selectedPredicate: (Any?) -> Boolean,
    private val onSelect: (Any?) -> Unit
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // Each item is a (label, value) pair
        val option = items[index] as Pair<*, *>
        // The cast fails if the first element of the pair is not a String.
        val label = option.first as String
        // This one flag drives the fill, border and text colours below, so a selected row switches
        // all three to gold shades together.
        val selected = selectedPredicate(option.second)
        // The click lambda is remembered per callback and value, so it is rebuilt only when either
        // of them changes.
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = remember(onSelect, option.second) { { onSelect(option.second) } }),
            shape = RoundedCornerShape(12.dp),
            color = if (selected) ValhallaGoldDark else ValhallaPanelElevated,
            border = BorderStroke(1.dp, if (selected) ValhallaGold else ValhallaLine)
        ) {
            Text(
                text = label,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 13.dp),
                color = if (selected) ValhallaGoldBright else ValhallaInk,
                style = MaterialTheme.typography.bodyLarge
            )
        }
    }
}
