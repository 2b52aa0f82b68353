/*
 * Builds the Tune tab as one scrolling lazy list: a header with the catalog counts, the search
 * field, the quick filter chips, the quick-pick collection cards, the country, genre and sort
 * pickers with the hide-unverified switch and the clear-all action, the "tune" sponsored card, the
 * guest-limit prompt, the catalog error with retry, the station rows or the empty state, and the
 * load-more button. Chips, cards, rows and picker rows are drawn by TuneFilterItem,
 * TuneCollectionItem, TuneStationItem and PickerSheetListItem. The only state the screen owns is
 * which picker sheet is open; everything else comes from RadioMainUiState and goes back out
 * through the callbacks.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AssistChip
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.R
import com.example.data.ads.HouseAd
import com.example.data.model.CountryFacet
import com.example.data.model.GenreFacet
import com.example.data.model.QuickFilter
import com.example.data.model.QuickPickCollection
import com.example.data.model.RadioStation
import com.example.data.model.StationSort
import com.example.ui.components.SponsoredCard
import com.example.ui.components.ValhallaBrandMark
import com.example.ui.theme.ValhallaCoral
import com.example.ui.theme.ValhallaGold
import com.example.ui.theme.ValhallaGoldBright
import com.example.ui.theme.ValhallaInk
import com.example.ui.theme.ValhallaLine
import com.example.ui.theme.ValhallaMuted
import com.example.ui.theme.ValhallaPanel
import com.example.viewmodel.RadioMainUiState

/**
 * Catalog search and browsing. Tapping a station row plays it; the heart toggles its like.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TuneScreen(
    uiState: RadioMainUiState,
    onSearchQueryChange: (String) -> Unit,
    onSubmitSearch: () -> Unit,
    onSelectQuickFilter: (QuickFilter) -> Unit,
    onSelectCollection: (QuickPickCollection?) -> Unit,
    onSelectCountry: (CountryFacet?) -> Unit,
    onSelectGenre: (GenreFacet?) -> Unit,
    onSelectSort: (StationSort) -> Unit,
    onToggleHideUnverified: (Boolean) -> Unit,
    onClearAllFilters: () -> Unit,
    onPlayStation: (RadioStation) -> Unit,
    onToggleLike: (RadioStation) -> Unit,
    onLoadMore: () -> Unit,
    onRetry: () -> Unit,
    sponsoredAd: HouseAd?,
    onDismissAd: (String) -> Unit,
    onOpenSignIn: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Which picker sheet is open, or null for none.
    var openPicker by remember { mutableStateOf<TunePickerSheet?>(null) }
    val likedIds = uiState.likedIds
    // These are all QuickFilter entries in declaration order, so the chips follow the enum's
    // order. A new entry also needs a branch in TuneFilterLabel's exhaustive when.
    val filters = QuickFilter.entries
    val collections = uiState.collections
    // Under the LIKED filter this is the liked list matched against the query, else the loaded
    // catalog page(s).
    val stations = uiState.displayedStations

    // Every section is one item with a fixed string key, and optional sections are added
    // conditionally. The order of the blocks below is therefore the order on screen.
    LazyColumn(
        modifier = modifier
            .fillMaxSize()
            .testTag("tune_screen_list"),
        contentPadding = PaddingValues(top = 14.dp, bottom = 120.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item(key = "tune_header") {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                ValhallaBrandMark(size = 34.dp)
                Spacer(Modifier.width(12.dp))
                Column {
                    Text(
                        text = stringResource(R.string.ready_when_you_are),
                        color = ValhallaInk,
                        style = MaterialTheme.typography.headlineSmall,
                    )
                    // %,d groups digits by the default locale. For example, 12345 and 678 read as
                    // "12,345 stations · 678 verified live" in an English locale.
                    Text(
                        text = "%,d stations · %,d verified live".format(uiState.totalCatalogCount, uiState.liveStationCount),
                        color = ValhallaMuted,
                        style = MaterialTheme.typography.bodySmall,
                        modifier = Modifier.testTag("tune_catalog_counts"),
                    )
                }
            }
        }

        // Typing reports every change (the view model debounces); the keyboard's search action
        // and the search icon submit at once.
        item(key = "tune_search") {
            // The field is controlled: the text shown is uiState.searchQuery, so a keystroke
            // appears only after the caller writes it back into state.
            OutlinedTextField(
                value = uiState.searchQuery,
                onValueChange = onSearchQueryChange,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp)
                    .testTag("tune_search_field"),
                placeholder = { Text(stringResource(R.string.search_placeholder)) },
                leadingIcon = {
                    IconButton(onClick = onSubmitSearch, modifier = Modifier.testTag("tune_search_button")) {
                        // The leading search icon is itself a button, and tapping it submits just
                        // as the keyboard's search action does.
                        Icon(Icons.Filled.Search, contentDescription = stringResource(R.string.cd_search))
                    }
                },
                trailingIcon = if (uiState.searchQuery.isNotEmpty()) {
                    {
                        // Clearing sends an empty string through onSearchQueryChange, the same
                        // path as typing, so no submit is made. With the query empty, the trailing
                        // icon becomes null and this button disappears.
                        IconButton(onClick = { onSearchQueryChange("") }, modifier = Modifier.testTag("tune_clear_search")) {
                            Icon(Icons.Filled.Close, contentDescription = stringResource(R.string.cd_clear_search))
                        }
                    }
                } else {
                    null
                },
                singleLine = true,
                shape = RoundedCornerShape(16.dp),
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(onSearch = { onSubmitSearch() }),
            )
        }

        item(key = "tune_filters") {
            LazyRow(
                contentPadding = PaddingValues(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Chip keys come from TuneFilterKey given each filter's name. Each chip's content
                // is what TuneFilterItem returns, called with this item scope and the index.
                items(filters.size, key = TuneFilterKey({ it.name }, filters)) { index ->
                    TuneFilterItem(filters, uiState, onSelectQuickFilter)(this, index)
                }
            }
        }

        item(key = "tune_collections") {
            LazyRow(
                contentPadding = PaddingValues(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Collection cards are keyed by collection id through TuneCollectionKey. If two
                // collections shared an id, the LazyRow would throw on the repeated key.
                items(collections.size, key = TuneCollectionKey({ it.id }, collections)) { index ->
                    TuneCollectionItem(collections, uiState, onSelectCollection)(this, index)
                }
            }
        }

        // Pickers, hide unverified and clear all filters.
        item(key = "tune_refine") {
            Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Tapping a chip only sets openPicker, and the sheet is drawn after the
                    // LazyColumn. The label falls back to "Country" while nothing is selected.
                    AssistChip(
                        onClick = { openPicker = TunePickerSheet.COUNTRY },
                        label = { Text(uiState.selectedCountry?.name ?: "Country") },
                        modifier = Modifier.testTag("picker_country"),
                    )
                    AssistChip(
                        onClick = { openPicker = TunePickerSheet.GENRE },
                        label = { Text(uiState.selectedGenre?.name ?: "Genre") },
                        modifier = Modifier.testTag("picker_genre"),
                    )
                    // The sort chip always shows a label because sort is never null. Its text is
                    // the same StationSort label used in the sort sheet.
                    AssistChip(
                        onClick = { openPicker = TunePickerSheet.SORT },
                        label = { Text(uiState.sort.label) },
                        modifier = Modifier.testTag("picker_sort"),
                    )
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = "Hide unverified",
                        color = ValhallaInk,
                        style = MaterialTheme.typography.bodyMedium,
                        modifier = Modifier.weight(1f),
                    )
                    // The switch is controlled: it flips only once the caller stores the new
                    // hideUnverified value it was handed.
                    Switch(
                        checked = uiState.hideUnverified,
                        onCheckedChange = onToggleHideUnverified,
                        modifier = Modifier.testTag("hide_unverified_switch"),
                    )
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The total uses the same grouping as the header; for example, 1500 reads as
                    // "1,500 matching".
                    Text(
                        text = "%,d matching".format(uiState.matchingTotal),
                        color = ValhallaMuted,
                        style = MaterialTheme.typography.labelMedium,
                        modifier = Modifier.weight(1f).testTag("tune_matching_total"),
                    )
                    // Offered only while a refinement is active.
                    if (uiState.activeFilterCount > 0 || uiState.searchQuery.isNotEmpty() || uiState.sort != StationSort.TOP) {
                        // Sort counts on its own: with no filters and an empty query, any sort
                        // other than TOP still shows this button.
                        TextButton(onClick = onClearAllFilters, modifier = Modifier.testTag("clear_filters_button")) {
                            Text(stringResource(R.string.clear_filters), color = ValhallaGold)
                        }
                    }
                }
            }
        }

        sponsoredAd?.let { ad ->
            item(key = "tune_sponsored") {
                // Dismissing passes only the ad's id. The card stays until the caller sets
                // sponsoredAd to null.
                SponsoredCard(
                    ad = ad,
                    onDismiss = { onDismissAd(ad.id) },
                    modifier = Modifier.padding(horizontal = 16.dp),
                )
            }
        }

        // A guest over the search limit keeps the list it has and is asked to sign in.
        if (uiState.guestLimitReached) {
            item(key = "tune_guest_limit") {
                // The card's tag also names its button, "tune_sign_in_prompt_action", which tests
                // can target.
                TuneMessageCard(
                    title = "Guest search limit reached",
                    body = "Sign in to keep searching the whole catalog.",
                    action = "Sign in",
                    onAction = onOpenSignIn,
                    tag = "tune_sign_in_prompt",
                )
            }
        }

        uiState.catalogError?.let { error ->
            item(key = "tune_error") {
                // The error text becomes the title and body is null, which TuneMessageCard draws
                // in coral. This card shows even when stations from earlier loads are still listed
                // below it.
                TuneMessageCard(
                    title = error,
                    body = null,
                    action = stringResource(R.string.retry),
                    onAction = onRetry,
                    tag = "tune_error",
                )
            }
        }

        // With nothing to list, this single item shows a spinner while the catalog loads and the
        // empty message when no error is set. It is left blank when an error is set, because the
        // error card above already covers that case.
        if (stations.isEmpty()) {
            item(key = "tune_empty") {
                if (uiState.isLoadingCatalog) {
                    Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator(color = ValhallaGold)
                    }
                } else if (uiState.catalogError == null) {
                    // action is null, so the card draws no button and the empty onAction is never
                    // called.
                    TuneMessageCard(
                        title = stringResource(R.string.nothing_on_frequency),
                        body = stringResource(R.string.empty_search_tip),
                        action = null,
                        onAction = {},
                        tag = "tune_empty",
                    )
                }
            }
        }

        // Rows are keyed "station_" plus the station id. An id appearing twice in
        // displayedStations makes the LazyColumn throw on the repeated key.
        items(stations.size, key = { index -> "station_" + stations[index].id }) { index ->
            TuneStationItem(stations, uiState, likedIds, onPlayStation, onToggleLike)(this, index)
        }

        // The view model loads no more under LIKED, so the button is not offered there.
        if (uiState.hasMore && uiState.quickFilter != QuickFilter.LIKED) {
            item(key = "tune_load_more") {
                Box(Modifier.fillMaxWidth().padding(horizontal = 16.dp), contentAlignment = Alignment.Center) {
                    // While a page loads, a spinner replaces the button, so it cannot be tapped
                    // again until isLoadingMore clears.
                    if (uiState.isLoadingMore) {
                        CircularProgressIndicator(color = ValhallaGold, modifier = Modifier.size(28.dp))
                    } else {
                        OutlinedButton(onClick = onLoadMore, modifier = Modifier.testTag("load_more_button")) {
                            Text(stringResource(R.string.show_more_stations), color = ValhallaGold)
                        }
                    }
                }
            }
        }
    }

    // Each sheet lists (label, value) pairs; the first choice of country and genre clears it.
    openPicker?.let { picker ->
        val options: List<Pair<String, Any?>> = when (picker) {
            // Each country row reads name · count; for example, a facet named Chile with count 120
            // reads "Chile · 120". The leading null entry is the "All countries" choice.
            TunePickerSheet.COUNTRY -> listOf<Pair<String, Any?>>("All countries" to null) +
                uiState.countryFacets.map { "${it.name} · ${it.count}" to it }
            TunePickerSheet.GENRE -> listOf<Pair<String, Any?>>("All genres" to null) +
                uiState.genreFacets.map { "${it.name} · ${it.count}" to it }
            // Sort has no "all" row, since a sort is always chosen. Every StationSort entry is
            // listed in declaration order.
            TunePickerSheet.SORT -> StationSort.entries.map { it.label to it }
        }
        // The current choice is matched by == against each option's value. When no country or
        // genre is selected it is null, which marks the "All …" row.
        val selected: Any? = when (picker) {
            TunePickerSheet.COUNTRY -> uiState.selectedCountry
            TunePickerSheet.GENRE -> uiState.selectedGenre
            TunePickerSheet.SORT -> uiState.sort
        }
        // Dismissing by swipe or by a tap outside only clears openPicker, so no select callback
        // fires and the current choice stays.
        ModalBottomSheet(onDismissRequest = { openPicker = null }) {
            LazyColumn(
                modifier = Modifier.fillMaxWidth().testTag("picker_sheet_list"),
                contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 24.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The sheet is closed before the callback runs. The casts hold because each
                // picker's options are built only from its own facets, null, or StationSort
                // entries.
                val row = PickerSheetListItem(options, { it == selected }) { value ->
                    openPicker = null
                    when (picker) {
                        TunePickerSheet.COUNTRY -> onSelectCountry(value as CountryFacet?)
                        TunePickerSheet.GENRE -> onSelectGenre(value as GenreFacet?)
                        TunePickerSheet.SORT -> onSelectSort(value as StationSort)
                    }
                }
                // Rows have no keys and are placed by position, since options are rebuilt from
                // uiState on each composition.
                items(options.size) { index -> row(this, index) }
            }
        }
    }
}

/** A panel card with a title, an optional body and an optional action button. */
@Composable
private fun TuneMessageCard(title: String, body: String?, action: String?, onAction: () -> Unit, tag: String) {
    Surface(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp).testTag(tag),
        shape = RoundedCornerShape(18.dp),
        color = ValhallaPanel,
        border = BorderStroke(1.dp, ValhallaLine),
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            // A null body marks an error by turning the title coral; on this screen, only the
            // catalog error card passes no body.
            Text(title, color = if (body == null) ValhallaCoral else ValhallaInk, style = MaterialTheme.typography.titleMedium)
            body?.let {
                Spacer(Modifier.height(4.dp))
                Text(it, color = ValhallaMuted, style = MaterialTheme.typography.bodySmall)
            }
            action?.let {
                Spacer(Modifier.height(8.dp))
                // The button's tag is the card's tag plus "_action", for example
                // "tune_error_action".
                OutlinedButton(onClick = onAction, modifier = Modifier.testTag(tag + "_action")) {
                    Text(it, color = ValhallaGold)
                }
            }
        }
    }
}

