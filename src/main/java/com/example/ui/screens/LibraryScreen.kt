/*
 * Builds the library screen as one scrolling lazy list. From top to bottom it shows a header,
 * cards for the account, sound settings and the sleep timer, a pair of tabs for liked and recent
 * stations, the chosen station list or an empty-state card, and a closing settings card. All data
 * comes in through RadioMainUiState and plain parameters, and every user action goes back out
 * through the callback lambdas. The only state the screen owns is the selected tab index. That
 * index decides which list is shown, whether the clear-history row appears, and which prefix the
 * station item keys carry. Playing a station passes the whole visible list along with it, so the
 * caller always learns which list the tap came from.
 */
package com.example.ui.screens

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bedtime
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.GraphicEq
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Language
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.R
import com.example.data.model.RadioStation
import com.example.ui.components.StationRowCard
import com.example.ui.theme.ValhallaGold
import com.example.ui.theme.ValhallaGoldBright
import com.example.ui.theme.ValhallaGoldDark
import com.example.ui.theme.ValhallaGoldOnPrimary
import com.example.ui.theme.ValhallaInk
import com.example.ui.theme.ValhallaLine
import com.example.ui.theme.ValhallaLineStrong
import com.example.ui.theme.ValhallaMuted
import com.example.ui.theme.ValhallaPanel
import com.example.ui.theme.ValhallaPanelElevated
import com.example.ui.theme.ValhallaRose
import com.example.ui.theme.ValhallaThemeMode
import com.example.viewmodel.RadioMainUiState

/**
 * Minute values offered as sleep timer chips, where 0 is the Off chip. While a timer runs, the chip
 * for its minutes (uiState.sleepTimerMinutes) is selected, and Off is marked only when no timer
 * runs.
 */
private val SleepTimerOptions = listOf(0, 15, 30, 45, 60)

/**
 * Saved stations (liked) and listening history, together with the account,
 * sound, sleep timer and settings cards.
 */
