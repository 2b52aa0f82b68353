/*
 * Builds the full-screen drive-mode player from one RadioMainUiState snapshot and sends every user
 * action back out through the callback parameters. The screen keeps no state of its own beyond
 * remembered click lambdas, so each change to playback, likes or station lists arrives as a new
 * uiState and a recomposition. A single column stacks four sections: a top bar with the exit
 * button, a now-playing block, large transport and like buttons, and a quick-dial strip built from
 * liked, recent and starter stations. Both the system back gesture and the exit button call
 * onClose, and tapping a quick-dial card passes the tapped station together with the whole strip
 * list to onPlayStation.
 */
package com.example.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.R
import com.example.data.model.RadioStation
import com.example.player.PlaybackStatus
import com.example.ui.components.LiveSignalBars
import com.example.ui.components.StationArtwork
import com.example.ui.components.ValhallaAtmosphereBackground
import com.example.ui.components.ValhallaBrandMark
import com.example.ui.theme.ValhallaGoldBright
import com.example.ui.theme.ValhallaGoldOnPrimary
import com.example.ui.theme.ValhallaInk
import com.example.ui.theme.ValhallaLineStrong
import com.example.ui.theme.ValhallaMuted
import com.example.ui.theme.ValhallaPanel
import com.example.ui.theme.ValhallaPanelElevated
import com.example.ui.theme.ValhallaRose
import com.example.viewmodel.RadioMainUiState