/**
 * A quick filter chip's label: the filter's name, with the liked count on Liked and the verified
 * live count on Verified live.
 */
@Composable
internal fun TuneFilterLabel(filter: QuickFilter, uiState: RadioMainUiState) {
    // The when is exhaustive with no else branch, so a new QuickFilter entry will not compile
    // until it is given a count or null here.
    val count = when (filter) {
        // This counts the whole liked list, not the query-matched displayedStations, so with 5
        // liked stations the chip shows the label followed by · 5 whatever is typed.
        QuickFilter.LIKED -> uiState.likedStations.size
        // This is the same number the header shows as verified live.
        QuickFilter.LIVE -> uiState.liveStationCount
        QuickFilter.ALL, QuickFilter.HIFI -> null
    }
    // A null count, as for ALL and HIFI, leaves the plain label without a separator.
    Text(
        text = if (count != null) "${filter.label} · %,d".format(count) else filter.label,
        style = MaterialTheme.typography.labelLarge,
    )
}

/** The inside of a quick-pick collection card: the accent gradient, kicker, title and note. */
@Composable
internal fun TuneCollectionContent(collection: QuickPickCollection, selected: Boolean) {
    // The column fills whatever size its card gives it. The gradient follows
    // Brush.linearGradient's default direction from top-left to bottom-right, starting at the
    // start accent with 0.34 alpha and ending at the end accent with 0.16 alpha.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.linearGradient(
                    listOf(collection.accentStart.copy(alpha = 0.34f), collection.accentEnd.copy(alpha = 0.16f)),
                ),
            )
            .padding(14.dp),
    ) {
        // The kicker is shown in upper case on a single line, and longer text is clipped without
        // an ellipsis. Its gold colour is the only sign of selection drawn here.
        Text(
            text = collection.kicker.uppercase(),
            color = if (selected) ValhallaGoldBright else ValhallaMuted,
            style = MaterialTheme.typography.labelSmall,
            maxLines = 1,
        )
        Spacer(Modifier.height(4.dp))
        Text(
            text = collection.title,
            color = ValhallaInk,
            style = MaterialTheme.typography.titleMedium,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        Spacer(Modifier.height(2.dp))
        // Unlike the single-line title, the note may wrap to two lines before it is cut with an
        // ellipsis.
        Text(
            text = collection.note,
            color = ValhallaMuted,
            style = MaterialTheme.typography.bodySmall,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
