/*
 * Renders one quick filter chip from a list index. The chip is selected when the UI state's quick
 * filter equals this filter. A click always reports this filter through onSelectQuickFilter, even
 * when the chip is already selected, so tapping it never clears the choice. TuneFilterLabel builds
 * the label from the filter and the whole UI state. The chip's container, label and border colors
 * switch between panel and gold theme colors according to the selected flag.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.example.data.model.QuickFilter
import com.example.ui.theme.ValhallaGold
import com.example.ui.theme.ValhallaGoldBright
import com.example.ui.theme.ValhallaGoldDark
import com.example.ui.theme.ValhallaGreen
import com.example.ui.theme.ValhallaIce
import com.example.ui.theme.ValhallaLineStrong
import com.example.ui.theme.ValhallaMuted
import com.example.ui.theme.ValhallaPanel
import com.example.ui.theme.ValhallaRose
import com.example.viewmodel.RadioMainUiState
import java.util.Locale

internal class TuneFilterItem(
    private val items: List<QuickFilter>,
    private val uiState: RadioMainUiState,
    private val onSelectQuickFilter: (QuickFilter) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val filter = items[index]
        // The state holds a single filter, so when the items are distinct filters at most one chip
        // is selected at a time.
        val selected = uiState.quickFilter == filter
        // Accent dot color; the ALL filter shows no dot
        val color = when (filter) {
            // The when has no else branch, so adding a QuickFilter value stops compilation until
            // that value is given a color or null.
            QuickFilter.HIFI -> ValhallaIce
            QuickFilter.LIKED -> ValhallaRose
            QuickFilter.LIVE -> ValhallaGreen
            QuickFilter.ALL -> null
        }
        // The test tag uses the filter name lowercased with Locale.ROOT, so HIFI always gives
        // filter_chip_hifi, whatever the device locale.
        FilterChip(
            selected = selected,
            onClick = { onSelectQuickFilter(filter) },
            label = { TuneFilterLabel(filter = filter, uiState = uiState) },
            modifier = Modifier.testTag("filter_chip_${filter.name.lowercase(Locale.ROOT)}"),
            leadingIcon = color?.let { {
                Box(
                    Modifier
                        .size(8.dp)
                        .clip(CircleShape)
                        .background(it)
                )
            } },
            colors = FilterChipDefaults.filterChipColors(
                containerColor = ValhallaPanel,
                labelColor = ValhallaMuted,
                selectedContainerColor = ValhallaGoldDark,
                selectedLabelColor = ValhallaGoldBright,
            ),
            border = FilterChipDefaults.filterChipBorder(
                enabled = true,
                selected = selected,
                borderColor = ValhallaLineStrong,
                selectedBorderColor = ValhallaGold,
            ),
        )
    }
}
