/*
 * Bundles a route string, a label resource id and two icon vectors.
 */
package com.example

import androidx.compose.ui.graphics.vector.ImageVector

data class ValhallaNavDestination(
    val route: String,
    val labelRes: Int,
    val selectedIcon: ImageVector,
    val unselectedIcon: ImageVector
)