@Composable
fun DriveModeScreen(
    uiState: RadioMainUiState,
    onClose: () -> Unit,
    onTogglePlayPause: () -> Unit,
    onPrevious: () -> Unit,
    onNext: () -> Unit,
    onToggleLike: (RadioStation) -> Unit,
    onPlayStation: (RadioStation, List<RadioStation>) -> Unit,
) {
    // While this screen is composed, the system back press calls onClose instead of the default
    // back handling, so back and the Exit drive button behave the same way.
    BackHandler(onBack = onClose)

    val playback = uiState.playback
    val station = playback.currentStation
    // With no current station this is always false. Likes are matched by id in likedIds rather
    // than by station object, so a different RadioStation instance with the same id still counts
    // as liked.
    val isLiked = station != null && station.id in uiState.likedIds

    // Liked first, then recent, then starter stations; each station once, at most 16
    val driveItems = (uiState.likedStations + uiState.recentStations + uiState.starterStations)
        .distinctBy { it.id }
        .take(16)

    ValhallaAtmosphereBackground {
        // SpaceBetween spreads the four sections over the full height. The status-bar and
        // navigation-bar insets are applied before the 20dp/14dp padding, so that padding sits
        // inside the system bars rather than under them.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .navigationBarsPadding()
                .padding(horizontal = 20.dp, vertical = 14.dp)
                .testTag("drive_mode_screen"),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Top bar — brand + exit
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Brand mark and the two title lines stay grouped on the left, and the outer
                // SpaceBetween row pushes the exit button to the far right.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    ValhallaBrandMark(size = 28.dp)
                    Column(horizontalAlignment = Alignment.Start) {
                        Text(
                            text = "DRIVE MODE",
                            style = MaterialTheme.typography.labelMedium,
                            color = ValhallaGoldBright,
                        )
                        Text(
                            text = "Radio Valhalla",
                            style = MaterialTheme.typography.titleMedium,
                            color = ValhallaInk,
                        )
                    }
                }
                // The exit button has a fixed 52dp height, and its width follows the text plus
                // 18dp of padding on each side. The test tag lets UI tests find it.
                Surface(
                    onClick = onClose,
                    modifier = Modifier
                        .height(52.dp)
                        .testTag("drive_exit_button"),
                    shape = RoundedCornerShape(16.dp),
                    color = ValhallaPanelElevated,
                    border = BorderStroke(1.5.dp, ValhallaLineStrong),
                ) {
                    Box(
                        modifier = Modifier.padding(horizontal = 18.dp),
                        contentAlignment = Alignment.Center,
                    ) { Text("Exit drive") }
                }
            }

            // Now playing
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The artwork gets a null station when nothing is selected, and isPlaying is
                // passed through so it can reflect the playing state.
                StationArtwork(station = station, size = 152.dp, cornerRadius = 28.dp, highlighted = playback.isPlaying)
                Spacer(Modifier.height(22.dp))
                // With no current station the name falls back to the choose_station string
                // resource. Long names wrap to two lines and are then ellipsized.
                Text(
                    text = station?.name ?: stringResource(R.string.choose_station),
                    style = MaterialTheme.typography.displayMedium,
                    color = ValhallaInk,
                    textAlign = TextAlign.Center,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                Spacer(Modifier.height(8.dp))
                // The branches are checked in order, so connection state beats metadata. For
                // example, status BUFFERING with trackTitle "Song A" still shows "Tuning live
                // stream…". A blank or whitespace-only trackTitle falls through to the now-playing
                // label, then to the station subtitle, and finally to the pick-a-station prompt.
                val liveText = when {
                    playback.status == PlaybackStatus.RECONNECTING -> stringResource(R.string.reconnecting_live)
                    playback.status == PlaybackStatus.BUFFERING -> "Tuning live stream…"
                    !playback.trackTitle.isNullOrBlank() -> playback.trackTitle
                    !uiState.nowPlayingLabel.isNullOrBlank() -> uiState.nowPlayingLabel
                    station != null -> station.displaySubtitle()
                    else -> "Pick a station below to start"
                }
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // The signal bars appear only while playing, and the same flag switches the
                    // status text between gold and muted.
                    if (playback.isPlaying) {
                        LiveSignalBars(isPlaying = true)
                    }
                    Text(
                        text = liveText,
                        style = MaterialTheme.typography.titleMedium,
                        color = if (playback.isPlaying) ValhallaGoldBright else ValhallaMuted,
                        textAlign = TextAlign.Center,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }

            // Transport + like
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Previous takes no argument, so which station comes before the current one is
                // left entirely to the caller.
                Surface(
                    onClick = onPrevious,
                    modifier = Modifier
                        .size(72.dp)
                        .testTag("drive_previous_button"),
                    shape = CircleShape,
                    color = ValhallaPanelElevated,
                    border = BorderStroke(1.5.dp, ValhallaLineStrong),
                ) {
                    Box(contentAlignment = Alignment.Center) {
                        Icon(Icons.Filled.SkipPrevious, contentDescription = "Previous",
                            modifier = Modifier.size(36.dp))
                    }
                }
                // Play/pause is the largest control at 96dp with a gold fill, so it is the easiest
                // target while driving.
                Surface(
                    onClick = onTogglePlayPause,
                    modifier = Modifier
                        .size(96.dp)
                        .testTag("drive_play_pause_button"),
                    shape = CircleShape,
                    color = ValhallaGoldBright,
                    shadowElevation = 14.dp,
                ) {
                    Box(contentAlignment = Alignment.Center) {
                        // While isBuffering is true a spinner replaces the icon, but onClick stays
                        // wired, so taps during buffering still reach onTogglePlayPause.
                        if (playback.isBuffering) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(36.dp),
                                color = ValhallaGoldOnPrimary,
                                strokeWidth = 3.5.dp,
                            )
                        } else {
                            // The icon and its description name the action a tap will perform:
                            // Pause while playing, Play otherwise.
                            Icon(
                                imageVector = if (playback.isPlaying) Icons.Filled.Pause else Icons.Filled.PlayArrow,
                                contentDescription = if (playback.isPlaying)
                                    stringResource(R.string.cd_pause) else stringResource(R.string.cd_play),
                                modifier = Modifier.size(48.dp),
                                tint = ValhallaGoldOnPrimary,
                            )
                        }
                    }
                }
                // Next mirrors Previous in size and style, and the caller alone decides the
                // following station.
                Surface(
                    onClick = onNext,
                    modifier = Modifier
                        .size(72.dp)
                        .testTag("drive_next_button"),
                    shape = CircleShape,
                    color = ValhallaPanelElevated,
                    border = BorderStroke(1.5.dp, ValhallaLineStrong),
                ) {
                    Box(contentAlignment = Alignment.Center) {
                        Icon(Icons.Filled.SkipNext, contentDescription = "Next",
                            modifier = Modifier.size(36.dp))
                    }
                }

                // The like button exists only when a station is current, so the row has three or
                // four children and SpaceEvenly re-spaces them when the station appears or
                // disappears.
                if (station != null) {
                    // The lambda is keyed on the callback and the station, so it is rebuilt only
                    // when either one changes. It captures the non-null station of this
                    // composition.
                    val stableLike = remember(onToggleLike, station) { { onToggleLike(station) } }
                    // Liked state is shown twice, through a rose border and a rose filled heart,
                    // so it still reads at a glance without depending on the icon shape alone.
                    Surface(
                        onClick = stableLike,
                        modifier = Modifier
                            .size(64.dp)
                            .testTag("drive_like_button"),
                        shape = CircleShape,
                        color = ValhallaPanelElevated,
                        border = BorderStroke(1.5.dp, if (isLiked) ValhallaRose else ValhallaLineStrong),
                    ) {
                        Box(contentAlignment = Alignment.Center) {
                            // As with play/pause, the content description names the action: unlike
                            // when already liked, like otherwise.
                            Icon(
                                imageVector = if (isLiked) Icons.Filled.Favorite else Icons.Outlined.FavoriteBorder,
                                contentDescription = if (isLiked)
                                    stringResource(R.string.cd_unlike) else stringResource(R.string.cd_like),
                                modifier = Modifier.size(30.dp),
                                tint = if (isLiked) ValhallaRose else ValhallaMuted,
                            )
                        }
                    }
                }
            }

            // Quick-dial strip
            Column(modifier = Modifier.fillMaxWidth()) {
                Text("QUICK DIAL", style = MaterialTheme.typography.labelSmall, color = ValhallaGoldBright)
                Spacer(Modifier.height(8.dp))
                // LazyRow composes only the cards that are on screen. The 8dp end padding keeps
                // the last card off the edge when the row is scrolled fully right.
                LazyRow(
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    contentPadding = PaddingValues(end = 8.dp),
                ) {
                    // Items are keyed by station id. Lazy list keys must be unique or Compose
                    // throws, and the distinctBy that builds driveItems ensures this. stableClick
                    // is remembered per item and list, and remember compares keys with equals, so
                    // a rebuilt list with the same contents keeps the same lambda. The tapped item
                    // and the full quick-dial list are handed to onPlayStation together.
                    items(driveItems, key = { it.id }) { item ->
                        val stableClick = remember(item, driveItems) {
                            { onPlayStation(item, driveItems) }
                        }
                        // Every card is a fixed 176x64dp. The card matching the current station id
                        // gets the elevated panel at 0.82 alpha with a gold border, and the others
                        // get the plain panel at 0.54 alpha. With no current station, no card is
                        // highlighted.
                        Surface(
                            onClick = stableClick,
                            modifier = Modifier
                                .width(176.dp)
                                .height(64.dp),
                            shape = RoundedCornerShape(18.dp),
                            color = if (item.id == station?.id) ValhallaPanelElevated.copy(alpha = 0.82f)
                            else ValhallaPanel.copy(alpha = 0.54f),
                            contentColor = ValhallaInk,
                            border = BorderStroke(
                                width = 1.dp,
                                color = if (item.id == station?.id) ValhallaGoldBright.copy(alpha = 0.76f)
                                else ValhallaLineStrong.copy(alpha = 0.64f),
                            ),
                        ) {
                            // Content is vertically centred inside 12dp/8dp padding, so the two
                            // single-line texts fit the 64dp card height.
                            Column(
                                modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
                                verticalArrangement = Arrangement.Center,
                                horizontalAlignment = Alignment.Start,
                            ) {
                                // The name turns gold on the current station's card, matching its
                                // border, and is cut to one line with an ellipsis.
                                Text(
                                    text = item.name,
                                    style = MaterialTheme.typography.titleSmall,
                                    color = if (item.id == station?.id) ValhallaGoldBright else ValhallaInk,
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis,
                                )
                                // The subtitle uses the same displaySubtitle as the now-playing
                                // block, so a station reads the same in both places. It is limited
                                // to one muted line.
                                Text(
                                    text = item.displaySubtitle(),
                                    style = MaterialTheme.typography.bodySmall,
                                    color = ValhallaMuted,
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis,
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
