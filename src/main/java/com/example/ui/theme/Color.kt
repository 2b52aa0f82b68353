/*
 * Defines the app's two colour palettes and exposes the active one to Compose through a
 * composition local that falls back to the dark palette. UI code reads colours through the
 * composable getters at the bottom, which resolve against whichever palette the nearest provider
 * supplies, so swapping the provided palette re-themes every caller. StationTones is the
 * exception: its fixed colour pairs ignore the palette.
 */
package com.example.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/**
 * One palette's colours, read by the getters at the bottom. [isDark] tells which mode it belongs
 * to; [scrim] is the dark scheme's scrim (the light scheme uses its own).
 */
data class ValhallaPalette(
    val isDark: Boolean,
    val obsidian: Color,
    val obsidianSoft: Color,
    val panel: Color,
    val panelElevated: Color,
    val panelHigh: Color,
    val ink: Color,
    val inkSoft: Color,
    val muted: Color,
    val dim: Color,
    val gold: Color,
    val goldBright: Color,
    val goldDark: Color,
    val goldOnPrimary: Color,
    val ice: Color,
    val iceContainer: Color,
    val rose: Color,
    val roseContainer: Color,
    val green: Color,
    val coral: Color,
    val line: Color,
    val lineStrong: Color,
    val selection: Color,
    val scrim: Color = Color(0x99000000),
)

/**
 * Shared by both palettes as their gold, so this accent looks the same in light and dark mode
 * while the other gold shades differ.
 */
val ValhallaAccent = Color(0xFFE8B96E)

/**
 * Selection repeats obsidian here, and the light palette does the same with its own obsidian. Line
 * and lineStrong are translucent white, so they tint whatever panel they sit over instead of
 * replacing it.
 */
val DarkValhallaPalette = ValhallaPalette(
    isDark = true,
    obsidian = Color(0xFF07080A),
    obsidianSoft = Color(0xFF0B0C0F),
    panel = Color(0xFF101115),
    panelElevated = Color(0xFF15171C),
    panelHigh = Color(0xFF1C1F26),
    ink = Color(0xFFF6F2EA),
    inkSoft = Color(0xFFD6D1C7),
    muted = Color(0xFFA09B92),
    dim = Color(0xFF6F6B63),
    gold = ValhallaAccent,
    goldBright = Color(0xFFF7D9A2),
    goldDark = Color(0xFF3B2D18),
    goldOnPrimary = Color(0xFF140F06),
    ice = Color(0xFFA8C8E8),
    iceContainer = Color(0xFF1A2836),
    rose = Color(0xFFF08FA2),
    roseContainer = Color(0xFF3A1B24),
    green = Color(0xFF8FD7B1),
    coral = Color(0xFFFF9A8B),
    line = Color(0x17FFFFFF),
    lineStrong = Color(0x29FFFFFF),
    selection = Color(0xFF07080A),
)

/**
 * Mirrors the dark palette field for field, with the line colours as translucent black instead of
 * white.
 */
val LightValhallaPalette = ValhallaPalette(
    isDark = false,
    obsidian = Color(0xFFF6F1E6),
    obsidianSoft = Color(0xFFEFE8DA),
    panel = Color(0xFFFFFDF8),
    panelElevated = Color(0xFFFBF6EC),
    panelHigh = Color(0xFFF1E8D7),
    ink = Color(0xFF16130D),
    inkSoft = Color(0xFF2E2A22),
    muted = Color(0xFF6A6255),
    dim = Color(0xFF8B8375),
    gold = ValhallaAccent,
    goldBright = Color(0xFF77530F),
    goldDark = Color(0xFFF3E3C2),
    goldOnPrimary = Color(0xFF1A1206),
    ice = Color(0xFF2E5878),
    iceContainer = Color(0xFFE1EDF6),
    rose = Color(0xFF9C3450),
    roseContainer = Color(0xFFF8E2E7),
    green = Color(0xFF2C6B4C),
    coral = Color(0xFF9E3324),
    line = Color(0x14000000),
    lineStrong = Color(0x26000000),
    selection = Color(0xFFF6F1E6),
)

/**
 * Being static, changing the provided palette recomposes the whole subtree under the provider.
 * Without a provider, reads get the dark palette.
 */
val LocalValhallaPalette = staticCompositionLocalOf { DarkValhallaPalette }

/**
 * Constant pairs that do not come from the palette, so they do not change between light and dark
 * mode. There are six entries, so an index must stay in 0..5.
 */
val StationTones: List<Pair<Color, Color>> = listOf(
    Color(0xFF2B2216) to Color(0xFF120F0B),
    Color(0xFF1D2C3A) to Color(0xFF0B1117),
    Color(0xFF38202C) to Color(0xFF140C10),
    Color(0xFF1E322B) to Color(0xFF0B1311),
    Color(0xFF32293C) to Color(0xFF120E17),
    Color(0xFF3D281C) to Color(0xFF150E0A),
)

/**
 * Each getter is composable because it reads LocalValhallaPalette.current, so it can only be
 * called during composition and returns the nearest provided palette's value.
 */
val ValhallaObsidian: Color @Composable get() = LocalValhallaPalette.current.obsidian
val ValhallaObsidianSoft: Color @Composable get() = LocalValhallaPalette.current.obsidianSoft
val ValhallaPanel: Color @Composable get() = LocalValhallaPalette.current.panel
val ValhallaPanelElevated: Color @Composable get() = LocalValhallaPalette.current.panelElevated
val ValhallaPanelHigh: Color @Composable get() = LocalValhallaPalette.current.panelHigh
val ValhallaInk: Color @Composable get() = LocalValhallaPalette.current.ink
val ValhallaInkSoft: Color @Composable get() = LocalValhallaPalette.current.inkSoft
val ValhallaMuted: Color @Composable get() = LocalValhallaPalette.current.muted
val ValhallaDim: Color @Composable get() = LocalValhallaPalette.current.dim
val ValhallaGold: Color @Composable get() = LocalValhallaPalette.current.gold
val ValhallaGoldBright: Color @Composable get() = LocalValhallaPalette.current.goldBright
val ValhallaGoldDark: Color @Composable get() = LocalValhallaPalette.current.goldDark
val ValhallaGoldOnPrimary: Color @Composable get() = LocalValhallaPalette.current.goldOnPrimary
val ValhallaIce: Color @Composable get() = LocalValhallaPalette.current.ice
val ValhallaIceContainer: Color @Composable get() = LocalValhallaPalette.current.iceContainer
val ValhallaRose: Color @Composable get() = LocalValhallaPalette.current.rose
val ValhallaRoseContainer: Color @Composable get() = LocalValhallaPalette.current.roseContainer
val ValhallaGreen: Color @Composable get() = LocalValhallaPalette.current.green
val ValhallaCoral: Color @Composable get() = LocalValhallaPalette.current.coral
val ValhallaLine: Color @Composable get() = LocalValhallaPalette.current.line
val ValhallaLineStrong: Color @Composable get() = LocalValhallaPalette.current.lineStrong