@Composable
fun LibraryScreen(
    uiState: RadioMainUiState,
    onPlayStation: (RadioStation, List<RadioStation>) -> Unit,
    onToggleLike: (RadioStation) -> Unit,
    onClearHistory: () -> Unit,
    onSetSleepTimer: (Int) -> Unit,
    onToggleHideUnverified: (Boolean) -> Unit,
    isSignedIn: Boolean,
    accountLabel: String,
    onOpenSignIn: () -> Unit,
    onSignOut: () -> Unit,
    showHouseAds: Boolean,
    onToggleShowHouseAds: (Boolean) -> Unit,
    themeMode: ValhallaThemeMode,
    onThemeModeChange: (ValhallaThemeMode) -> Unit,
    audioSummary: String,
    onOpenAudioSettings: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Read once during composition so the web card's click lambda can start an activity with it
    // later, outside composition.
    val context = LocalContext.current
    // 0 shows liked stations and 1 shows recent ones. Because this uses remember rather than
    // rememberSaveable, the choice survives recomposition but returns to 0 when the screen leaves
    // composition or the activity is recreated.
    var selectedTab by remember { mutableIntStateOf(0) }
    // Taken once here and handed unchanged to every StationRow in whichever list is shown.
    val likedIds = uiState.likedIds

    // Cards and stations share one LazyColumn so everything scrolls together. The 120 dp bottom
    // padding leaves empty space under the final card, and spacedBy puts 12 dp between all items.
    LazyColumn(
        modifier = modifier
            .fillMaxSize()
            .testTag("library_screen_list"),
        contentPadding = PaddingValues(
            top = 14.dp,
            bottom = 120.dp
        ),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Every item gets a fixed key. This lets LazyColumn keep item state and positions steady
        // when items above them appear or vanish, such as the clear-history row or the empty card.
        item(key = "library_header") { LibraryHeader() }

        // The account card's texts and button all switch on isSignedIn. accountLabel is shown only
        // in the signed-in branch.
        item(key = "account_card") {
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp)
                    .testTag("library_account_card"),
                shape = RoundedCornerShape(18.dp),
                color = ValhallaPanel,
                border = BorderStroke(1.dp, ValhallaLine)
            ) {
                Row(
                    modifier = Modifier.padding(16.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // weight(1f) gives the text column all spare width, which pushes the account
                    // button to the right edge however long the label is.
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            text = if (isSignedIn) "Signed in" else "Guest listener",
                            style = MaterialTheme.typography.titleMedium,
                            color = ValhallaInk
                        )
                        Spacer(modifier = Modifier.height(2.dp))
                        Text(
                            text = if (isSignedIn) "$accountLabel · search above the guest limit" else "Playback and the starter list always work. Sign in to search more.",
                            style = MaterialTheme.typography.bodySmall,
                            color = ValhallaMuted
                        )
                    }

                    // One button serves both roles. The handler is picked at composition time, so
                    // after each recomposition it calls onSignOut when signed in and onOpenSignIn
                    // otherwise.
                    TextButton(
                        onClick = if (isSignedIn) onSignOut else onOpenSignIn,
                        modifier = Modifier.testTag("library_account_button")
                    ) {
                        Text(
                            text = if (isSignedIn) "Sign out" else "Sign in",
                            color = ValhallaGold
                        )
                    }
                }
            }
        }

        // The whole sound card is clickable through its modifier. The Open text at the end is only
        // a label, not a separate button.
        item(key = "sound_card") {
            // clickable comes after padding in the chain, so the 16 dp side margins outside the
            // card do not react to taps.
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp)
                    .testTag("library_sound_card")
                    .clickable(onClick = onOpenAudioSettings),
                shape = RoundedCornerShape(18.dp),
                color = ValhallaPanel,
                border = BorderStroke(1.dp, ValhallaGold.copy(alpha = 0.32f))
            ) {
                Row(
                    modifier = Modifier.padding(16.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        imageVector = Icons.Filled.GraphicEq,
                        contentDescription = null,
                        modifier = Modifier.size(22.dp),
                        tint = ValhallaGold
                    )
                    Spacer(modifier = Modifier.width(12.dp))
                    // The weighted column takes the space left between the icon and the Open
                    // label, keeping that label at the end of the row.
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            text = "Sound · Indigo engine",
                            style = MaterialTheme.typography.titleMedium,
                            color = ValhallaInk
                        )
                        // audioSummary is placed in front of a fixed sentence. Two lines with an
                        // ellipsis cap the card height when the summary is long.
                        Text(
                            text = "$audioSummary. Tone, equaliser, space, mono and balance.",
                            style = MaterialTheme.typography.bodySmall,
                            color = ValhallaMuted,
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                    Text(
                        text = "Open",
                        style = MaterialTheme.typography.labelLarge,
                        color = ValhallaGoldBright
                    )
                }
            }
        }

        item(key = "sleep_timer_card") {
            // Null means no timer is running. This value drives the border colour and the countdown
            // label, and with uiState.sleepTimerMinutes which chip is selected.
            val remaining = uiState.sleepTimerRemainingSeconds
            // The border switches from ValhallaLine to ValhallaGold while a timer is active,
            // matching the countdown label's colour change.
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp),
                shape = RoundedCornerShape(18.dp),
                color = ValhallaPanel,
                border = BorderStroke(1.dp, if (remaining != null) ValhallaGold else ValhallaLine)
            ) {
                Column(modifier = Modifier.padding(16.dp)) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Icon(
                                imageVector = Icons.Filled.Bedtime,
                                contentDescription = null,
                                modifier = Modifier.size(20.dp),
                                tint = ValhallaGold
                            )
                            Text(
                                text = stringResource(R.string.sleep_timer),
                                style = MaterialTheme.typography.titleMedium,
                                color = ValhallaInk
                            )
                        }
                        Text(
                            text = if (remaining != null) {
                                // Splits seconds into minutes and seconds with zero padding, so
                                // 905 gives 15:05 left. Minutes are not wrapped into hours, so
                                // 3600 gives 60:00 left.
                                String.format("%02d:%02d left", remaining / 60, remaining % 60)
                            } else {
                                "Off"
                            },
                            style = MaterialTheme.typography.labelMedium,
                            color = if (remaining != null) ValhallaGoldBright else ValhallaMuted
                        )
                    }
                    Spacer(modifier = Modifier.height(10.dp))
                    // The chips sit in a LazyRow, so on narrow screens they scroll sideways
                    // instead of wrapping.
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Iterates by index over the constant list, so the chip order is always
                        // Off, 15, 30, 45, 60.
                        items(SleepTimerOptions.size) { index ->
                            val minutes = SleepTimerOptions[index]
                            // onSetSleepTimer receives the chip's minute value, including 0 for
                            // Off. The selected state is not stored here: it follows the running
                            // timer's uiState.sleepTimerMinutes once the caller updates it.
                            FilterChip(
                                selected = if (remaining == null) minutes == 0 else minutes == uiState.sleepTimerMinutes,
                                onClick = { onSetSleepTimer(minutes) },
                                label = {
                                    Text(if (minutes == 0) "Off" else "$minutes min")
                                }
                            )
                        }
                    }
                }
            }
        }

        // Two custom Surfaces act as tabs. Both take weight(1f), so they split the row width
        // equally, and each tab's colours and border depend on whether selectedTab matches its
        // index.
        item(key = "library_tabs") {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Setting selectedTab to 0 recomposes the list body below, which reads the same
                // state to choose the list and the empty text.
                Surface(
                    modifier = Modifier
                        .weight(1f)
                        .height(48.dp)
                        .testTag("library_tab_liked")
                        .clickable { selectedTab = 0 },
                    shape = RoundedCornerShape(14.dp),
                    color = if (selectedTab == 0) ValhallaGoldDark else ValhallaPanel,
                    border = BorderStroke(
                        1.dp,
                        if (selectedTab == 0) ValhallaGold else ValhallaLine
                    )
                ) {
                    Row(
                        modifier = Modifier.fillMaxSize(),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(
                            imageVector = Icons.Filled.Favorite,
                            contentDescription = null,
                            modifier = Modifier.size(18.dp),
                            tint = ValhallaRose
                        )
                        Spacer(modifier = Modifier.width(6.dp))
                        // The count comes from the full liked list, so it stays visible and
                        // current even while the Recent tab is selected.
                        Text(
                            text = "Liked (${uiState.likedStations.size})",
                            style = MaterialTheme.typography.labelLarge,
                            color = if (selectedTab == 0) ValhallaGoldBright else ValhallaInk
                        )
                    }
                }

                // Mirrors the liked tab but sets index 1. Its icon keeps ValhallaGold in both
                // states, while only the label colour changes with selection.
                Surface(
                    modifier = Modifier
                        .weight(1f)
                        .height(48.dp)
                        .testTag("library_tab_history")
                        .clickable { selectedTab = 1 },
                    shape = RoundedCornerShape(14.dp),
                    color = if (selectedTab == 1) ValhallaGoldDark else ValhallaPanel,
                    border = BorderStroke(
                        1.dp,
                        if (selectedTab == 1) ValhallaGold else ValhallaLine
                    )
                ) {
                    Row(
                        modifier = Modifier.fillMaxSize(),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(
                            imageVector = Icons.Filled.History,
                            contentDescription = null,
                            modifier = Modifier.size(18.dp),
                            tint = ValhallaGold
                        )
                        Spacer(modifier = Modifier.width(6.dp))
                        // Counts every entry in uiState.recentStations, independent of which tab
                        // is active.
                        Text(
                            text = "Recent (${uiState.recentStations.size})",
                            style = MaterialTheme.typography.labelLarge,
                            color = if (selectedTab == 1) ValhallaGoldBright else ValhallaInk
                        )
                    }
                }
            }
        }

        // Chosen inside the LazyColumn content lambda. Switching tabs rebuilds the set of items
        // from here down, while the cards above keep their keys and state.
        val list = if (selectedTab == 0) uiState.likedStations else uiState.recentStations

        // The clear action exists only on the recent tab and only when that tab has entries. The
        // liked list has no bulk clear here.
        if (selectedTab == 1 && uiState.recentStations.isNotEmpty()) {
            item(key = "clear_history_row") {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top
                ) {
                    TextButton(
                        onClick = onClearHistory,
                        modifier = Modifier.testTag("clear_history_button")
                    ) {
                        Text(
                            text = stringResource(R.string.action_clear),
                            color = ValhallaGold
                        )
                    }
                }
            }
        }

        // An empty list shows one explanatory card in place of station rows. Both its title and
        // tip are picked from string resources by the same selectedTab check.
        if (list.isEmpty()) {
            item(key = "library_empty") {
                Surface(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp),
                    shape = RoundedCornerShape(18.dp),
                    color = ValhallaPanel,
                    border = BorderStroke(1.dp, ValhallaLine)
                ) {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(28.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(
                            text = if (selectedTab == 0) {
                                stringResource(R.string.liked_empty_title)
                            } else {
                                stringResource(R.string.history_empty_title)
                            },
                            style = MaterialTheme.typography.headlineMedium,
                            color = ValhallaInk
                        )
                        Spacer(modifier = Modifier.height(6.dp))
                        Text(
                            text = if (selectedTab == 0) {
                                stringResource(R.string.liked_empty_tip)
                            } else {
                                stringResource(R.string.history_empty_tip)
                            },
                            style = MaterialTheme.typography.bodyMedium,
                            color = ValhallaMuted
                        )
                    }
                }
            }
        } else {
            // Keys combine the tab index with the station id, so id 42 becomes "0_42" on the liked
            // tab and "1_42" on the recent tab. Rows are then never matched across tabs, and the
            // digit prefix keeps them clear of the fixed card keys. Within one list each id must
            // appear only once, because LazyColumn does not accept duplicate keys.
            items(
                count = list.size,
                key = { index -> "${selectedTab}_${list[index].id}" }
            ) { index ->
                StationRow(
                    station = list[index],
                    index = index,
                    uiState = uiState,
                    likedIds = likedIds,
                    onPlayStation = { station, _ ->
                        onPlayStation(station, list)
                    },
                    onToggleLike = onToggleLike
                )
            }
        }

        // The settings card always closes the list, whichever tab is selected and whether or not
        // its list is empty.
        item(key = "settings_and_about") {
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 4.dp),
                shape = RoundedCornerShape(18.dp),
                color = ValhallaPanel,
                border = BorderStroke(1.dp, ValhallaLine)
            ) {
                Column(modifier = Modifier.padding(16.dp)) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The weighted text column pushes the switch to the row's end and lets the
                        // description wrap beside it.
                        Column(modifier = Modifier.weight(1f)) {
                            Text(
                                text = "Hide unverified stations",
                                style = MaterialTheme.typography.titleMedium,
                                color = ValhallaInk
                            )
                            Text(
                                text = "Show only recently checked live streams in Tune.",
                                style = MaterialTheme.typography.bodySmall,
                                color = ValhallaMuted
                            )
                        }
                        // The switch is controlled: it shows uiState.hideUnverified and only
                        // reports the requested value. It visibly flips only after the caller
                        // updates uiState.
                        Switch(
                            checked = uiState.hideUnverified,
                            onCheckedChange = onToggleHideUnverified,
                            colors = SwitchDefaults.colors(
                                checkedThumbColor = ValhallaGoldOnPrimary,
                                checkedTrackColor = ValhallaGold
                            )
                        )
                    }

                    Spacer(modifier = Modifier.height(14.dp))
                    Text(
                        text = "Theme",
                        style = MaterialTheme.typography.titleMedium,
                        color = ValhallaInk
                    )
                    Text(
                        text = "Follow the phone, or choose dark or light. Your choice is remembered.",
                        style = MaterialTheme.typography.bodySmall,
                        color = ValhallaMuted
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // One chip is created per ValhallaThemeMode entry, in declaration order.
                        // Because the label when is an expression over the enum, it must cover
                        // every entry, so adding a mode forces a label to be added here before the
                        // code compiles.
                        ValhallaThemeMode.entries.forEach { option ->
                            val selected = themeMode == option
                            // Each chip takes weight(1f) to share the row equally, with at least
                            // 44 dp height. The test tag uses the lowercased entry name, giving
                            // theme_system, theme_dark and theme_light.
                            FilterChip(
                                selected = selected,
                                onClick = { onThemeModeChange(option) },
                                label = {
                                    Text(
                                        text = when (option) {
                                            ValhallaThemeMode.SYSTEM -> "System"
                                            ValhallaThemeMode.DARK -> "Dark"
                                            ValhallaThemeMode.LIGHT -> "Light"
                                        },
                                        style = MaterialTheme.typography.labelMedium
                                    )
                                },
                                modifier = Modifier
                                    .weight(1f)
                                    .heightIn(min = 44.dp)
                                    .testTag("theme_${option.name.lowercase()}"),
                                colors = FilterChipDefaults.filterChipColors(
                                    containerColor = ValhallaPanelElevated,
                                    labelColor = ValhallaMuted,
                                    selectedContainerColor = ValhallaGoldDark,
                                    selectedLabelColor = ValhallaGoldBright
                                ),
                                border = FilterChipDefaults.filterChipBorder(
                                    enabled = true,
                                    selected = selected,
                                    borderColor = ValhallaLineStrong,
                                    selectedBorderColor = ValhallaGold
                                )
                            )
                        }
                    }
                    Spacer(modifier = Modifier.height(14.dp))

                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Column(modifier = Modifier.weight(1f)) {
                            Text(
                                text = "Sponsored cards",
                                style = MaterialTheme.typography.titleMedium,
                                color = ValhallaInk
                            )
                            Text(
                                text = "Small house ads on Tune and Now Playing. No tracking, no ad SDK.",
                                style = MaterialTheme.typography.bodySmall,
                                color = ValhallaMuted
                            )
                        }
                        // Unlike the other switch, this state comes from the showHouseAds
                        // parameter rather than uiState. The toggle is reported through
                        // onToggleShowHouseAds, and the switch changes only when the caller passes
                        // a new value.
                        Switch(
                            checked = showHouseAds,
                            onCheckedChange = onToggleShowHouseAds,
                            modifier = Modifier.testTag("house_ads_switch"),
                            colors = SwitchDefaults.colors(
                                checkedThumbColor = ValhallaGoldOnPrimary,
                                checkedTrackColor = ValhallaGold
                            )
                        )
                    }

                    Spacer(modifier = Modifier.height(14.dp))

                    // The whole surface is the tap target. It has no ripple-free or disabled
                    // state, so every tap tries to launch the link.
                    Surface(
                        modifier = Modifier
                            .fillMaxWidth()
                            .testTag("open_web_valhalla_button")
                            .clickable {
                                // Starts an ACTION_VIEW intent for a fixed web address using the
                                // context captured at the top, so whichever app handles that link
                                // opens it.
                                context.startActivity(
                                    Intent(Intent.ACTION_VIEW, Uri.parse("https://station.example"))
                                )
                            },
                        shape = RoundedCornerShape(12.dp),
                        color = ValhallaPanelElevated,
                        border = BorderStroke(1.dp, ValhallaLineStrong)
                    ) {
                        Row(
                            modifier = Modifier.padding(
                                horizontal = 16.dp,
                                vertical = 12.dp
                            ),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Icon(
                                imageVector = Icons.Filled.Language,
                                contentDescription = null,
                                tint = ValhallaGold,
                                modifier = Modifier.size(20.dp)
                            )
                            Spacer(modifier = Modifier.width(12.dp))
                            Column {
                                // The title and body of the web card come from string resources,
                                // unlike most labels on this screen, which are written inline.
                                Text(
                                    text = stringResource(R.string.web_valhalla_title),
                                    style = MaterialTheme.typography.titleMedium,
                                    color = ValhallaInk
                                )
                                Text(
                                    text = stringResource(R.string.web_valhalla_body),
                                    style = MaterialTheme.typography.bodySmall,
                                    color = ValhallaMuted
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * The screen's title block: a small gold kicker over the large "Library" title.
 */
@Composable
private fun LibraryHeader() {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
    ) {
        Text(
            text = "LIKED AND RECENT",
            color = ValhallaGoldBright,
            style = MaterialTheme.typography.labelSmall
        )
        Text(
            text = stringResource(R.string.nav_library),
            color = ValhallaInk,
            style = MaterialTheme.typography.headlineLarge
        )
    }
}

/**
 * One station of the chosen list as a StationRowCard. The row is current when its id matches the
 * playing station's id in [uiState]; a play hands the station and its [index] back out.
 */
@Composable
private fun StationRow(
    station: RadioStation,
    index: Int,
    uiState: RadioMainUiState,
    likedIds: Set<String>,
    onPlayStation: (RadioStation, Int) -> Unit,
    onToggleLike: (RadioStation) -> Unit
) {
    val isCurrent = uiState.playback.currentStation?.id == station.id
    StationRowCard(
        station = station,
        isCurrent = isCurrent,
        isPlaying = uiState.playback.isPlaying && isCurrent,
        isLiked = station.id in likedIds,
        onPlayClick = { onPlayStation(station, index) },
        onToggleLike = { onToggleLike(station) },
        modifier = Modifier.padding(horizontal = 16.dp)
    )
}
