package com.example.ui.theme

/** Light or dark, or whatever the device uses; stored by its [name]. */
enum class ValhallaThemeMode {
    SYSTEM, LIGHT, DARK;

    companion object {
        /** The mode stored under [name]; SYSTEM for none or an unknown name. */
        fun fromStorage(name: String?): ValhallaThemeMode = entries.firstOrNull { it.name == name } ?: SYSTEM
    }
}
