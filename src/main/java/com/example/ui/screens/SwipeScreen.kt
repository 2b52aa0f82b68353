/*
 * Supplies the inner content of buttons and small labels, each button function placing an icon, a
 * fixed-width gap and localized text side by side. They extend RowScope so they fit a row-shaped
 * content slot such as a button's, share no state and can be called in any order.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.example.R
import com.example.ui.theme.ValhallaGoldBright
import com.example.ui.theme.ValhallaIce
import com.example.ui.theme.ValhallaMuted
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import com.example.data.model.RadioStation
import com.example.ui.components.LiveSignalBars
import com.example.ui.components.StationArtwork
import com.example.ui.components.VerificationDot
import com.example.ui.theme.StationTones
import com.example.ui.theme.ValhallaGold
import com.example.ui.theme.ValhallaGoldOnPrimary
import com.example.ui.theme.ValhallaIceContainer
import com.example.ui.theme.ValhallaInk
import com.example.ui.theme.ValhallaLine
import com.example.ui.theme.ValhallaLineStrong
import com.example.ui.theme.ValhallaObsidian
import com.example.ui.theme.ValhallaPanel
import com.example.ui.theme.ValhallaPanelElevated
import com.example.ui.theme.ValhallaRose
import com.example.viewmodel.RadioMainUiState
import kotlin.math.abs
import kotlin.math.roundToInt

@Composable
fun RowScope.ResetDeckButtonContent() {
    // The icon has no content description because the text beside it already names the action, so
    // it is not announced twice.
    Icon(
        Icons.Filled.Refresh,
        contentDescription = null
    )
    Spacer(Modifier.width(8.dp))
    Text(stringResource(R.string.reset_deck))
}

@Composable
fun RowScope.SkipStationButtonContent() {
    // Only this icon gets a fixed tint; the others take the color the surrounding content
    // supplies.
    Icon(
        Icons.Filled.Close,
        contentDescription = null,
        modifier = Modifier.size(20.dp),
        tint = ValhallaMuted
    )
    Spacer(Modifier.width(6.dp))
    Text(stringResource(R.string.skip_station))
}

@Composable
fun RowScope.KeepStationButtonContent() {
    Icon(
        Icons.Filled.Favorite,
        contentDescription = null,
        modifier = Modifier.size(19.dp)
    )
    Spacer(Modifier.width(6.dp))
    Text(
        text = stringResource(R.string.keep_station),
        fontWeight = FontWeight.SemiBold,
    )
}

/**
 * The RowScope receiver means this can only be called inside a row.
 */
@Composable
fun RowScope.ResetLabel() {
    Text(
        text = "Reset",
        color = ValhallaGoldBright,
        style = MaterialTheme.typography.labelSmall
    )
}

/**
 * Callable anywhere; the padding adds 10 dp on each side and 4 dp above and below.
 */
@Composable
fun HiFiLabel() {
    Text(
        text = "HI-FI",
        modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
        color = ValhallaIce,
        style = MaterialTheme.typography.labelMedium
    )
}

/*
 * Shows a deck of radio stations as swipeable cards, taking the deck, the playback state and the
 * skipped ids from RadioMainUiState and reporting keep, skip, audition, play/pause and reset
 * through callbacks. The first station in the deck becomes a draggable top card, drawn over a
 * still preview of the second station. The screen holds only the drag offset of the current top
 * card. A keep or skip shows on screen only after the caller changes the deck and the screen
 * recomposes. SwipeStationCardContent draws one card and turns a drag ratio from -1 to 1 into a
 * border colour and a KEEP or SKIP badge.
 */

/**
 * Builds the screen from the first two deck entries: an empty deck gives the reset panel;
 * otherwise it shows the top card, the skip, audition and keep buttons, and a hint row. Every user
 * action goes out through a callback, and nothing in the deck is changed here.
 */
