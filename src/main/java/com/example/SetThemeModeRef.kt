/*
 * Binds a RadioViewModel receiver into a one-argument callback that passes each ValhallaThemeMode
 * to setThemeMode.
 */
package com.example

import com.example.ui.theme.ValhallaThemeMode
import com.example.viewmodel.RadioViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The signature string names ValhallaThemeMode by its full package path with slashes.
 */
private class SetThemeModeRef(receiver: Any?) : FunctionReferenceImpl(1, receiver, RadioViewModel::class.java, "setThemeMode", "setThemeMode(Lcom/example/ui/theme/ValhallaThemeMode;)V", 0), (ValhallaThemeMode) -> Any? { override fun invoke(mode: ValhallaThemeMode) = (receiver as RadioViewModel).setThemeMode(mode) }
