/*
 * Shows the browse tree as a tabbed screen of card rows: the four station lists from the UI state
 * become a CarLibrarySnapshot, that snapshot becomes a CarBrowseTree, and every section reads it
 * through childrenOf with fixed section ids. Two pieces of state drive the screen: the selected
 * tab title and an optional drilled entry. While an entry is drilled, its children are shown as a
 * two-column grid with a Back row, and the tab content is hidden. Tapping a card either hands a
 * browsable entry up through onDrilled, which sets the drilled entry, or passes its station to
 * onPlayStation.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.R
import com.example.car.CarBrowseTree
import com.example.car.CarEntry
import com.example.car.CarLibrarySnapshot
import com.example.car.CarSections
import com.example.data.model.RadioStation
import com.example.ui.components.StationArtwork
import com.example.ui.components.ValhallaBrandMark
import com.example.ui.theme.ValhallaGold
import com.example.ui.theme.ValhallaGoldBright
import com.example.ui.theme.ValhallaGoldDark
import com.example.ui.theme.ValhallaInk
import com.example.ui.theme.ValhallaLine
import com.example.ui.theme.ValhallaLineStrong
import com.example.ui.theme.ValhallaMuted
import com.example.ui.theme.ValhallaPanel
import com.example.ui.theme.ValhallaPanelElevated
import com.example.viewmodel.RadioMainUiState

/**
 * The browse hierarchy made visible: Home, Fresh, Stations and Library tabs, with drill-down
 * into folders and cards that start playback directly.
 */
@Composable
fun BrowseScreen(
    uiState: RadioMainUiState,
    onPlayStation: (RadioStation) -> Unit
) {
    // The snapshot is rebuilt only when one of the four keyed lists changes, not on every
    // recomposition. The stations list merges stations with starter stations and keeps the first
    // entry for each id, so a duplicate keeps its uiState.stations copy. For example, stations [a, b]
    // and starter [b2, c], where b2 has b's id, give [a, b, c].
    val snapshot = remember(uiState.stations, uiState.starterStations, uiState.likedStations, uiState.recentStations) {
        CarLibrarySnapshot(
            recent = uiState.recentStations,
            liked = uiState.likedStations,
            stations = (uiState.stations + uiState.starterStations).distinctBy { it.id },
            fresh = uiState.starterStations,
        )
    }
    // Keyed on the snapshot instance, so the tree is rebuilt exactly when the snapshot is.
    val tree = remember(snapshot) { CarBrowseTree(snapshot) }
    // The initial value and every title in CarSections.topTitles must match one of the
    // branches of the when below. A tab whose title has no branch shows the header and tabs with
    // an empty area beneath.
    var selectedTab by remember { mutableStateOf(CarSections.TITLE_HOME) }
    // null = top level of the selected tab; otherwise the drilled-into folder.
    var selectedEntry by remember { mutableStateOf<CarEntry?>(null) }

    Column(Modifier.fillMaxSize()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            ValhallaBrandMark(size = 24.dp)
            Spacer(Modifier.width(10.dp))
            Column {
                Text("Radio Valhalla", color = ValhallaInk, style = MaterialTheme.typography.headlineMedium)
                Text(brandOwnerName(), color = ValhallaMuted, style = MaterialTheme.typography.labelSmall)
            }
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // A tab is drawn as selected only when no folder is drilled, so inside a folder no tab
            // is highlighted. Tapping any tab, including the current one, clears the drilled entry
            // first.
            CarSections.topTitles.forEach { title ->
                val selected = selectedTab == title && selectedEntry == null
                // Each tab gets weight 1f, so the titles split the row width equally. The test tag
                // uses the lowercased title, e.g. "browse_tab_home".
                Surface(
                    modifier = Modifier
                        .weight(1f)
                        .height(38.dp)
                        .testTag("browse_tab_${title.lowercase()}")
                        .clickable { selectedEntry = null; selectedTab = title },
                    color = if (selected) ValhallaGoldDark else ValhallaPanel,
                    shape = RoundedCornerShape(12.dp),
                    border = BorderStroke(1.dp, if (selected) ValhallaGold.copy(alpha = 0.5f) else ValhallaLine)
                ) {
                    Box(contentAlignment = Alignment.Center) {
                        Text(
                            title,
                            color = if (selected) ValhallaGoldBright else ValhallaMuted,
                            style = MaterialTheme.typography.labelLarge,
                            maxLines = 1
                        )
                    }
                }
            }
        }

        Spacer(Modifier.height(10.dp))

        // Copied to a local val because the delegated var cannot be smart-cast to non-null.
        val drilled = selectedEntry
        if (drilled != null) {
            // Back clears the drill entirely and returns to the tab's top level, not to a parent
            // folder. Only one drilled entry is kept, and drilling again from inside a folder
            // replaces it.
            FolderRow(title = drilled.title, onClick = { selectedEntry = null })
            EntryRows(
                entries = tree.childrenOf(drilled.id),
                tree = tree,
                onDrilled = { selectedEntry = it },
                onPlayStation = onPlayStation
            )
        } else {
            // Every section passes the real play callback to its cards. Fresh cards cannot drill,
            // because EntriesSection gives them an empty onDrilled.
            when (selectedTab) {
                CarSections.TITLE_HOME -> HomeSection(tree, onDrilled = { selectedEntry = it }, onPlayStation = onPlayStation)
                CarSections.TITLE_FRESH -> EntriesSection(
                    title = "New arrivals",
                    subtitle = "Just added to the dial",
                    entries = tree.childrenOf(CarSections.FRESH),
                    onPlayStation = onPlayStation
                )
                CarSections.TITLE_STATIONS -> StationsSection(tree, onDrilled = { selectedEntry = it }, onPlayStation = onPlayStation)
                CarSections.TITLE_LIBRARY -> LibrarySection(tree, onDrilled = { selectedEntry = it }, onPlayStation = onPlayStation)
            }
        }
    }
}

