/*
 * Compose building blocks for a radio-player screen: a glowing full-screen backdrop, a
 * canvas-drawn brand glyph, station artwork with a favicon that loads over initials, an equalizer
 * and status dot, a station list row, and a bottom player dock. The row and the dock both build on
 * StationArtwork, and they show LiveSignalBars and VerificationDot or the private DockButton
 * helper. None of them keeps playback or like state of its own. They read colors from theme
 * accessors and render the flags and values they are given. User actions go straight back out
 * through the callback parameters, and test tags built from the station id mark the parts tests
 * look up.
 */
package com.example.ui.components

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Shuffle
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImage
import coil.request.CachePolicy
import coil.request.ImageRequest

import com.example.R
import com.example.data.model.RadioStation
import com.example.data.model.VerificationState
import com.example.player.PlaybackStatus
import com.example.player.PlaybackUiState
import com.example.ui.theme.LocalValhallaPalette
import com.example.ui.theme.StationTones
import com.example.ui.theme.ValhallaCoral
import com.example.ui.theme.ValhallaGold
import com.example.ui.theme.ValhallaGoldBright
import com.example.ui.theme.ValhallaGoldOnPrimary
import com.example.ui.theme.ValhallaGreen
import com.example.ui.theme.ValhallaIce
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
 * Reusable visual components for the Valhalla design system:
 *  - [ValhallaAtmosphereBackground] backdrop glow;
 *  - [ValhallaBrandMark] compass/star brand mark;
 *  - [StationArtwork] rounded-square station artwork with initials and favicon;
 *  - [LiveSignalBars] animated equalizer signalling playback;
 *  - [VerificationDot] small availability indicator;
 *  - [StationRowCard] the station list row;
 *  - [ValhallaDock] the persistent compact player dock.
 *
 * Interactions are reported back through callbacks. Interactive components expose
 * accessible labels via content descriptions / click labels.
 */

private val DockHeight = 64.dp

/** Branded radial-glow backdrop rendered behind the given content. */
@Composable
fun ValhallaAtmosphereBackground(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
) {
    // The theme colors and the dark flag are resolved in the composable body, so the drawBehind
    // lambda below only captures plain values and reads nothing from composition.
    val obsidian = ValhallaObsidian
    val gold = ValhallaGold
    val ice = ValhallaIce
    val isDark = LocalValhallaPalette.current.isDark
    // A softer accent glow in the light palettes.
    val glowOpacity = if (isDark) 0.14f else 0.10f
    // drawBehind paints before the Box's children, so both glows always sit between the solid
    // obsidian fill and the content.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(obsidian)
            .drawBehind {
                // Gold glow near the top-right corner: on a 400×800 px area its center is (352,
                // 48) and it fades to transparent at a 340 px radius. drawRect covers the whole
                // area, and the gradient decides where it shows.
                drawRect(
                    brush = Brush.radialGradient(
                        colors = listOf(gold.copy(alpha = glowOpacity), Color.Transparent),
                        center = Offset(size.width * 0.88f, size.height * 0.06f),
                        radius = size.width * 0.85f
                    )
                )
                // Ice glow on the left edge at 42% of the height, with a fixed 0.08 alpha in every
                // palette. It is drawn second, so it lies over the gold glow where the two
                // overlap.
                drawRect(
                    brush = Brush.radialGradient(
                        colors = listOf(ice.copy(alpha = 0.08f), Color.Transparent),
                        center = Offset(size.width * 0.05f, size.height * 0.42f),
                        radius = size.width * 0.78f
                    )
                )
            }
    ) {
        // Content composes inside the Box and is drawn over the backdrop.
        content()
    }
}

/**
 * Brand mark: a compass/star glyph (ring + center dot with four cardinal points),
 * gold by default. Drawn on a Canvas so no image asset is required.
 * Decorative, so it exposes no content description.
 */
