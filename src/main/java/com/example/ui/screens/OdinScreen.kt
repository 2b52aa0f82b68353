/*
 * Renders a search screen for open recordings as one scrolling list, built entirely from a
 * RadioMainUiState snapshot and a set of callbacks. The screen keeps no state of its own: typing,
 * searching, queueing and playback all go out through the callbacks, and the screen redraws when a
 * new uiState arrives. The list always holds the header, the search row and the topic chips. The
 * queue card appears only while the queue has entries, and exactly one state section follows,
 * chosen by odinState. OdinTrackRow, ArchiveRecordingCard and OdinMessageCard draw the individual
 * entries of those sections.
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
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddCircleOutline
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.LibraryMusic
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.QueueMusic
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.RemoveCircle
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.R
import com.example.data.model.ArchiveRecording
import com.example.data.model.OdinTrack
import com.example.data.model.RadioStation
import com.example.ui.components.LiveSignalBars
import com.example.ui.components.StationArtwork
import com.example.ui.theme.ValhallaGold
import com.example.ui.theme.ValhallaGoldBright
import com.example.ui.theme.ValhallaGoldDark
import com.example.ui.theme.ValhallaGoldOnPrimary
import com.example.ui.theme.ValhallaIce
import com.example.ui.theme.ValhallaIceContainer
import com.example.ui.theme.ValhallaInk
import com.example.ui.theme.ValhallaLine
import com.example.ui.theme.ValhallaLineStrong
import com.example.ui.theme.ValhallaMuted
import com.example.ui.theme.ValhallaCoral
import com.example.ui.theme.ValhallaPanel
import com.example.ui.theme.ValhallaPanelElevated
import com.example.viewmodel.OdinSearchState
import com.example.viewmodel.RadioMainUiState

/**
 * Each topic becomes a chip that searches for that word directly. A chip shows as selected when
 * the trimmed query equals the topic, ignoring case, so a typed " Jazz" highlights "jazz".
 */
private val OdinSuggestedTopics =
    listOf("ambient", "jazz", "classical", "folk", "electronic", "piano", "lofi")

/**
 * Builds the list in a fixed order: header, search row, topics, the optional queue card, then one
 * state section. Every item has a constant key, or a key taken from its data, so the LazyColumn
 * can keep each item's position and state across recompositions when sections appear or disappear.
 */
