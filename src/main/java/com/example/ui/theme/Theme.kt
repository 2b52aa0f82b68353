/*
 * Resolves a theme mode to light or dark, picks the matching Valhalla palette and maps it onto a
 * Material color scheme. The composable then provides that palette through LocalValhallaPalette
 * and wraps the content in MaterialTheme with shapes and typography that are the same in both
 * modes. One dark flag drives the palette, the color scheme and the system bar icon appearance, so
 * all three always agree.
 */
package com.example.ui.theme

import android.app.Activity
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowCompat

/**
 * Maps the Valhalla palette onto a Material dark color scheme.
 */
private fun darkScheme(p: ValhallaPalette) = darkColorScheme(
    primary = p.gold,
    onPrimary = p.goldOnPrimary,
    primaryContainer = p.goldDark,
    onPrimaryContainer = p.goldBright,
    secondary = p.ice,
    onSecondary = p.obsidian,
    secondaryContainer = p.iceContainer,
    onSecondaryContainer = p.ice,
    tertiary = p.rose,
    onTertiary = p.obsidian,
    tertiaryContainer = p.roseContainer,
    onTertiaryContainer = p.rose,
    background = p.obsidian,
    onBackground = p.ink,
    surface = p.panel,
    onSurface = p.ink,
    surfaceContainer = p.panel,
    surfaceVariant = p.panelElevated,
    onSurfaceVariant = p.muted,
    surfaceContainerHigh = p.panelElevated,
    surfaceContainerHighest = p.panelHigh,
    surfaceContainerLow = p.obsidianSoft,
    surfaceContainerLowest = p.obsidian,
    outline = p.lineStrong,
    outlineVariant = p.line,
    scrim = p.scrim,
    error = p.coral,
    onError = p.obsidian,
)

/**
 * Fixed scrim color used only by the light scheme, in place of the palette's scrim that the dark
 * scheme uses.
 */
private val LightScrim = Color(0x66000000)

/**
 * Shared by both modes; corner radii grow from 8 dp for extraSmall to 28 dp for extraLarge.
 */
private val ValhallaShapes = Shapes(
    extraSmall = RoundedCornerShape(8.dp),
    small = RoundedCornerShape(10.dp),
    medium = RoundedCornerShape(16.dp),
    large = RoundedCornerShape(22.dp),
    extraLarge = RoundedCornerShape(28.dp),
)

/**
 * Same role mapping as darkScheme except that onSecondary, onTertiary and onError use panel
 * instead of obsidian, surfaceContainerLowest is panel, and scrim is LightScrim.
 */
private fun lightScheme(p: ValhallaPalette) = lightColorScheme(
    primary = p.gold,
    onPrimary = p.goldOnPrimary,
    primaryContainer = p.goldDark,
    onPrimaryContainer = p.goldBright,
    secondary = p.ice,
    onSecondary = p.panel,
    secondaryContainer = p.iceContainer,
    onSecondaryContainer = p.ice,
    tertiary = p.rose,
    onTertiary = p.panel,
    tertiaryContainer = p.roseContainer,
    onTertiaryContainer = p.rose,
    background = p.obsidian,
    onBackground = p.ink,
    surface = p.panel,
    onSurface = p.ink,
    surfaceContainer = p.panel,
    surfaceVariant = p.panelElevated,
    onSurfaceVariant = p.muted,
    surfaceContainerHigh = p.panelElevated,
    surfaceContainerHighest = p.panelHigh,
    surfaceContainerLow = p.obsidianSoft,
    surfaceContainerLowest = p.panel,
    outline = p.lineStrong,
    outlineVariant = p.line,
    scrim = LightScrim,
    error = p.coral,
    onError = p.panel,
)

/**
 * Valhalla theme. The whole UI reads the palette from
 * [LocalValhallaPalette]; [ValhallaThemeMode.SYSTEM] follows the device.
 */
@Composable
fun RadioValhallaTheme(
    mode: ValhallaThemeMode = ValhallaThemeMode.SYSTEM,
    content: @Composable () -> Unit,
) {
    // SYSTEM reads the device setting during composition; DARK and LIGHT ignore it.
    val darkTheme = when (mode) {
        ValhallaThemeMode.SYSTEM -> isSystemInDarkTheme()
        ValhallaThemeMode.DARK -> true
        ValhallaThemeMode.LIGHT -> false
    }
    val palette = if (darkTheme) DarkValhallaPalette else LightValhallaPalette

    // Status and navigation bar icons follow the theme so light mode has dark
    // glyphs on the light background, and dark mode light glyphs.
    val view = LocalView.current
    // Edit mode means a tooling preview with no real window, so the bar update is skipped there.
    if (!view.isInEditMode) {
        // Runs after every successful composition, so the bar flags are reapplied whenever
        // darkTheme changes; if the view's context is not an Activity, the cast yields null and
        // nothing is set.
        SideEffect {
            (view.context as? Activity)?.window?.let { window ->
                WindowCompat.getInsetsController(window, view).apply {
                    // A light-appearance bar draws dark icons, hence the inverted flag.
                    isAppearanceLightStatusBars = !darkTheme
                    isAppearanceLightNavigationBars = !darkTheme
                }
            }
        }
    }

    // Provided outside MaterialTheme so content can read the raw palette and the derived color
    // scheme, which both come from the same palette.
    CompositionLocalProvider(LocalValhallaPalette provides palette) {
        MaterialTheme(
            colorScheme = if (darkTheme) darkScheme(palette) else lightScheme(palette),
            shapes = ValhallaShapes,
            typography = valhallaTypography,
            content = content,
        )
    }
}