@Composable
fun ValhallaBrandMark(
    modifier: Modifier = Modifier,
    size: Dp = 28.dp,
    color: Color = ValhallaGold
) {
    // Inside the Canvas lambda the bare name `size` still means the Dp parameter, because
    // parameters win over receiver members. That is why the pixel dimensions are read as
    // `this.size`.
    Canvas(modifier = modifier.size(size)) {
        val c = Offset(this.size.width / 2f, this.size.height / 2f)
        // Every measure is a fraction of the shorter side, so the glyph scales with `size` and
        // stays centered in non-square bounds. At 28 dp the ring radius is about 8.7 dp, the
        // stroke 1.7 dp and the dot 3.1 dp.
        val ring = this.size.minDimension * 0.31f
        val stroke = this.size.minDimension * 0.06f
        val dot = this.size.minDimension * 0.11f
        val tail = this.size.minDimension * 0.46f
        // The spokes start at 0.34, which is the ring radius 0.31 plus half the 0.06 stroke. Each
        // spoke therefore begins at the ring's outer edge and runs out to 0.46, and the round caps
        // add a little overlap.
        val inner = this.size.minDimension * 0.34f

        // The ring is stroked and the center dot is filled, since the second drawCircle has no
        // style.
        drawCircle(color = color, radius = ring, center = c, style = Stroke(width = stroke))
        drawCircle(color = color, radius = dot, center = c)
        // Four cardinal points (thin spokes).
        drawLine(color, Offset(c.x, c.y - tail), Offset(c.x, c.y - inner), stroke, cap = StrokeCap.Round)
        // The remaining spokes point down, left and right, using the same inner and tail
        // distances.
        drawLine(color, Offset(c.x, c.y + inner), Offset(c.x, c.y + tail), stroke, cap = StrokeCap.Round)
        drawLine(color, Offset(c.x - tail, c.y), Offset(c.x - inner, c.y), stroke, cap = StrokeCap.Round)
        drawLine(color, Offset(c.x + inner, c.y), Offset(c.x + tail, c.y), stroke, cap = StrokeCap.Round)
    }
}

/**
 * Rounded-square station artwork: a gradient from the station's tone with its
 * initials, with the station favicon drawn on top once it has loaded.
 */
