/*
 * Maps each setting to one key in a private preferences file. Enum settings are stored by name and
 * read back by matching that name, so a stored name that matches no entry falls back to the
 * default instead of throwing. Writes go through put, which applies them asynchronously; reads see
 * the new value at once from the in-memory copy.
 */
package app.melnolia.android

import android.content.Context
import android.content.SharedPreferences
import app.melnolia.core.DashDpi
import app.melnolia.core.DashMarginColor
import app.melnolia.core.DashMargins
import app.melnolia.core.DashResolution
import app.melnolia.core.SettingsStore
import app.melnolia.core.ThemeMode

/** [SettingsStore] kept in the app's SharedPreferences; unknown or missing values read as defaults. */
class AndroidSettingsStore(context: Context) : SettingsStore {
    private val prefs = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * A missing key, or a name that matches no entry, gives SYSTEM.
     */
    override fun themeMode(): ThemeMode =
        ThemeMode.entries.firstOrNull { it.name == prefs.getString(THEME, null) } ?: ThemeMode.SYSTEM

    override fun setThemeMode(mode: ThemeMode) = put { putString(THEME, mode.name) }

    /** Null until a bike was chosen. */
    override fun selectedBikeId(): String? = prefs.getString(BIKE, null)

    override fun setSelectedBikeId(id: String) = put { putString(BIKE, id) }

    override fun dashResolution(): DashResolution =
        DashResolution.entries.firstOrNull { it.name == prefs.getString(RESOLUTION, null) } ?: DashResolution.DEFAULT

    override fun setDashResolution(resolution: DashResolution) = put { putString(RESOLUTION, resolution.name) }

    override fun dashEnabled(): Boolean = prefs.getBoolean(DASH_ENABLED, false)

    override fun setDashEnabled(enabled: Boolean) = put { putBoolean(DASH_ENABLED, enabled) }

    /**
     * Each side falls back to the DashMargins() default on its own, so a store holding only the
     * left margin keeps the default bottom.
     */
    override fun dashMargins(): DashMargins = DashMargins().let {
        DashMargins(prefs.getInt(MARGIN_LEFT, it.left), prefs.getInt(MARGIN_BOTTOM, it.bottom))
    }

    override fun setDashMargins(margins: DashMargins) =
        put { putInt(MARGIN_LEFT, margins.left).putInt(MARGIN_BOTTOM, margins.bottom) }

    /**
     * fromName receives null when nothing is stored.
     */
    override fun dashMarginColor(): DashMarginColor = DashMarginColor.fromName(prefs.getString(MARGIN_COLOR, null))

    override fun setDashMarginColor(color: DashMarginColor) = put { putString(MARGIN_COLOR, color.name) }

    override fun dashAppPackage(): String? = prefs.getString(DASH_APP, null)

    /**
     * A null value removes the key, so dashAppPackage reads null again.
     */
    override fun setDashAppPackage(packageName: String?) = put { putString(DASH_APP, packageName) }

    /**
     * The stored int is returned unchecked; DashDpi.DEFAULT applies only when the key is absent.
     */
    override fun dashDpi(): Int = prefs.getInt(DASH_DPI, DashDpi.DEFAULT)

    override fun setDashDpi(dpi: Int) = put { putInt(DASH_DPI, dpi) }

    /**
     * All changes from one call share a single editor, so both margins are applied together.
     */
    private fun put(edit: SharedPreferences.Editor.() -> Unit) = prefs.edit().apply(edit).apply()

    private companion object {
        const val PREFS = "melnolia_settings"
        const val THEME = "theme_mode"
        const val BIKE = "selected_bike_id"
        const val RESOLUTION = "dash_resolution"
        const val DASH_ENABLED = "dash_enabled"
        const val MARGIN_LEFT = "dash_margin_left"
        const val MARGIN_BOTTOM = "dash_margin_bottom"
        const val MARGIN_COLOR = "dash_margin_color"
        const val DASH_APP = "dash_app_package"
        const val DASH_DPI = "dash_dpi"
    }
}