@Composable
fun SwipeScreen(
    uiState: RadioMainUiState,
    onKeepStation: (RadioStation) -> Unit,
    onSkipStation: (RadioStation) -> Unit,
    onAuditionStation: (RadioStation) -> Unit,
    onTogglePlayPause: () -> Unit,
    onResetDeck: () -> Unit,
    modifier: Modifier = Modifier
) {
    // firstOrNull and getOrNull never throw on a short deck. An empty deck gives a null topStation
    // and the empty panel, and a deck of one gives no card behind the top card.
    val deck = uiState.swipeDeck
    val topStation = deck.firstOrNull()
    val nextStation = deck.getOrNull(1)

    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(horizontal = 20.dp)
            .padding(top = 14.dp, bottom = 104.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(horizontalAlignment = Alignment.Start) {
                Text(
                    text = "KEEP OR SKIP",
                    color = ValhallaGoldBright,
                    style = MaterialTheme.typography.labelSmall
                )
                Text(
                    text = "Swipe stations",
                    color = ValhallaInk,
                    style = MaterialTheme.typography.headlineLarge
                )
            }

            Surface(
                shape = RoundedCornerShape(10.dp),
                color = ValhallaPanel,
                border = BorderStroke(1.dp, ValhallaLine)
            ) {
                // The count includes the top card being shown, so a deck with only the visible
                // card still reads "1 in deck".
                Text(
                    text = "${deck.size} in deck",
                    color = ValhallaGoldBright,
                    style = MaterialTheme.typography.labelMedium,
                    modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp)
                )
            }
        }

        Spacer(Modifier.height(16.dp))

        // This branch shows when the deck is empty. Its reset button is always visible, unlike the
        // RESET button below, which needs skipped ids.
        if (topStation == null) {
            // weight(1f) gives the card area whatever height the header (and in the other branch
            // the button rows) leave, so those rows keep their natural sizes.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                contentAlignment = Alignment.Center
            ) {
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(24.dp),
                    color = ValhallaPanel,
                    border = BorderStroke(1.dp, ValhallaLineStrong)
                ) {
                    Column(
                        modifier = Modifier.padding(32.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(
                            text = "You've swept the dial.",
                            color = ValhallaInk,
                            style = MaterialTheme.typography.headlineMedium,
                            textAlign = TextAlign.Center
                        )
                        Spacer(Modifier.height(8.dp))
                        Text(
                            text = "Reset the deck to rediscover skipped frequencies, or browse new genres in Tune.",
                            color = ValhallaMuted,
                            style = MaterialTheme.typography.bodyMedium,
                            textAlign = TextAlign.Center
                        )
                        Spacer(Modifier.height(20.dp))
                        Button(
                            onClick = onResetDeck,
                            modifier = Modifier
                                .height(48.dp)
                                .testTag("swipe_empty_reset_button"),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = ValhallaGold,
                                contentColor = ValhallaGoldOnPrimary
                            )
                        ) {
                            Text("NEW DECK")
                        }
                    }
                }
            }
        } else {
            // The match is by id, and the safe call makes it false when no station is loaded.
            // topIsPlaying needs the top card to be the current station and playback to be
            // running, so a different station that is playing leaves it false.
            val topIsCurrent = uiState.playback.currentStation?.id == topStation.id
            val topIsPlaying = topIsCurrent && uiState.playback.isPlaying

            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                contentAlignment = Alignment.Center
            ) {
                // The preview card is drawn first so the top card, added later to the same Box,
                // covers it. It is narrower (0.92), shorter (355dp against 370dp) and pushed down
                // 14dp so its lower edge shows. It has a zero drag ratio, no current or playing
                // state and a click that does nothing.
                if (nextStation != null) {
                    SwipeStationCardContent(
                        station = nextStation,
                        isPlaying = false,
                        isCurrent = false,
                        dragRatio = 0f,
                        onClick = {},
                        modifier = Modifier
                            .fillMaxWidth(0.92f)
                            .height(355.dp)
                            .offset(y = 14.dp)
                    )
                }

                // Keying on the station id throws away the remembered drag and animation when a
                // new station reaches the top. onDragEnd leaves drag where it is after a keep or
                // skip, so the next card starts at 0 only because of this key.
                key(topStation.id) {
                    // drag holds the raw total horizontal movement in pixels since the gesture
                    // began: positive is to the right, negative to the left.
                    var drag by remember { mutableFloatStateOf(0f) }
                    // The card follows animatedDrag, which springs toward drag. Damping 0.5 makes
                    // the card overshoot and bounce when it snaps back to 0.
                    val animatedDrag by animateFloatAsState(
                        targetValue = drag,
                        animationSpec = spring(
                            dampingRatio = 0.5f,
                            stiffness = 1500f
                        ),
                        label = "swipe_drag_x"
                    )
                    // The ratio comes from the animated value, so tilt, border and badge follow
                    // the spring. Example: 140px gives 0.5 and a 4.5 degree tilt, and 280px or
                    // more is clamped to 1 and gives 9 degrees.
                    val dragRatio = (animatedDrag / 280f).coerceIn(-1f, 1f)

                    // A tap toggles play/pause if this station is already current; otherwise it
                    // asks to audition the station. The middle round button does the same.
                    SwipeStationCardContent(
                        station = topStation,
                        isPlaying = topIsPlaying,
                        isCurrent = topIsCurrent,
                        dragRatio = dragRatio,
                        onClick = {
                            if (topIsCurrent) onTogglePlayPause()
                            else onAuditionStation(topStation)
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(370.dp)
                            .offset { IntOffset(animatedDrag.roundToInt(), 0) }
                            .rotate(9f * dragRatio)
                            .testTag("swipe_top_card")
                            .pointerInput(topStation.id) {
                                // The keep/skip check uses the raw drag rather than the animated
                                // value, and 180 is in pixels, so the physical distance depends on
                                // screen density. At 180px the ratio is about 0.64, past the badge
                                // (0.18) and border (0.25) thresholds, so both cues show before a
                                // release commits. pointerInput restarts detection when the id
                                // changes.
                                detectDragGestures(
                                    // Past 180px right keeps, past 180px left skips; otherwise snap back.
                                    onDragEnd = {
                                        when {
                                            // The comparisons are strict, so a release at exactly
                                            // 180px or -180px snaps back.
                                            drag > 180f -> onKeepStation(topStation)
                                            drag < -180f -> onSkipStation(topStation)
                                            else -> drag = 0f
                                        }
                                    },
                                    onDragCancel = { drag = 0f },
                                    onDrag = { change, amount ->
                                        change.consume()
                                        drag += amount.x
                                    }
                                )
                            }
                    )
                }
            }

            Spacer(Modifier.height(16.dp))

            // Skip and keep get equal weight on either side of the fixed 58dp audition circle.
            // They call the same callbacks as a swipe past the threshold, without any drag.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterHorizontally),
                verticalAlignment = Alignment.CenterVertically
            ) {
                OutlinedButton(
                    onClick = { onSkipStation(topStation) },
                    modifier = Modifier
                        .weight(1f)
                        .height(54.dp)
                        .testTag("swipe_skip_button"),
                    shape = RoundedCornerShape(16.dp),
                    colors = ButtonDefaults.outlinedButtonColors(
                        containerColor = ValhallaPanel,
                        contentColor = ValhallaInk
                    ),
                    border = BorderStroke(1.dp, ValhallaLineStrong)
                ) {
                    Text("✕ SKIP", style = MaterialTheme.typography.labelLarge)
                }

                // Same toggle-or-audition rule as tapping the card, so a button and a tap do the
                // same thing.
                Surface(
                    onClick = {
                        if (topIsCurrent) onTogglePlayPause() else onAuditionStation(topStation)
                    },
                    modifier = Modifier
                        .size(58.dp)
                        .testTag("swipe_audition_button"),
                    shape = CircleShape,
                    color = ValhallaPanelElevated,
                    border = BorderStroke(1.5.dp, ValhallaGold)
                ) {
                    Box(contentAlignment = Alignment.Center) {
                        // Icon and content description both follow topIsPlaying. If the top
                        // station is current but paused, or another station is playing, they show
                        // play.
                        Icon(
                            imageVector = if (topIsPlaying) Icons.Filled.Pause else Icons.Filled.PlayArrow,
                            contentDescription = if (topIsPlaying) {
                                stringResource(R.string.cd_pause)
                            } else {
                                stringResource(R.string.cd_play)
                            },
                            modifier = Modifier.size(28.dp),
                            tint = ValhallaGoldBright
                        )
                    }
                }

                Button(
                    onClick = { onKeepStation(topStation) },
                    modifier = Modifier
                        .weight(1f)
                        .height(54.dp)
                        .testTag("swipe_keep_button"),
                    shape = RoundedCornerShape(16.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = ValhallaGold,
                        contentColor = ValhallaGoldOnPrimary
                    )
                ) {
                    Text("♥ KEEP", style = MaterialTheme.typography.labelLarge)
                }
            }

            Spacer(Modifier.height(10.dp))

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "Swipe right to save to Liked · Swipe left to skip",
                    color = ValhallaMuted,
                    style = MaterialTheme.typography.bodySmall
                )
                // RESET shows only when some station has been skipped. It calls the same
                // onResetDeck as the empty-panel button.
                if (uiState.skippedSwipeIds.isNotEmpty()) {
                    OutlinedButton(
                        onClick = onResetDeck,
                        modifier = Modifier.testTag("swipe_reset_button"),
                        shape = RoundedCornerShape(10.dp),
                        border = BorderStroke(1.dp, ValhallaLine)
                    ) {
                        Text("RESET")
                    }
                }
            }
        }
    }
}

