/*
 * Stores composable lambdas as top-level values for the app's root content, its snackbar look and
 * its navigation rail header. The root lambda gets a RadioViewModel, reads its UI state, and
 * passes the theme mode to RadioValhallaTheme before drawing RadioValhallaApp with that same view
 * model.
 */
package com.example

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarData
import androidx.compose.runtime.Composable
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

internal val appContent: @Composable () -> Unit = @Composable {
    val radioViewModel = viewModel<RadioViewModel>()
    // Collection pauses while the lifecycle is below STARTED, and each new themeMode recomposes
    // the theme wrapper.
    val uiState = radioViewModel.uiState.collectAsStateWithLifecycle()
    RadioValhallaTheme(
        mode = uiState.value.themeMode
    ) {
        // Passing the same instance means the theme and the app read one shared state source.
        RadioValhallaApp(model = radioViewModel)
    }
}

/**
 * Replaces Material's default snackbar colours with the Valhalla panel, ink and gold palette.
 */
internal val valhallaSnackbar: @Composable (data: SnackbarData) -> Unit = @Composable {
    data -> Snackbar(
    snackbarData = data,
    containerColor = ValhallaPanelElevated,
    contentColor = ValhallaInk,
    actionColor = ValhallaGold
)

}

/**
 * The ColumnScope receiver lets this lambda fill a column-based slot such as a rail header.
 */
internal val navigationRailHeader: @Composable ColumnScope.() -> Unit = {
    ValhallaBrandMark(
        modifier = Modifier.padding(vertical = 12.dp),
        size = 30.dp
    )
}
