/*
 * Renders a dismissible sponsored card from a HouseAd: a sponsor label, a headline, an optional
 * body and an optional call-to-action button that opens the ad's link. Data flows one way from the
 * ad into Text composables. The card's only outputs are the caller's onDismiss callback and a link
 * opened through LocalUriHandler. One https check, computed per composition, both decides whether
 * the button exists and supplies the URL it opens. Test tags mark the card, the action and the
 * dismiss button for UI tests.
 */
package com.example.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.data.ads.HouseAd
import com.example.ui.theme.ValhallaGold
import com.example.ui.theme.ValhallaGoldBright
import com.example.ui.theme.ValhallaInk
import com.example.ui.theme.ValhallaLine
import com.example.ui.theme.ValhallaMuted
import com.example.ui.theme.ValhallaPanelElevated
import com.example.ui.theme.ValhallaPanelHigh
import java.util.Locale

/**
 * Sponsored/house card. The CTA and close targets are sized for comfortable tapping.
 */
@Composable
fun SponsoredCard(
    ad: HouseAd,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Read here in composable scope because CompositionLocals can't be read inside the
    // non-composable click lambda, which captures this handler instead.
    val uriHandler = LocalUriHandler.current
    // Only https:// URLs are actionable; anything else is treated as a non-actionable ad.
    val safeUrl = ad.url?.takeIf { it.startsWith("https://") }
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .testTag("sponsored_card"),
        shape = RoundedCornerShape(16.dp),
        color = ValhallaPanelElevated,
        border = BorderStroke(1.dp, ValhallaGold.copy(alpha = 0.32f)),
    ) {
        // The end padding is only 4dp because the 48dp dismiss button at the row's end already
        // leaves empty space around its icon.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 14.dp, top = 10.dp, end = 4.dp, bottom = 10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // weight(1f) gives the text column whatever width remains after the fixed-size dismiss
            // button, so long text ellipsizes instead of pushing the button off the row.
            Column(modifier = Modifier.weight(1f)) {
                // isBlank treats empty and whitespace-only sponsors alike, so a sponsor of "  "
                // falls back to the fixed label.
                val sponsorLabel = if (ad.sponsor.isBlank()) "Radio Valhalla" else ad.sponsor
                // Locale.ROOT keeps uppercasing independent of the device locale; a sponsor
                // "north" always yields "SPONSORED · NORTH".
                Text(
                    text = "SPONSORED · ${sponsorLabel.uppercase(Locale.ROOT)}",
                    color = ValhallaGoldBright,
                    style = MaterialTheme.typography.labelSmall,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                Spacer(modifier = Modifier.height(3.dp))
                // The headline is always shown and is capped at two lines.
                Text(
                    text = ad.headline,
                    color = ValhallaInk,
                    style = MaterialTheme.typography.titleSmall,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                )
                // The body and its spacer are skipped together, so a blank body leaves no extra
                // gap under the headline.
                if (ad.body.isNotBlank()) {
                    Spacer(modifier = Modifier.height(2.dp))
                    Text(
                        text = ad.body,
                        color = ValhallaMuted,
                        style = MaterialTheme.typography.bodySmall,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                    )
                }
                // A null safeUrl, from a missing or non-https URL, drops both the button and its
                // spacer, leaving the card with no action.
                if (safeUrl != null) {
                    Spacer(modifier = Modifier.height(6.dp))
                    // The 44dp minimum height keeps the button tappable even with a short label;
                    // larger font scales can make it taller.
                    Surface(
                        modifier = Modifier
                            .heightIn(min = 44.dp)
                            .testTag("sponsored_card_action")
                            .clickable {
                                // runCatching swallows any exception from openUri, for example
                                // when no app can handle the link, so a failed open does nothing
                                // instead of crashing.
                                runCatching { uriHandler.openUri(safeUrl) }
                            },
                        shape = RoundedCornerShape(10.dp),
                        color = ValhallaPanelHigh,
                        border = BorderStroke(1.dp, ValhallaLine),
                    ) {
                        Row(
                            modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // A null cta and a blank cta both fall back to "Learn more".
                            Text(
                                text = ad.cta?.takeIf { it.isNotBlank() } ?: "Learn more",
                                color = ValhallaGoldBright,
                                style = MaterialTheme.typography.labelLarge,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1,
                            )
                            Spacer(modifier = Modifier.width(4.dp))
                        }
                    }
                }
            }
            // Explicit 48dp tap target for dismiss.
            IconButton(
                onClick = onDismiss,
                modifier = Modifier
                    .size(48.dp)
                    .testTag("sponsored_card_dismiss"),
            ) {
                // The contentDescription gives screen readers a label for this icon-only button.
                Icon(
                    Icons.Outlined.Close,
                    contentDescription = "Dismiss sponsored card",
                    tint = ValhallaMuted,
                )
            }
        }
    }
    // This spacer sits outside the Surface, so it adds 2dp below the card in the caller's layout
    // rather than inside the card.
    Spacer(modifier = Modifier.height(2.dp))
}
