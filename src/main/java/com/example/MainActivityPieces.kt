/*
 * Supplies three fixed composable lambdas: the app root, which gets the radio view model and
 * themes the app from its state; a snackbar in the panel, ink and gold colours; and a brand mark
 * for a column. As object-level values, each is built once and reused.
 */
package com.example

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarData
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel

import com.example.ui.components.ValhallaBrandMark
import com.example.ui.theme.RadioValhallaTheme
import com.example.ui.theme.ValhallaGold
import com.example.ui.theme.ValhallaInk
import com.example.ui.theme.ValhallaPanelElevated
import com.example.viewmodel.RadioViewModel

internal object MainActivityPieces {
  /**
   * Recomposes on each uiState emission, so a themeMode change re-themes the whole app, and
   * collection stops while the lifecycle is below STARTED.
   */
  internal val appContent: @Composable () -> Unit = {
    val viewModel: RadioViewModel = viewModel()
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    RadioValhallaTheme(mode = state.themeMode) {
      RadioValhallaApp(model = viewModel)
    }
  }

  internal val valhallaSnackbar: @Composable (SnackbarData) -> Unit = { data: SnackbarData ->
    Snackbar(
      snackbarData = data,
      containerColor = ValhallaPanelElevated,
      contentColor = ValhallaInk,
      actionColor = ValhallaGold,
    )
  }

  /**
   * With no horizontal padding and 12 dp above and below, the 30 dp mark fills 54 dp of column
   * height.
   */
  internal val navigationRailHeader: @Composable ColumnScope.() -> Unit = {
    ValhallaBrandMark(modifier = Modifier.padding(horizontal = 0.dp, vertical = 12.dp), size = 30.dp)
  }
}
