/*
 * Shows the now-playing controls for the current station in a modal bottom sheet that opens fully
 * expanded. The composable keeps no playback state of its own. It reads the PlaybackUiState, the
 * like, report and sleep-timer flags and the optional ad passed in by the caller, and every tap
 * goes back out through a callback. The caller therefore decides what actually changes and must
 * recompose the sheet with new values for the UI to update. When there is no current station,
 * nothing is drawn.
 */
package com.example.ui.screens

import android.content.Intent
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.VolumeOff
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material.icons.filled.Bedtime
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.material.icons.outlined.DriveEta
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.R
import com.example.data.ads.HouseAd
import com.example.data.model.RadioStation
import com.example.player.PlaybackStatus
import com.example.player.PlaybackUiState
import com.example.ui.components.LiveSignalBars
import com.example.ui.components.SponsoredCard
import com.example.ui.components.StationArtwork
import com.example.ui.components.VerificationDot
import com.example.ui.theme.ValhallaCoral
import com.example.ui.theme.ValhallaGold
import com.example.ui.theme.ValhallaGoldBright
import com.example.ui.theme.ValhallaGoldDark
import com.example.ui.theme.ValhallaGoldOnPrimary
import com.example.ui.theme.ValhallaIceContainer
import com.example.ui.theme.ValhallaInk
import com.example.ui.theme.ValhallaLine
import com.example.ui.theme.ValhallaLineStrong
import com.example.ui.theme.ValhallaMuted
import com.example.ui.theme.ValhallaObsidian
import com.example.ui.theme.ValhallaPanel
import com.example.ui.theme.ValhallaPanelElevated
import com.example.ui.theme.ValhallaRose