/**
 * Draws one station card. dragRatio runs from -1 (full skip) through 0 (at rest) to
 * 1 (full keep). The top card passes its live value and the preview passes 0, so the preview
 * always uses its resting border and shows no badge.
 */
@Composable
private fun SwipeStationCardContent(
    station: RadioStation,
    isPlaying: Boolean,
    isCurrent: Boolean,
    dragRatio: Float,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The modulo keeps the tone index inside the list; toneIndex is already 0..5, one per tone.
    val tone = StationTones[station.toneIndex() % StationTones.size]
    // Drag direction comes before the current-station highlight, so a current card dragged past
    // ±0.25 shows gold or rose instead of faded gold. Between -0.25 and 0.25 it falls back to the
    // current or default border. At a divisor of 280, 0.25 is about 70px of drag.
    val borderColor = when {
        dragRatio > 0.25f -> ValhallaGold
        dragRatio < -0.25f -> ValhallaRose
        isCurrent -> ValhallaGold.copy(alpha = 0.7f)
        else -> ValhallaLineStrong
    }

    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(26.dp),
        border = BorderStroke(1.5.dp, borderColor),
        shadowElevation = 18.dp
    ) {
        // The background runs from the first element of the station's tone, through the panel
        // colour, to obsidian at the bottom, so each station gets its own colour at the top.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        listOf(tone.first, ValhallaPanel, ValhallaObsidian)
                    )
                )
                .padding(24.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // The badge shows at about 50px of drag (0.18 × 280), before the border changes at
            // 0.25. Sign picks the side: positive gives a gold KEEP at top left, negative gives a
            // rose SKIP at top right.
            if (abs(dragRatio) > 0.18f) {
                val isKeep = dragRatio > 0f
                Surface(
                    modifier = Modifier.align(if (isKeep) Alignment.TopStart else Alignment.TopEnd),
                    shape = RoundedCornerShape(10.dp),
                    color = if (isKeep) ValhallaGold else ValhallaObsidian.copy(alpha = 0.85f),
                    border = BorderStroke(1.dp, if (isKeep) ValhallaGoldBright else ValhallaRose)
                ) {
                    Text(
                        if (isKeep) "KEEP" else "SKIP",
                        color = if (isKeep) ValhallaGoldOnPrimary else ValhallaRose,
                        style = MaterialTheme.typography.labelLarge,
                        modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp)
                    )
                }
            }

            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The artwork is highlighted for the current station, even while paused.
                StationArtwork(
                    station = station,
                    size = 134.dp,
                    cornerRadius = 24.dp,
                    highlighted = isCurrent
                )
                Spacer(Modifier.height(22.dp))
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    VerificationDot(state = station.verificationState())
                    // The name is cut to two lines with an ellipsis, so long names can't push the
                    // badges off a card of fixed height.
                    Text(
                        text = station.name,
                        color = ValhallaInk,
                        style = MaterialTheme.typography.headlineMedium,
                        textAlign = TextAlign.Center,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis
                    )
                }
                Spacer(Modifier.height(6.dp))
                Text(
                    text = station.displaySubtitle(),
                    color = ValhallaMuted,
                    style = MaterialTheme.typography.bodyMedium,
                    textAlign = TextAlign.Center,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
                Spacer(Modifier.height(14.dp))
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // HI-RES shows only for high-fidelity stations; the quality badge after it
                    // always shows.
                    if (station.isHighFidelity()) {
                        Surface(shape = RoundedCornerShape(8.dp), color = ValhallaIceContainer) {
                            Text(
                                "HI-RES",
                                modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                                color = ValhallaIce,
                                style = MaterialTheme.typography.labelSmall
                            )
                        }
                    }
                    Surface(
                        shape = RoundedCornerShape(8.dp),
                        color = ValhallaObsidian.copy(alpha = 0.7f),
                        border = BorderStroke(1.dp, ValhallaLine)
                    ) {
                        Text(
                            text = station.qualityBadge(),
                            color = ValhallaGoldBright,
                            style = MaterialTheme.typography.labelMedium,
                            modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp)
                        )
                    }
                    // Signal bars show only on the current station's card and are active only
                    // while it plays. The preview card always passes false for both, so it never
                    // shows them.
                    if (isCurrent) {
                        LiveSignalBars(isPlaying = isPlaying)
                    }
                }
            }
        }
    }
}
