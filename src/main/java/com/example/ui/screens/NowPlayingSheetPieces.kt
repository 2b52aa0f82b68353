/*
 * Holds fixed pieces of composable content for the now-playing sheet, each a parameterless lambda
 * stored once in an object so every caller gets the same instance. The pieces are a drive-mode
 * label row, share, close, retry and skip icons, and a text badge. They read only theme colours,
 * typography and string resources, so they keep no shared state and can be used in any order.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.DirectionsCar
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.example.R
import com.example.ui.theme.ValhallaGold
import com.example.ui.theme.ValhallaIce
import com.example.ui.theme.ValhallaInk
import com.example.ui.theme.ValhallaMuted

internal object NowPlayingSheetPieces {
  /**
   * Lays out an 18 dp gold car icon and the drive-mode label in one row, with 6 dp between them,
   * centred vertically and padded 12 dp horizontally and 8 dp vertically.
   */
  internal val driveModeLabel: @Composable () -> Unit = {
    Row(modifier = 
        
        Modifier.padding(horizontal = 12.dp, vertical = 8.dp), horizontalArrangement =
        Arrangement.spacedBy(6.dp), verticalAlignment =
        Alignment.CenterVertically) {
      Icon(Icons.Filled.DirectionsCar, contentDescription = stringResource(R.string.cd_drive_mode)
          , modifier = 
          
          Modifier.size(18.dp), tint = ValhallaGold)
      Text(stringResource(R.string.drive_mode), style =
          MaterialTheme.typography.labelLarge, color = ValhallaInk)
    }
  }

  /**
   * Share and close icons use the muted tint and the icon's default size.
   */
  internal val shareIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.Share, contentDescription = stringResource(R.string.cd_share_station), tint
        = ValhallaMuted)
  }

  internal val closeIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.Close, contentDescription = stringResource(R.string.cd_close), tint =
        ValhallaMuted)
  }

  /**
   * The badge text is a literal rather than a string resource, and its 10 dp by 4 dp padding sets
   * the badge's inner spacing.
   */
  internal val hiFiBadge: @Composable () -> Unit = {
    Text("HI-FI", modifier = 
        
        Modifier.padding(horizontal = 10.dp, vertical = 4.dp), color = ValhallaIce,
        style = MaterialTheme.typography.labelMedium)
  }

  /**
   * The gold tint sets the retry icon apart from the muted share and close icons, and its
   * description is a literal.
   */
  internal val retryIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.Refresh, contentDescription = "Retry stream", tint = ValhallaGold)
  }

  /**
   * At 34 dp, the previous and next icons are the largest here, drawn in the ink tint.
   */
  internal val previousIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.SkipPrevious, contentDescription = stringResource(R.string.cd_previous),
        modifier = 
        
        Modifier.size(34.dp), tint = ValhallaInk)
  }

  internal val nextIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.SkipNext, contentDescription = stringResource(R.string.cd_next), modifier =
        
        Modifier.size(34.dp), tint = ValhallaInk)
  }
}