/**
 * Top-level sheet composable. A null sleepTimerRemainingSeconds means the timer is off. A true
 * reported disables the report button. A null ad hides the sponsored card. Both ad parameters have
 * defaults, so callers without ads can leave them out. The station-scoped callbacks (onToggleLike,
 * onReportNotWorking) receive the station being shown, so the caller does not have to look it up
 * again.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NowPlayingSheet(
    playback: PlaybackUiState,
    subtitle: String?,
    isLiked: Boolean,
    reported: Boolean,
    sleepTimerRemainingSeconds: Int?,
    onDismiss: () -> Unit,
    onTogglePlayPause: () -> Unit,
    onPrevious: () -> Unit,
    onNext: () -> Unit,
    onRetry: () -> Unit,
    onToggleLike: (RadioStation) -> Unit,
    onReportNotWorking: (RadioStation) -> Unit,
    onVolumeChange: (Float) -> Unit,
    onToggleMute: () -> Unit,
    onCycleSleepTimer: () -> Unit,
    onOpenDriveMode: () -> Unit,
    ad: HouseAd? = null,
    onDismissAd: (String) -> Unit = {},
) {
    // Returns before building the ModalBottomSheet when nothing is loaded. In that case no sheet
    // appears and onDismiss is never called, so the caller's "sheet open" flag stays as it was
    // until the station is set or the caller clears the flag itself.
    val station = playback.currentStation ?: return
    val context = LocalContext.current
    // skipPartiallyExpanded = true removes the half-height stop. The sheet opens fully expanded,
    // and swiping down goes straight to hidden.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    // Swipe-down and scrim taps arrive as onDismissRequest. They are routed to the same onDismiss
    // used by the close arrow and the drive-mode chip, so every way of closing goes through one
    // callback.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = ValhallaPanel,
        contentColor = ValhallaInk,
    ) {
        // The column scrolls so the full control stack stays reachable on short screens or with
        // large fonts. Modifiers apply from the outside in: first the 24dp side padding, then the
        // system navigation-bar inset, then a further 24dp at the bottom inside that inset. As a
        // result, the last row never sits flush against the gesture bar.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 24.dp)
                .navigationBarsPadding()
                .padding(bottom = 24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Header row: the drive-mode chip sits at the start, and the share and close buttons
            // at the end, pushed apart by SpaceBetween.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The whole chip surface is the click target. onDismiss runs before
                // onOpenDriveMode within the same click, so the sheet close is requested before
                // drive mode is opened. Swapping the order would ask the caller to open drive mode
                // while the sheet is still marked open.
                Surface(
                    shape = RoundedCornerShape(12.dp),
                    color = ValhallaPanelElevated,
                    border = BorderStroke(1.dp, ValhallaLineStrong),
                    modifier = Modifier.testTag("sheet_drive_mode_button").clickable(onClick = {
                        onDismiss()
                        onOpenDriveMode()
                    }),
                ) {
                    Row(
                        modifier = Modifier.padding(horizontal = 10.dp, vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Icon(
                            imageVector = Icons.Outlined.DriveEta,
                            contentDescription = "Drive mode",
                            tint = ValhallaInk,
                            modifier = Modifier.size(18.dp),
                        )
                        Spacer(Modifier.width(6.dp))
                        Text(text = "Drive", style = MaterialTheme.typography.labelSmall, color = ValhallaInk)
                    }
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Builds a plain-text ACTION_SEND intent containing the station name and wraps
                    // it in a chooser. The chooser makes the app picker appear on every tap
                    // instead of reusing a default app. The station name is read at click time
                    // from the station value captured in this composition.
                    IconButton(onClick = {
                        val shareText = "Listening to ${station.name} on Radio Valhalla — https://stations.example"
                        val intent = Intent(Intent.ACTION_SEND).apply {
                            type = "text/plain"
                            putExtra(Intent.EXTRA_TEXT, shareText)
                        }
                        context.startActivity(
                            Intent.createChooser(intent, "Share station"),
                        )
                    }, modifier = Modifier.size(48.dp).testTag("sheet_share_button")) {
                        Icon(
                            imageVector = Icons.Default.Share,
                            contentDescription = "Share this station",
                            tint = ValhallaMuted,
                        )
                    }
                    // Calls onDismiss directly without animating sheetState. The sheet disappears
                    // when the caller stops composing it.
                    IconButton(onClick = onDismiss, modifier = Modifier.size(48.dp).testTag("sheet_close_button")) {
                        Icon(
                            imageVector = Icons.Filled.KeyboardArrowDown,
                            contentDescription = stringResource(R.string.cd_close_player),
                            tint = ValhallaMuted,
                        )
                    }
                }
            }

            Spacer(Modifier.height(14.dp))

            // The artwork is highlighted only while isPlaying. A buffering or reconnecting stream
            // is not highlighted.
            StationArtwork(
                station = station,
                size = 208.dp,
                cornerRadius = 26.dp,
                highlighted = playback.isPlaying,
            )

            Spacer(Modifier.height(22.dp))

            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The verification indicator sits to the left of the name. The name is centred and
                // cut off with an ellipsis after two lines.
                VerificationDot(station.verificationState())
                Text(
                    text = station.name,
                    color = ValhallaInk,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                    style = MaterialTheme.typography.headlineLarge,
                )
            }
            Spacer(Modifier.height(6.dp))
            Text(
                text = station.displaySubtitle(),
                color = ValhallaMuted,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = MaterialTheme.typography.bodyMedium,
            )

            Spacer(Modifier.height(12.dp))

            // Badge row. The quality badge is always shown. The HI-FI chip and the ON AIR
            // indicator are added only when their conditions hold.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Shown only for stations flagged as high fidelity.
                if (station.isHighFidelity()) {
                    Surface(shape = RoundedCornerShape(8.dp), color = ValhallaIceContainer) {
                        Text(
                            text = "HI-FI",
                            modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
                            color = ValhallaGoldOnPrimary,
                            style = MaterialTheme.typography.labelMedium,
                        )
                    }
                }
                Surface(
                    shape = RoundedCornerShape(8.dp),
                    color = ValhallaObsidian,
                    border = BorderStroke(1.dp, ValhallaLine),
                ) {
                    Text(
                        text = station.qualityBadge(),
                        modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
                        color = ValhallaGoldBright,
                        style = MaterialTheme.typography.labelMedium,
                    )
                }
                // Animated signal bars and the ON AIR label appear only while playback.isPlaying
                // is true, matching the artwork's highlight above.
                if (playback.isPlaying) {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        LiveSignalBars(isPlaying = true)
                        Text(text = "ON AIR", color = ValhallaGoldBright, style = MaterialTheme.typography.labelSmall)
                    }
                }
            }

            // Chooses one message by priority: reconnecting, then error, then stream title, then
            // caller subtitle. For example, in ERROR status with trackTitle "Song A", the banner
            // shows errorMessage, not the title. The when stops at the first true branch. So in
            // ERROR with a null or blank errorMessage, feedback is null and it does not fall
            // through to the title.
            val feedback = when {
                playback.status == PlaybackStatus.RECONNECTING -> stringResource(R.string.reconnecting_live)
                playback.status == PlaybackStatus.ERROR -> playback.errorMessage
                !playback.trackTitle.isNullOrBlank() -> playback.trackTitle
                !subtitle.isNullOrBlank() -> subtitle
                else -> null
            }
            // The spacer sits inside the check, so a hidden banner leaves no gap. The retry button
            // lives inside this banner, so it is also absent whenever the chosen message is blank.
            if (!feedback.isNullOrBlank()) {
                Spacer(Modifier.height(14.dp))
                // The fill and border switch to error styling only for ERROR status. The
                // reconnecting message and stream titles share the translucent gold style.
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(14.dp),
                    color = if (playback.status == PlaybackStatus.ERROR) ValhallaObsidian else ValhallaGoldDark.copy(alpha = 0.65f),
                    border = BorderStroke(1.dp, if (playback.status == PlaybackStatus.ERROR) ValhallaCoral else ValhallaGold.copy(alpha = 0.4f)),
                ) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 14.dp, vertical = 10.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // weight(1f) gives the text all width left after the retry button. Long
                        // messages wrap to two lines and ellipsize instead of pushing the button
                        // out of the row.
                        Text(
                            modifier = Modifier.weight(1f),
                            text = feedback,
                            color = if (playback.status == PlaybackStatus.ERROR) ValhallaCoral else ValhallaGoldBright,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 2,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        // Retry is offered only in ERROR status and simply forwards to onRetry.
                        // The caller decides how playback restarts.
                        if (playback.status == PlaybackStatus.ERROR) {
                            IconButton(onClick = onRetry, modifier = Modifier.testTag("sheet_retry_button")) {
                                Icon(
                                    imageVector = Icons.Filled.Refresh,
                                    contentDescription = stringResource(R.string.cd_retry),
                                    tint = ValhallaInk,
                                )
                            }
                        }
                    }
                }
            }

            Spacer(Modifier.height(16.dp))

            // The sponsored card is drawn only when an ad is supplied. Dismissing it forwards the
            // ad's id, and the default onDismissAd does nothing.
            ad?.let {
                SponsoredCard(ad = it, onDismiss = { onDismissAd(it.id) })
            }

            Spacer(Modifier.height(24.dp))

            // Five transport controls are spaced evenly across the width, with the larger
            // play/pause disc in the middle.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The filled rose heart and the "unlike" description show when isLiked is true.
                // Otherwise the outlined muted heart and "like" show. The tap passes the displayed
                // station to the caller.
                IconButton(onClick = { onToggleLike(station) }, modifier = Modifier.size(52.dp).testTag("sheet_like_button")) {
                    Icon(
                        imageVector = if (isLiked) Icons.Filled.Favorite else Icons.Outlined.FavoriteBorder,
                        contentDescription = if (isLiked) stringResource(R.string.cd_unlike) else stringResource(R.string.cd_like),
                        tint = if (isLiked) ValhallaRose else ValhallaMuted,
                        modifier = Modifier.size(26.dp),
                    )
                }
                IconButton(onClick = onPrevious, modifier = Modifier.size(56.dp).testTag("sheet_previous_button")) {
                    Icon(
                        imageVector = Icons.Filled.SkipPrevious,
                        contentDescription = stringResource(R.string.cd_previous),
                        tint = ValhallaInk,
                        modifier = Modifier.size(36.dp),
                    )
                }
                // A Surface with onClick acts as the main button. It stays clickable while
                // buffering, so onTogglePlayPause can fire during loading.
                Surface(
                    onClick = onTogglePlayPause,
                    shape = CircleShape,
                    color = ValhallaGoldBright,
                    shadowElevation = 10.dp,
                    modifier = Modifier.size(74.dp).testTag("sheet_play_pause_button"),
                ) {
                    Box(contentAlignment = Alignment.Center) {
                        // Buffering takes precedence over isPlaying. A spinner replaces the
                        // play/pause icon whenever isBuffering is true, whatever the playing flag
                        // says.
                        if (playback.isBuffering) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(30.dp),
                                color = ValhallaGoldOnPrimary,
                                strokeWidth = 3.dp,
                            )
                        } else {
                            Icon(
                                imageVector = if (playback.isPlaying) Icons.Filled.Pause else Icons.Filled.PlayArrow,
                                contentDescription = if (playback.isPlaying) stringResource(R.string.cd_pause) else stringResource(R.string.cd_play),
                                tint = ValhallaGoldOnPrimary,
                                modifier = Modifier.size(38.dp),
                            )
                        }
                    }
                }
                IconButton(onClick = onNext, modifier = Modifier.size(56.dp).testTag("sheet_next_button")) {
                    Icon(
                        imageVector = Icons.Filled.SkipNext,
                        contentDescription = stringResource(R.string.cd_next),
                        tint = ValhallaInk,
                        modifier = Modifier.size(36.dp),
                    )
                }
                // Each tap asks the caller to advance the timer. The icon turns gold whenever
                // sleepTimerRemainingSeconds is non-null, including zero.
                IconButton(onClick = onCycleSleepTimer, modifier = Modifier.size(52.dp).testTag("sheet_sleep_timer_button")) {
                    Icon(
                        imageVector = Icons.Filled.Bedtime,
                        contentDescription = stringResource(R.string.cd_sleep_timer),
                        tint = if (sleepTimerRemainingSeconds != null) ValhallaGold else ValhallaMuted,
                        modifier = Modifier.size(24.dp),
                    )
                }
            }

            Spacer(Modifier.height(18.dp))

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The icon shows volume-off when muted or when volume is exactly 0f. The
                // description depends only on isMuted. For example, volume 0 while not muted shows
                // the off icon with the "mute" description.
                IconButton(onClick = onToggleMute, modifier = Modifier.size(48.dp).testTag("sheet_mute_button")) {
                    Icon(
                        imageVector = if (playback.isMuted || playback.volume == 0f) Icons.AutoMirrored.Filled.VolumeOff else Icons.AutoMirrored.Filled.VolumeUp,
                        contentDescription = if (playback.isMuted) stringResource(R.string.cd_unmute) else stringResource(R.string.cd_mute),
                        tint = ValhallaMuted,
                    )
                }
                // Uses the Slider default range of 0f to 1f. While muted, the slider is drawn at 0
                // without changing playback.volume, so unmuting shows the old level again.
                // Dragging reports each new value through onVolumeChange. Whether that also clears
                // mute is up to the caller.
                Slider(
                    modifier = Modifier.weight(1f).testTag("sheet_volume_slider"),
                    value = if (playback.isMuted) 0f else playback.volume,
                    onValueChange = onVolumeChange,
                    colors = SliderDefaults.colors(
                        thumbColor = ValhallaGold,
                        activeTrackColor = ValhallaGold,
                        inactiveTrackColor = ValhallaLineStrong,
                    ),
                )
            }

            Spacer(Modifier.height(8.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Splits the value by 60 into two zero-padded fields. For example, 95 gives 95 /
                // 60 = 1 and 95 % 60 = 35, so the text reads "Sleep in 01:35". A value of 0 gives
                // "Sleep in 00:00" and still uses the gold colour, because only null means off.
                Text(
                    text = sleepTimerRemainingSeconds?.let { remaining ->
                        String.format("Sleep in %02d:%02d", remaining / 60, remaining % 60)
                    } ?: "Sleep timer off",
                    color = if (sleepTimerRemainingSeconds != null) ValhallaGold else ValhallaMuted,
                    style = MaterialTheme.typography.labelMedium,
                )
                // The report button is offered only when isTrack is false. Once reported is
                // true, the button is disabled, so the same station cannot be reported again from
                // this sheet until the caller resets the flag.
                if (!station.isTrack) {
                    OutlinedButton(
                        onClick = { onReportNotWorking(station) },
                        enabled = !reported,
                        shape = RoundedCornerShape(12.dp),
                        border = BorderStroke(1.dp, ValhallaLineStrong),
                        modifier = Modifier.testTag("sheet_report_button"),
                    ) {
                        // The flag icon turns coral while a report is still possible and muted
                        // once reported, matching the enabled state above.
                        Icon(
                            imageVector = Icons.Filled.Flag,
                            contentDescription = stringResource(R.string.cd_report_station),
                            tint = if (reported) ValhallaMuted else ValhallaCoral,
                            modifier = Modifier.size(16.dp),
                        )
                        Spacer(Modifier.width(6.dp))
                        // After reporting, the label switches to the fixed text "Reported" instead
                        // of the string resource, and the text colour is muted.
                        Text(
                            text = if (reported) "Reported" else stringResource(R.string.report_not_working),
                            color = if (reported) ValhallaMuted else ValhallaInk,
                        )
                    }
                }
            }
        }
    }
}
