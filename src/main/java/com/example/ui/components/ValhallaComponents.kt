/*
 * Draws a fixed "HI-FI" tag as small label text in the ValhallaIce colour.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.ui.theme.ValhallaIce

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