@Composable
fun StationArtwork(
    station: RadioStation?,
    size: Dp,
    modifier: Modifier = Modifier,
    cornerRadius: Dp = 12.dp,
    highlighted: Boolean = false,
) {
    // A null station takes tone 0. toneIndex is already 0..5, one per StationTones entry; the
    // modulo keeps it inside the list. Each tone is a pair whose two colors form the gradient ends.
    val tone = StationTones[(station?.toneIndex() ?: 0) % StationTones.size]
    val shape = RoundedCornerShape(cornerRadius)
    // A null or missing favicon becomes an empty string. Only a trimmed value starting with "http"
    // (this includes https) is sent to Coil.
    val iconUrl = station?.favicon?.trim().orEmpty()
    val hasUrlIcon = iconUrl.startsWith("http")
    // This remember has no key, so it keeps the last successfully loaded URL across station
    // changes at this call site. That is what lets the old icon stay on screen while the next one
    // loads.
    val loadedIconUrl = remember { mutableStateOf<String?>(null) }
    // With a station, the label names it; with null, it falls back to a generic string resource.
    val a11yLabel = station?.let { "Artwork for ${it.name}" }
        ?: stringResource(R.string.cd_station_artwork)
    // clip comes before background and border, so the gradient and the loaded images are cut to
    // the rounded shape. A highlighted tile gets a thicker gold border.
    Box(
        modifier = modifier
            .size(size)
            .clip(shape)
            .background(Brush.linearGradient(listOf(tone.first, tone.second)))
            .border(
                width = if (highlighted) 1.5.dp else 1.dp,
                color = if (highlighted) ValhallaGold else ValhallaLine,
                shape = shape
            )
            .semantics { contentDescription = a11yLabel },
        contentAlignment = Alignment.Center
    ) {
        // The initials are always composed first and lie underneath, so they stay visible until an
        // image covers them. Sizes from 80 dp (the sheet, drive, browse and swipe artwork) get
        // displayMedium; the row, dock and Odin tiles get titleMedium.
        Text(
            text = station?.initials() ?: "RV",
            color = ValhallaGoldBright.copy(alpha = 0.92f),
            style = if (size >= 80.dp) MaterialTheme.typography.displayMedium else MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.SemiBold
        )
        // Keep showing the previously loaded icon while a different one loads.
        val previousIconUrl = loadedIconUrl.value
        // The old icon is composed only when it differs from the current URL. It is composed
        // before the new request, so the new favicon covers it once it loads.
        if (previousIconUrl != null && previousIconUrl != iconUrl) {
            AsyncImage(
                model = previousIconUrl,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        }
        // A non-http value skips the request entirely and leaves the initials, or the earlier
        // icon, showing.
        if (hasUrlIcon) {
            // Coil loads the favicon with memory and disk caching enabled.
            val context = LocalContext.current
            // Crossfade is off, so a loaded favicon replaces what is below it in one frame.
            val coilRequest = ImageRequest.Builder(context)
                .data(iconUrl)
                .crossfade(false)
                .diskCachePolicy(CachePolicy.ENABLED)
                .memoryCachePolicy(CachePolicy.ENABLED)
                .build()

            // onSuccess stores the URL, so it becomes the fallback shown during the next URL
            // change. A failed load stores nothing.
            AsyncImage(
                model = coilRequest,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
                onSuccess = { loadedIconUrl.value = iconUrl }
            )
        }
    }
}

/**
 * Three-bar animated equalizer. Animates while [isPlaying] is true; renders a
 * muted static set of bars otherwise.
 */
@Composable
fun LiveSignalBars(
    isPlaying: Boolean,
    modifier: Modifier = Modifier,
    color: Color = ValhallaGold
) {
    // All three bars animate for as long as this is composed, even when paused; isPlaying only
    // decides whether their values are used.
    val transition = rememberInfiniteTransition(label = "signal_bars")
    // The durations differ (420, 560, 480 ms) and Reverse makes each value run back and forth, so
    // the bars drift out of step instead of moving together. The second bar starts tall and
    // shrinks.
    val h1 by transition.animateFloat(0.25f, 1f, animationSpec = infiniteRepeatable(tween(420, easing = FastOutSlowInEasing), RepeatMode.Reverse), label = "bar1")
    val h2 by transition.animateFloat(0.85f, 0.3f, animationSpec = infiniteRepeatable(tween(560, easing = FastOutSlowInEasing), RepeatMode.Reverse), label = "bar2")
    val h3 by transition.animateFloat(0.35f, 0.95f, animationSpec = infiniteRepeatable(tween(480, easing = FastOutSlowInEasing), RepeatMode.Reverse), label = "bar3")

    Row(
        modifier = modifier.height(14.dp),
        horizontalArrangement = Arrangement.spacedBy(2.5.dp),
        verticalAlignment = Alignment.Bottom
    ) {
        // When paused, the bars freeze at a fixed low-high-low shape.
        val levels = if (isPlaying) listOf(h1, h2, h3) else listOf(0.35f, 0.55f, 0.35f)
        // Each bar's height is 14 dp times its level, with a 3 dp floor; level 0.5 gives 7 dp and
        // level 1 fills the row. Bottom alignment makes them grow upward.
        levels.forEach { level ->
            Box(
                modifier = Modifier
                    .width(2.5.dp)
                    .height((14.dp * level).coerceAtLeast(3.dp))
                    .clip(RoundedCornerShape(2.dp))
                    .background(if (isPlaying) color else ValhallaMuted.copy(alpha = 0.5f))
            )
        }
    }
}

/** A tiny color dot communicating a station's verification state. */
@Composable
fun VerificationDot(
    state: VerificationState,
    modifier: Modifier = Modifier
) {
    // The when is used as a value, so every VerificationState must have a branch here, and adding
    // a state means adding a color.
    val tint = when (state) {
        VerificationState.LIVE -> ValhallaGreen
        VerificationState.UNVERIFIED -> ValhallaMuted.copy(alpha = 0.55f)
        VerificationState.FAILED -> ValhallaCoral
    }
    Box(
        modifier = modifier
            .size(7.dp)
            .clip(CircleShape)
            .background(tint)
    )
}

/**
 * A station row card in the list: artwork, name, subtitle, quality badge,
 * verification dot, a live signal indicator and the liked-heart.
 */
@Composable
fun StationRowCard(
    station: RadioStation,
    isCurrent: Boolean,
    isPlaying: Boolean,
    isLiked: Boolean,
    onPlayClick: () -> Unit,
    onToggleLike: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The current station's row is raised to the elevated panel with a translucent gold border;
    // other rows use the plain panel and line colors.
    val container = if (isCurrent) ValhallaPanelElevated else ValhallaPanel
    val border = if (isCurrent) ValhallaGold.copy(alpha = 0.55f) else ValhallaLine
    // The whole card is one play button. The like IconButton inside takes its own clicks, so
    // tapping the heart toggles the like and does not start playback.
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .testTag("station_row_${station.id}")
            .clickable(
                role = Role.Button,
                onClickLabel = "Play ${station.name}",
                onClick = onPlayClick
            ),
        shape = RoundedCornerShape(16.dp),
        color = container,
        border = BorderStroke(1.dp, border)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The artwork border turns gold only for the current station.
            StationArtwork(
                station = station,
                size = 52.dp,
                cornerRadius = 11.dp,
                highlighted = isCurrent
            )
            Spacer(Modifier.width(12.dp))
            // Weight 1 gives the text column all the width left between the artwork and the like
            // button, so long names and subtitles are cut with an ellipsis and never push the
            // heart off the row.
            Column(modifier = Modifier.weight(1f)) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // The name row starts with the dot, then the name. The name is weighted too,
                    // so the signal bars, when present, keep their width at the end.
                    VerificationDot(state = station.verificationState())
                    Text(
                        text = station.name,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        color = if (isCurrent) ValhallaGoldBright else ValhallaInk,
                        style = MaterialTheme.typography.titleMedium,
                        modifier = Modifier.weight(1f)
                    )
                    // Only the current row shows the bars; isPlaying then picks animated gold or
                    // muted static bars.
                    if (isCurrent) {
                        LiveSignalBars(isPlaying = isPlaying)
                    }
                }
                Spacer(Modifier.height(3.dp))
                Text(
                    text = station.displaySubtitle(),
                    color = ValhallaMuted,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.bodySmall
                )
                Spacer(Modifier.height(5.dp))
                Row(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The Lossless chip appears only for high-fidelity stations. The quality badge
                    // after it is shown on every row.
                    if (station.isHighFidelity()) {
                        Surface(
                            shape = RoundedCornerShape(6.dp),
                            color = ValhallaIceContainer
                        ) {
                            Text(
                                text = "Lossless",
                                color = ValhallaIce,
                                style = MaterialTheme.typography.labelSmall,
                                modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp)
                            )
                        }
                    }
                    Surface(
                        shape = RoundedCornerShape(6.dp),
                        color = ValhallaObsidian.copy(alpha = 0.65f),
                        border = BorderStroke(0.5.dp, ValhallaLine)
                    ) {
                        Text(
                            text = station.qualityBadge(),
                            color = ValhallaMuted,
                            style = MaterialTheme.typography.labelSmall,
                            modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp)
                        )
                    }
                }
            }
            // The 48 dp button gives a full touch target around a 21 dp icon.
            IconButton(
                onClick = onToggleLike,
                modifier = Modifier
                    .size(48.dp)
                    .testTag("like_button_${station.id}")
            ) {
                Icon(
                    imageVector = if (isLiked) Icons.Filled.Favorite else Icons.Outlined.FavoriteBorder,
                    contentDescription = if (isLiked) {
                        // The description names what a tap will do, so a liked station reads as
                        // "unlike".
                        stringResource(R.string.cd_unlike)
                    } else {
                        stringResource(R.string.cd_like)
                    },
                    tint = if (isLiked) ValhallaRose else ValhallaMuted,
                    modifier = Modifier.size(21.dp)
                )
            }
        }
    }
}

