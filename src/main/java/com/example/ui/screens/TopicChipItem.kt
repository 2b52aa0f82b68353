/*
 * Draws one selectable chip for the topic at a given index and calls the search callback with that
 * topic when tapped. The chip is selected when the current query matches the topic, ignoring case,
 * and that one flag sets both its colours and its border.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.ui.theme.ValhallaGold
import com.example.ui.theme.ValhallaGoldBright
import com.example.ui.theme.ValhallaGoldDark
import com.example.ui.theme.ValhallaLineStrong
import com.example.ui.theme.ValhallaMuted
import com.example.ui.theme.ValhallaPanel

// One topic chip of the lazy topic row; selecting it runs the search for that topic.
@Composable
internal fun TopicChipItem(
    items: List<String>,
    index: Int,
    query: String,
    onSearch: (String) -> Unit,
) {
    // An index outside the list throws, so the caller must pass a valid index.
    val topic = items[index]
    // Case is ignored, so query "Runes" selects topic "runes", but a query with extra spaces does
    // not.
    val selected = query.equals(topic, ignoreCase = true)
    // The test tag holds the topic text, so two equal topics get the same tag.
    val chipModifier = Modifier
        .heightIn(min = 44.dp)
        .testTag("odin_topic_$topic")

    // The click lambda is remembered by onSearch and topic, so recomposition reuses it until
    // either one changes.
    FilterChip(
        selected = selected,
        onClick = remember(onSearch, topic) { { onSearch(topic) } },
        label = {
            Text(
                text = topic,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        },
        modifier = chipModifier,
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
