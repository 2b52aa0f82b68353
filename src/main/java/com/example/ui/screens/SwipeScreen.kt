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
import com.example.ui.theme.valhallaGoldBright
import com.example.ui.theme.valhallaIce
import com.example.ui.theme.valhallaMuted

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
        tint = valhallaMuted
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
        color = valhallaGoldBright,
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
        color = valhallaIce,
        style = MaterialTheme.typography.labelMedium
    )
}