/**
 * Read-only: it only resolves a string resource and emits no UI.
 */
@Composable
@ReadOnlyComposable
private fun brandOwnerName(): String = stringResource(R.string.brand_owner)

@Composable
private fun HomeSection(
    tree: CarBrowseTree,
    onDrilled: (CarEntry) -> Unit,
    onPlayStation: (RadioStation) -> Unit
) {
    LazyColumn(modifier = Modifier.fillMaxSize()) {
        // Each child of CarSections.HOME is treated as a section header whose own children form one
        // horizontal row. For a non-browsable section, children without a station are dropped. For
        // example, [folder X, station s] shows only s, and if nothing remains the empty text
        // appears.
        items(tree.childrenOf(CarSections.HOME)) { section ->
            SectionHeader(section.title, section.subtitle)
            val children = tree.childrenOf(section.id)
            when {
                section.browsable -> CardRow(children, onDrilled, onPlayStation, emptyText = "Nothing here yet.")
                else -> CardRow(
                    children.filter { it.station != null }, onDrilled, onPlayStation,
                    emptyText = "Nothing here yet."
                )
            }
        }
    }
}

@Composable
private fun StationsSection(
    tree: CarBrowseTree,
    onDrilled: (CarEntry) -> Unit,
    onPlayStation: (RadioStation) -> Unit
) {
    LazyColumn(modifier = Modifier.fillMaxSize()) {
        items(tree.childrenOf(CarSections.STATIONS)) { section ->
            SectionHeader(section.title, section.subtitle)
            CardRow(tree.childrenOf(section.id), onDrilled, onPlayStation, emptyText = "Nothing here yet.")
        }
    }
}

@Composable
private fun LibrarySection(
    tree: CarBrowseTree,
    onDrilled: (CarEntry) -> Unit,
    onPlayStation: (RadioStation) -> Unit
) {
    LazyColumn(modifier = Modifier.fillMaxSize()) {
        items(tree.childrenOf(CarSections.LIBRARY)) { section ->
            SectionHeader(section.title, section.subtitle)
            // Same layout as StationsSection, reading CarSections.LIBRARY instead.
            CardRow(tree.childrenOf(section.id), onDrilled, onPlayStation, emptyText = "Nothing here yet.")
        }
    }
}

@Composable
private fun EntriesSection(
    title: String,
    subtitle: String,
    entries: List<CarEntry>,
    onPlayStation: (RadioStation) -> Unit
) {
    Column(Modifier.fillMaxSize()) {
        // Unlike CardRow, there is no empty-state text here; an empty list leaves just the header.
        SectionHeader(title, subtitle)
        // Horizontal quilt of cards.
        LazyRow(
            modifier = Modifier.fillMaxWidth(),
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The empty onDrilled means a browsable entry in this list does nothing when tapped.
            items(entries) { entry ->
                BrowseCard(entry, onDrilled = {}, onPlayStation = onPlayStation)
            }
        }
    }
}