/**
 * The persistent compact player dock with a transport row. Shows the station
 * artwork, a two-line title, and the shuffle / previous / play-pause / next
 * cluster. Tapping the titles calls [onExpandPlayer].
 */
@Composable
fun ValhallaDock(
    playback: PlaybackUiState,
    trackTitle: String?,
    onExpandPlayer: () -> Unit,
    onTogglePlayPause: () -> Unit,
    onPrevious: () -> Unit,
    onNext: () -> Unit,
    onToggleShuffle: () -> Unit,
    modifier: Modifier = Modifier
) {
    val station = playback.currentStation
    val hasStation = station != null
    // The first matching case wins: reconnecting, then error, then the stream's ICY title, then
    // trackTitle, then the station subtitle, then the waiting text. For example, ERROR with a null
    // errorMessage shows "Stream unavailable" even when an ICY title is set.
    val titleText = when {
        playback.status == PlaybackStatus.RECONNECTING -> stringResource(R.string.reconnecting_live)
        playback.status == PlaybackStatus.ERROR -> playback.errorMessage ?: "Stream unavailable"
        !playback.trackTitle.isNullOrBlank() -> playback.trackTitle
        !trackTitle.isNullOrBlank() -> trackTitle
        station != null -> station.displaySubtitle()
        else -> stringResource(R.string.stations_waiting)
    }

    // The padding is applied before the height, so the dock takes 76 dp of vertical space while
    // the visible rounded panel is 64 dp tall.
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 10.dp, vertical = 6.dp)
            .height(DockHeight)
        .testTag("valhalla_dock"),
        shape = RoundedCornerShape(20.dp),
        color = ValhallaPanelElevated.copy(alpha = 0.97f),
        border = BorderStroke(1.dp, if (playback.isPlaying) ValhallaGold.copy(alpha = 0.45f) else ValhallaLineStrong),
        shadowElevation = 10.dp
    ) {
        // The Row repeats DockHeight so its children center vertically across the full panel.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(DockHeight)
                .padding(horizontal = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Unlike the list row, the dock artwork is highlighted by isPlaying, not by being
            // current.
            StationArtwork(
                station = station,
                size = 46.dp,
                cornerRadius = 12.dp,
                highlighted = playback.isPlaying,
                modifier = Modifier.testTag("dock_artwork")
            )
            Spacer(Modifier.width(10.dp))
            // The titles open the full player only when a station exists; without one the click is
            // disabled.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .clickable(
                        enabled = hasStation,
                        role = Role.Button,
                        onClickLabel = "Open the now playing player",
                        onClick = onExpandPlayer
                    )
                    .testTag("dock_titles"),
                verticalArrangement = Arrangement.Center
            ) {
                // Fixed line heights of 22 dp and 16 dp keep the titles at 38 dp, so changing text
                // never changes the dock layout.
                Text(
                    text = station?.name ?: stringResource(R.string.choose_station),
                    color = if (hasStation) ValhallaInk else ValhallaMuted,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.titleMedium,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(22.dp)
                        .testTag("dock_station_name")
                )
                Text(
                    text = titleText,
                    color = when {
                        // The error color takes precedence over the playing color.
                        playback.status == PlaybackStatus.ERROR -> ValhallaCoral
                        playback.isPlaying -> ValhallaGoldBright.copy(alpha = 0.9f)
                        else -> ValhallaMuted
                    },
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(16.dp)
                        .testTag("dock_track_name")
                )
            }
            Spacer(Modifier.width(4.dp))
            // Shuffle stays enabled even with no station; its tint and description reflect the
            // current shuffle state.
            DockButton(
                icon = Icons.Filled.Shuffle,
                contentDescription = if (playback.shuffleEnabled) stringResource(R.string.cd_shuffle_off) else stringResource(R.string.cd_shuffle),
                onClick = onToggleShuffle,
                size = 21.dp,
                tint = if (playback.shuffleEnabled) ValhallaGoldBright else ValhallaMuted,
                testTag = "dock_shuffle",
                enabled = true
            )
            // Previous and next are disabled and dimmed to half-alpha muted when no station is
            // loaded.
            DockButton(
                icon = Icons.Filled.SkipPrevious,
                contentDescription = stringResource(R.string.cd_previous),
                onClick = onPrevious,
                size = 22.dp,
                tint = if (hasStation) ValhallaInk else ValhallaMuted.copy(alpha = 0.5f),
                testTag = "dock_previous",
                enabled = hasStation
            )
            // Play/pause is always enabled and is the only button with a filled background. While
            // buffering, a spinner replaces its icon, and the button can still be tapped.
            DockButton(
                icon = if (playback.isPlaying) Icons.Filled.Pause else Icons.Filled.PlayArrow,
                contentDescription = if (playback.isPlaying) stringResource(R.string.cd_pause) else stringResource(R.string.cd_play),
                onClick = onTogglePlayPause,
                size = 24.dp,
                tint = ValhallaGoldOnPrimary,
                background = ValhallaGoldBright,
                testTag = "dock_play_pause",
                enabled = true,
                showSpinner = playback.isBuffering
            )
            DockButton(
                icon = Icons.Filled.SkipNext,
                contentDescription = stringResource(R.string.cd_next),
                onClick = onNext,
                size = 22.dp,
                tint = if (hasStation) ValhallaInk else ValhallaMuted.copy(alpha = 0.5f),
                testTag = "dock_next",
                enabled = hasStation
            )
        }
    }
}

