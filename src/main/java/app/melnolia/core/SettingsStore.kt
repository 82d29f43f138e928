package app.melnolia.core

interface SettingsStore {
    fun themeMode(): ThemeMode
    fun setThemeMode(mode: ThemeMode)
    fun selectedBikeId(): String?
    fun setSelectedBikeId(id: String)

    fun dashResolution(): DashResolution
    fun setDashResolution(resolution: DashResolution)
    fun dashEnabled(): Boolean
    fun setDashEnabled(enabled: Boolean)

    /** No-op defaults for stores that don't persist these settings. */
    fun dashMargins(): DashMargins = DashMargins()
    /**
     * Default setters discard the value, so the matching getter keeps returning its default.
     */
    fun setDashMargins(margins: DashMargins) {}
    fun dashMarginColor(): DashMarginColor = DashMarginColor.Black
    fun setDashMarginColor(color: DashMarginColor) {}

    /** Package of the dash app, or null when none is set. */
    fun dashAppPackage(): String? = null
    /**
     * A store that persists no DPI always reports [DashDpi.DEFAULT].
     */
    fun dashDpi(): Int = DashDpi.DEFAULT
    fun setDashAppPackage(packageName: String?) {}
    fun setDashDpi(dpi: Int) {}
}
