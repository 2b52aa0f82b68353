/*
 * Provides fixed button labels for the sign-in sheet, each a RowScope lambda so it fits a button's
 * row content slot.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.example.ui.theme.ValhallaMuted

internal object SignInSheetLabels {
  internal val signOutLabel: @Composable RowScope.() -> Unit = {
    Text("Sign out")
  }

  internal val openSiteLabel: @Composable RowScope.() -> Unit = {
    Text("Open app.example")
  }

  /**
   * Only this label sets a colour, the muted one.
   */
  internal val notNowLabel: @Composable RowScope.() -> Unit = {
    Text("Not now", color = ValhallaMuted)
  }
}