/**
 * Draws a circular transport button. Passing a background makes it the larger filled primary
 * control (46 dp instead of 40 dp). The click label reuses the icon's content description, so both
 * accessibility channels announce the same action, and a disabled button ignores taps but is still
 * drawn. showSpinner swaps the icon for a progress ring in the same tint.
 */
@Composable
private fun DockButton(
    icon: ImageVector,
    contentDescription: String,
    onClick: () -> Unit,
    size: Dp,
    tint: Color,
    enabled: Boolean,
    testTag: String,
    background: Color? = null,
    showSpinner: Boolean = false
) {
    val hit = if (background != null) 46.dp else 40.dp
    // The 1 dp padding comes before size, so each button occupies 42 or 48 dp of width. clip comes
    // before background and clickable, so both the fill and the ripple are circular.
    Box(
        modifier = Modifier
            .padding(horizontal = 1.dp)
            .size(hit)
            .clip(CircleShape)
            .background(background ?: Color.Transparent)
            .clickable(
                enabled = enabled,
                role = Role.Button,
                onClickLabel = contentDescription,
                onClick = onClick
            )
            .testTag(testTag),
        contentAlignment = Alignment.Center
    ) {
        // The spinner is 20 dp whatever the icon size, and it uses the tint, so it contrasts with
        // the filled background on the play button.
        if (showSpinner) {
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                color = tint,
                strokeWidth = 2.2.dp
            )
        } else {
            Icon(
                imageVector = icon,
                contentDescription = contentDescription,
                tint = tint,
                modifier = Modifier.size(size)
            )
        }
    }
}

/*
 * Draws a fixed "HI-FI" tag as small label text in the ValhallaIce colour.
 */
@Composable
fun ValhallaLabel() {
    // The function takes no parameters, so callers cannot change the text, padding or style.
    Text(
        "HI-FI",
        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
        style = MaterialTheme.typography.labelSmall,
        color = ValhallaIce
    )
}