@Composable
fun OdinScreen(
    uiState: RadioMainUiState,
    onQueryChange: (String) -> Unit,
    onSearch: (String?) -> Unit,
    onPlayTrack: (OdinTrack) -> Unit,
    onAddToQueue: (OdinTrack) -> Unit,
    onPlayQueuedTrack: (RadioStation) -> Unit,
    onRemoveFromQueue: (String) -> Unit,
    onClearQueue: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // This is null when no software keyboard controller is available, so every hide() call goes
    // through ?. and is skipped in that case.
    val keyboard = LocalSoftwareKeyboardController.current
    // The trimmed query drives the button's enabled state, chip selection and the EMPTY title, so
    // a query of only spaces counts as empty. For "   " the button is disabled and the EMPTY card
    // falls back to its generic title.
    val trimmed = uiState.odinQuery.trim()

    // The 120 dp bottom padding lets the last item scroll well clear of the bottom edge. The 10 dp
    // spacing applies between every pair of items, section headings included.
    LazyColumn(
        modifier = modifier.fillMaxSize().testTag("odin_screen_list"),
        contentPadding = PaddingValues(top = 14.dp, bottom = 120.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Header
        item(key = "odin_header") { OdinHeader() }

        // Search field + button
        item(key = "odin_search_field") {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The field shows uiState.odinQuery and sends every edit to onQueryChange, so it
                // displays only what the state holder stores back. The keyboard's Search action
                // calls onSearch(null) and hides the keyboard without checking the query or the
                // loading state, unlike the button next to it.
                OutlinedTextField(
                    value = uiState.odinQuery,
                    onValueChange = onQueryChange,
                    modifier = Modifier
                        .weight(1f)
                        .testTag("odin_search_input")
                        .semantics { contentDescription = "Search open recordings on the web" },
                    placeholder = { Text("Search open recordings", color = ValhallaMuted) },
                    leadingIcon = {
                        Icon(
                            imageVector = Icons.Filled.Search,
                            contentDescription = null,
                            tint = ValhallaGold,
                        )
                    },
                    trailingIcon = {
                        if (uiState.odinQuery.isNotEmpty()) {
                            // Clearing sends an empty string through onQueryChange and starts no
                            // search. The icon is shown for any untrimmed non-empty text, so it
                            // also appears when the field holds only spaces.
                            IconButton(onClick = { onQueryChange("") }) {
                                Icon(
                                    imageVector = Icons.Filled.Clear,
                                    contentDescription = "Clear search",
                                    tint = ValhallaMuted,
                                )
                            }
                        }
                    },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                    keyboardActions = KeyboardActions(onSearch = { onSearch(null); keyboard?.hide() }),
                    shape = RoundedCornerShape(16.dp),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = ValhallaInk,
                        unfocusedTextColor = ValhallaInk,
                        focusedContainerColor = ValhallaPanelElevated,
                        unfocusedContainerColor = ValhallaPanel,
                        cursorColor = ValhallaGold,
                        focusedBorderColor = ValhallaGold,
                        unfocusedBorderColor = ValhallaLineStrong,
                    ),
                )
                Spacer(modifier = Modifier.width(8.dp))
                // Passes null rather than a topic, so the onSearch handler decides what text to
                // use. The button is enabled only when the trimmed query is non-empty and no
                // search is LOADING: "jazz " enables it, while "   " or a running search disables
                // it.
                Button(
                    onClick = { onSearch(null); keyboard?.hide() },
                    modifier = Modifier.height(52.dp).testTag("odin_search_button"),
                    enabled = trimmed.isNotEmpty() && uiState.odinState != OdinSearchState.LOADING,
                    shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = ValhallaGold,
                        contentColor = ValhallaGoldOnPrimary,
                        disabledContainerColor = ValhallaPanelElevated,
                        disabledContentColor = ValhallaMuted,
                    ),
                ) {
                    Text("Search", style = MaterialTheme.typography.titleMedium)
                }
            }
        }

        // Topic chips
        item(key = "odin_topics") {
            // A horizontal lazy row inside a single item of the vertical list, so the chips scroll
            // sideways on their own without scrolling the page.
            LazyRow(
                contentPadding = PaddingValues(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Tapping a chip passes the topic straight to onSearch and does not call
                // onQueryChange, so the text field keeps whatever it held unless the handler
                // updates odinQuery.
                items(OdinSuggestedTopics) { topic ->
                    TopicChip(
                        label = topic,
                        selected = trimmed.equals(topic, ignoreCase = true),
                        onClick = { onSearch(topic) },
                        modifier = Modifier
                            .sizeIn(minWidth = 64.dp, minHeight = 40.dp)
                            .semantics { contentDescription = "Search topic: $topic" },
                    )
                }
            }
        }

        // Odin queue
        if (uiState.odinQueue.isNotEmpty()) {
            // The card is added only while the queue is non-empty. When the last entry is removed,
            // its key leaves the list and the card disappears.
            item(key = "odin_queue_card") {
                Surface(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                    shape = RoundedCornerShape(18.dp),
                    color = ValhallaPanel,
                    border = BorderStroke(1.dp, ValhallaGold.copy(alpha = 0.35f)),
                ) {
                    Column(modifier = Modifier.padding(14.dp)) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                Icon(
                                    imageVector = Icons.Filled.QueueMusic,
                                    contentDescription = null,
                                    tint = ValhallaGold,
                                    modifier = Modifier.size(20.dp),
                                )
                                // The count is the full queue size, while at most six rows are
                                // listed below it. With nine queued tracks the title reads "Odin
                                // queue (9)" and six rows show.
                                Text(
                                    text = "Odin queue (${uiState.odinQueue.size})",
                                    color = ValhallaInk,
                                    style = MaterialTheme.typography.titleMedium,
                                )
                            }
                            // Clearing is left entirely to onClearQueue. The card goes away only
                            // once the new uiState has an empty queue.
                            TextButton(onClick = onClearQueue, modifier = Modifier.testTag("odin_queue_clear_button")) {
                                Text("Clear all", color = ValhallaGold)
                            }
                        }
                        Spacer(modifier = Modifier.height(6.dp))
                        // These rows are drawn with a plain forEach inside one lazy item, so all
                        // six are composed together and scroll as one block. Only the first six
                        // queue entries are shown.
                        uiState.odinQueue.take(6).forEach { item ->
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .heightIn(min = 48.dp)
                                    .clickable { onPlayQueuedTrack(item) }
                                    .padding(vertical = 6.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Icon(
                                    imageVector = Icons.Filled.PlayArrow,
                                    contentDescription = stringResource(id = R.string.cd_play),
                                    tint = ValhallaGold,
                                    modifier = Modifier.size(18.dp),
                                )
                                Spacer(modifier = Modifier.width(8.dp))
                                Column(modifier = Modifier.weight(1f)) {
                                    Text(
                                        item.name,
                                        color = ValhallaInk,
                                        maxLines = 1,
                                        overflow = TextOverflow.Ellipsis,
                                        style = MaterialTheme.typography.bodyMedium,
                                    )
                                    Text(
                                        item.displaySubtitle(),
                                        color = ValhallaMuted,
                                        maxLines = 1,
                                        overflow = TextOverflow.Ellipsis,
                                        style = MaterialTheme.typography.bodySmall,
                                    )
                                }
                                // The item is removed by its id. The 44 dp button is larger than
                                // its 16 dp icon so the tap area stays usable, and its click is
                                // handled apart from the row's play click.
                                IconButton(onClick = { onRemoveFromQueue(item.id) }, modifier = Modifier.size(44.dp)) {
                                    Icon(
                                        imageVector = Icons.Filled.RemoveCircle,
                                        contentDescription = "Remove from queue",
                                        tint = ValhallaMuted,
                                        modifier = Modifier.size(16.dp),
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }

        // State surfaces
        when (uiState.odinState) {
            // Exactly one branch runs for the current odinState, adding its own item or items
            // under distinct keys, so the list swaps one section for another as the state changes.
            OdinSearchState.LOADING -> item(key = "odin_loading") { OdinLoadingCard() }
            OdinSearchState.IDLE -> item(key = "odin_idle") { OdinIdleCard() }
            // The title quotes the trimmed query when there is one. A query of "  kora " gives "No
            // answer for “kora”", while an empty query gives "No recordings found".
            OdinSearchState.EMPTY -> item(key = "odin_empty") {
                OdinMessageCard(
                    title = if (trimmed.isNotEmpty()) "No answer for “$trimmed”" else "No recordings found",
                    subtitle = "Nothing playable came back. Try a broader word, or a style like ambient or jazz.",
                    accent = ValhallaGold,
                )
            }
            // Drawn inline rather than through OdinMessageCard because it adds a retry button and
            // a coral accent, and it shows the state holder's error text when there is one.
            OdinSearchState.NO_ANSWER -> item(key = "odin_no_answer") {
                Surface(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp).testTag("odin_no_answer"),
                    shape = RoundedCornerShape(18.dp),
                    color = ValhallaPanel,
                    border = BorderStroke(1.dp, ValhallaCoral.copy(alpha = 0.45f)),
                ) {
                    Column(
                        modifier = Modifier.fillMaxWidth().padding(24.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Icon(
                            imageVector = Icons.Filled.LibraryMusic,
                            contentDescription = null,
                            tint = ValhallaCoral,
                            modifier = Modifier.size(34.dp),
                        )
                        Spacer(modifier = Modifier.height(10.dp))
                        Text(
                            "Odin did not answer",
                            color = ValhallaInk,
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.titleMedium,
                        )
                        Spacer(modifier = Modifier.height(4.dp))
                        // A null odinError falls back to the fixed connection message. A non-null
                        // one is shown as given, even if it is empty.
                        Text(
                            text = uiState.odinError ?: "Check your connection and try again. The radio keeps playing while you do.",
                            color = ValhallaMuted,
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.bodySmall,
                        )
                        Spacer(modifier = Modifier.height(12.dp))
                        // Retry calls onSearch(null) with no enabled check, so it can start a new
                        // search even when the trimmed query is empty.
                        OutlinedButton(
                            onClick = { onSearch(null) },
                            modifier = Modifier.heightIn(min = 48.dp).testTag("odin_retry_button"),
                            shape = RoundedCornerShape(12.dp),
                            border = BorderStroke(1.dp, ValhallaGold),
                        ) {
                            Icon(Icons.Filled.Refresh, null, tint = ValhallaGold, modifier = Modifier.size(16.dp))
                            Spacer(modifier = Modifier.width(6.dp))
                            Text("Retry", color = ValhallaGold)
                        }
                    }
                }
            }
            // Results can hold two independent sections, tracks and then archive recordings, each
            // added only when its list is non-empty. When both lists are empty in this state,
            // nothing appears below the topics and the queue.
            OdinSearchState.RESULTS -> {
                if (uiState.odinTracks.isNotEmpty()) {
                    item(key = "odin_tracks_heading") { OdinTracksHeading() }
                    // Each row's key is the track id, or its position when the id is empty.
                    itemsIndexed(uiState.odinTracks, key = { index, track -> track.id.ifEmpty { "odin_track_$index" } }) { _, track ->
                        val station = track.toPlayableStation()
                        // A track counts as current when its converted station has the same id as
                        // uiState.playback.currentStation. isPlaying also requires
                        // uiState.playback.isPlaying, so a current but paused track is highlighted
                        // while isPlaying stays false.
                        val isCurrent = uiState.playback.currentStation?.id == station.id
                        OdinTrackRow(
                            track = track,
                            station = station,
                            isCurrent = isCurrent,
                            isPlaying = isCurrent && uiState.playback.isPlaying,
                            onClick = { onAddToQueue(track) },
                            onPlay = { onPlayTrack(track) },
                            modifier = Modifier.padding(horizontal = 16.dp),
                        )
                    }
                }

                if (uiState.archiveRecordings.isNotEmpty()) {
                    item(key = "archive_heading") { ArchiveHeading() }
                    // Archive rows use the same fallback scheme, keyed by id or by position when
                    // the id is empty.
                    itemsIndexed(
                        uiState.archiveRecordings,
                        key = { index, recording -> recording.id.ifEmpty { "archive_$index" } },
                    ) { _, recording ->
                        ArchiveRecordingCard(recording, modifier = Modifier.padding(horizontal = 16.dp))
                    }
                }
            }
        }
    }
}

// ---------------------------------------------------------------------------
// Header, topic chip, state cards and section headings
// ---------------------------------------------------------------------------

@Composable
private fun OdinHeader() {
    // A small gold kicker over the screen title and one line on what Odin searches.
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
        Text("OPEN RECORDINGS", color = ValhallaGoldBright, style = MaterialTheme.typography.labelSmall)
        Text(stringResource(id = R.string.nav_odin), color = ValhallaInk, style = MaterialTheme.typography.headlineLarge)
        Text(
            "Free tracks and archive recordings from the open web.",
            color = ValhallaMuted,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

@Composable
private fun TopicChip(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The same chip colours as the rest of the app: gold when selected, a plain panel otherwise.
    FilterChip(
        selected = selected,
        onClick = onClick,
        label = { Text(text = label, maxLines = 1, overflow = TextOverflow.Ellipsis) },
        modifier = modifier.testTag("odin_topic_$label"),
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

@Composable
private fun OdinIdleCard() {
    // Before the first search: the plain message card with an ice accent.
    OdinMessageCard(
        title = stringResource(id = R.string.odin_search_placeholder),
        subtitle = "Type a word or tap a topic. Tracks can be played or queued; the radio keeps playing meanwhile.",
        accent = ValhallaIce,
    )
}

@Composable
private fun OdinLoadingCard() {
    // Shown while a search is LOADING: a gold spinner over one line of text.
    Surface(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp).testTag("odin_loading"),
        shape = RoundedCornerShape(18.dp),
        color = ValhallaPanel,
        border = BorderStroke(1.dp, ValhallaLine),
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(26.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            CircularProgressIndicator(color = ValhallaGold, strokeWidth = 2.5.dp, modifier = Modifier.size(30.dp))
            Spacer(modifier = Modifier.height(12.dp))
            Text("Asking Odin…", color = ValhallaInk, textAlign = TextAlign.Center, style = MaterialTheme.typography.titleMedium)
        }
    }
}

@Composable
private fun OdinTracksHeading() {
    OdinSectionHeading(icon = Icons.Filled.PlayArrow, title = "Tracks")
}

@Composable
private fun ArchiveHeading() {
    OdinSectionHeading(icon = Icons.Filled.LibraryMusic, title = "Archive recordings")
}

@Composable
private fun OdinSectionHeading(icon: ImageVector, title: String) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp).padding(top = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Icon(icon, null, tint = ValhallaGold, modifier = Modifier.size(18.dp))
        Text(title, color = ValhallaInk, style = MaterialTheme.typography.titleMedium)
    }
}

// ---------------------------------------------------------------------------
// Message card
// ---------------------------------------------------------------------------

@Composable
private fun OdinMessageCard(title: String, subtitle: String, accent: Color) {
    // A centred, non-interactive message panel with a fixed LibraryMusic icon tinted with the
    // given accent at 75% opacity, followed by a title and a subtitle.
    Surface(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
        shape = RoundedCornerShape(18.dp),
        color = ValhallaPanel,
        border = BorderStroke(1.dp, ValhallaLine),
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(26.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Icon(Icons.Filled.LibraryMusic, null, tint = accent.copy(alpha = 0.75f), modifier = Modifier.size(34.dp))
            Spacer(modifier = Modifier.height(10.dp))
            Text(title, color = ValhallaInk, textAlign = TextAlign.Center, style = MaterialTheme.typography.titleMedium)
            Spacer(modifier = Modifier.height(4.dp))
            Text(subtitle, color = ValhallaMuted, textAlign = TextAlign.Center, style = MaterialTheme.typography.bodySmall)
        }
    }
}

// ---------------------------------------------------------------------------
// Odin track item
// ---------------------------------------------------------------------------

@Composable
private fun OdinTrackRow(
    track: OdinTrack,
    station: RadioStation,
    isCurrent: Boolean,
    isPlaying: Boolean,
    onClick: () -> Unit,
    onPlay: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Tapping anywhere on the row calls onClick, which the screen wires to adding the track to the
    // queue. Playback starts only from the separate play surface at the end of the row. The
    // current track gets a raised panel colour and a gold border.
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .testTag("odin_track_${track.id}")
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(16.dp),
        color = if (isCurrent) ValhallaPanelElevated else ValhallaPanel,
        border = BorderStroke(1.dp, if (isCurrent) ValhallaGold.copy(alpha = 0.55f) else ValhallaLine),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().heightIn(min = 68.dp).padding(horizontal = 12.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            StationArtwork(station, 48.dp, cornerRadius = 10.dp, highlighted = isCurrent)
            Spacer(modifier = Modifier.width(12.dp))
            Column(modifier = Modifier.weight(1f)) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // A blank title shows as "Untitled recording". The title takes the free width
                    // of the row, so the signal bars stay visible while long titles are cut with
                    // an ellipsis.
                    Text(
                        text = track.title.ifBlank { "Untitled recording" },
                        color = if (isCurrent) ValhallaGoldBright else ValhallaInk,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.weight(1f),
                        style = MaterialTheme.typography.titleMedium,
                    )
                    // The bars appear only on the current track, and LiveSignalBars receives
                    // isPlaying to tell playing apart from paused.
                    if (isCurrent) LiveSignalBars(isPlaying)
                }
                // A null or non-positive duration produces no label at all. This avoids showing
                // "0:00" for unknown lengths.
                val durSecs = track.duration
                val durationLabel = if (durSecs != null && durSecs > 0) {
                    // The seconds are split into minutes and zero-padded seconds, so 185 becomes
                    // "3:05" and 3600 becomes "60:00", because there is no hour field.
                    val mins = (durSecs / 60).toInt(); val s = (durSecs % 60).toInt()
                    "%d:%02d".format(mins, s)
                } else null
                // Blank artist or source values are dropped along with a missing duration, and the
                // rest are joined with " · ". When all three are absent, the Text is still drawn
                // with an empty string.
                val parts = listOfNotNull(track.artist?.takeIf { it.isNotBlank() }, track.sourceLabel?.takeIf { it.isNotBlank() }, durationLabel)
                Text(
                    text = parts.joinToString(" · "),
                    color = ValhallaMuted,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // Triggers the same onClick as the whole row, giving the add-to-queue action a visible
            // target.
            IconButton(onClick = onClick, modifier = Modifier.size(44.dp)) {
                Icon(Icons.Filled.AddCircleOutline, contentDescription = "Add to queue", tint = ValhallaGold, modifier = Modifier.size(22.dp))
            }
            // This Surface takes its own onClick, so a tap on it is handled here and goes to
            // onPlay rather than to the row's add-to-queue click. It turns solid gold for the
            // current track.
            Surface(
                onClick = onPlay,
                modifier = Modifier.size(44.dp),
                shape = RoundedCornerShape(12.dp),
                color = if (isCurrent) ValhallaGold else ValhallaGoldDark,
            ) {
                Box(contentAlignment = Alignment.Center) {
                    Icon(
                        imageVector = Icons.Filled.PlayArrow,
                        contentDescription = stringResource(id = R.string.cd_play),
                        tint = if (isCurrent) ValhallaGoldOnPrimary else ValhallaGoldBright,
                        modifier = Modifier.size(22.dp),
                    )
                }
            }
        }
    }
}

// ---------------------------------------------------------------------------
// Archive card
// ---------------------------------------------------------------------------

@Composable
private fun ArchiveRecordingCard(recording: ArchiveRecording, modifier: Modifier = Modifier) {
    // Archive recordings are shown for information only: the card has no click handler and no play
    // or queue action.
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        color = ValhallaPanel,
        border = BorderStroke(1.dp, ValhallaLine),
    ) {
        Column(modifier = Modifier.padding(14.dp)) {
            // A blank title falls back to the recording's identifier, and titles may wrap to two
            // lines before the ellipsis.
            Text(
                text = recording.title.ifBlank { recording.identifier },
                color = ValhallaInk,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.titleMedium,
            )
            // Blank creator or year values are dropped. Downloads show only when greater than
            // zero, so 1200 becomes "1200 plays", while 0 or null leaves that part out.
            val parts = listOfNotNull(
                recording.creator?.takeIf { it.isNotBlank() },
                recording.year?.takeIf { it.isNotBlank() },
                recording.downloads?.takeIf { it > 0 }?.let { "$it plays" },
            )
            // The line and its spacer are skipped entirely when no part remains, so a card with
            // only a title has no empty gap.
            if (parts.isNotEmpty()) {
                Spacer(modifier = Modifier.height(3.dp))
                Text(
                    text = parts.joinToString(" · "),
                    color = ValhallaMuted,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // The licence badge appears only when the licence and its label both exist and the
            // label is not blank.
            val licenceLabel = recording.licence?.label?.takeIf { it.isNotBlank() }
            if (licenceLabel != null) {
                Spacer(modifier = Modifier.height(6.dp))
                Surface(shape = RoundedCornerShape(6.dp), color = ValhallaIceContainer) {
                    Text(
                        licenceLabel,
                        modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
                        color = ValhallaIce,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
        }
    }
}