@Composable
private fun EntryRows(
    entries: List<CarEntry>,
    tree: CarBrowseTree,
    onDrilled: (CarEntry) -> Unit,
    onPlayStation: (RadioStation) -> Unit
) {
    LazyColumn(modifier = Modifier.fillMaxSize()) {
        // Folder contents render as a quilt of cards, two per row.
        items(entries.chunked(2)) { row ->
            Row(
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                row.forEach { entry ->
                    Box(Modifier.weight(1f)) {
                        BrowseCard(entry, onDrilled, onPlayStation)
                    }
                }
                // The filler spacer takes the missing second slot, so a lone last card keeps half
                // the width instead of stretching across the row.
                if (row.size == 1) Spacer(Modifier.weight(1f))
            }
        }
        // With no entries, chunked yields no rows, so this message is the only item in the list.
        if (entries.isEmpty()) {
            item {
                Text(
                    "Nothing here yet.",
                    color = ValhallaMuted,
                    style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 10.dp)
                )
            }
        }
    }
}

@Composable
private fun SectionHeader(title: String, subtitle: String) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, top = 14.dp, end = 16.dp, bottom = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(title, color = ValhallaInk, style = MaterialTheme.typography.headlineMedium)
        Spacer(Modifier.width(10.dp))
        // Only the subtitle is clipped to one line with an ellipsis; the title to its left is
        // drawn at full length.
        Text(
            subtitle,
            color = ValhallaMuted,
            style = MaterialTheme.typography.labelSmall,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}

@Composable
private fun FolderRow(
    title: String,
    onClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Tagged "browse_back" for tests; its click handler is the caller's onClick.
        Surface(
            modifier = Modifier
                .clickable(onClick = onClick)
                .testTag("browse_back"),
            color = ValhallaPanelElevated,
            shape = RoundedCornerShape(10.dp),
            border = BorderStroke(1.dp, ValhallaLineStrong)
        ) {
            Text(
                "‹  Back",
                color = ValhallaGoldBright,
                style = MaterialTheme.typography.labelLarge,
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp)
            )
        }
        Spacer(Modifier.width(12.dp))
        Text(
            title,
            color = ValhallaInk,
            style = MaterialTheme.typography.headlineMedium,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}

@Composable
private fun CardRow(
    entries: List<CarEntry>,
    onDrilled: (CarEntry) -> Unit,
    onPlayStation: (RadioStation) -> Unit,
    emptyText: String
) {
    // The early return shows the caller's empty text instead of an empty LazyRow of zero height.
    if (entries.isEmpty()) {
        Text(
            emptyText,
            color = ValhallaMuted,
            style = MaterialTheme.typography.bodyMedium,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
        )
        return
    }
    LazyRow(
        modifier = Modifier.fillMaxWidth(),
        contentPadding = PaddingValues(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        items(entries) { entry ->
            BrowseCard(entry, onDrilled, onPlayStation)
        }
    }
}

@Composable
private fun BrowseCard(
    entry: CarEntry,
    onDrilled: (CarEntry) -> Unit,
    onPlayStation: (RadioStation) -> Unit
) {
    // Held in a local val so the click lambda can smart-cast it to non-null.
    val station = entry.station
    Column(
        modifier = Modifier
            .width(136.dp)
            .testTag("browse_card_${entry.id}")
            .clickable {
                // Browsable is checked first, so an entry that is browsable and also has a station
                // drills rather than plays. An entry with neither does nothing on tap.
                when {
                    entry.browsable -> onDrilled(entry)
                    station != null -> onPlayStation(station)
                }
            }
    ) {
        // Entries without a station get a RadioStation built only from the entry's id and title,
        // so folders can still be passed to the artwork component. All other fields take the
        // constructor defaults.
        StationArtwork(
            station = station ?: RadioStation(id = entry.id, name = entry.title),
            size = 136.dp,
            cornerRadius = 16.dp
        )
        Spacer(Modifier.height(6.dp))
        // Browsable entries get the bright gold title, which marks folders apart from playable
        // station cards.
        Text(
            entry.title,
            color = if (entry.browsable) ValhallaGoldBright else ValhallaInk,
            style = MaterialTheme.typography.titleSmall,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        Text(
            entry.subtitle,
            color = ValhallaMuted,
            style = MaterialTheme.typography.bodySmall,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}
