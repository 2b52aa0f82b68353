package com.example

import com.example.ui.theme.ValhallaThemeMode
import com.example.viewmodel.RadioViewModel

/**
 * Forwards a chosen ValhallaThemeMode to setThemeMode, giving callers a (ValhallaThemeMode) ->
 * Unit callback.
 */
class SetThemeModeAction(private val viewModel: RadioViewModel) : (ValhallaThemeMode) -> Unit {
    override fun invoke(mode: ValhallaThemeMode) = viewModel.setThemeMode(mode)
}
