/*
 * Theme choices that a SettingsStore returns from themeMode() and accepts in setThemeMode().
 */
package app.melnolia.core

enum class ThemeMode { SYSTEM, LIGHT, DARK }
