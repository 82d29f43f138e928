/*
 * Checks that AndroidSettingsStore persists its settings. One instance writes all eight settings,
 * and a second instance on the same context reads them back. Both sides go into a single list
 * assertion, so a mismatch shows every value at once.
 */
package app.melnolia.android

import androidx.test.core.app.ApplicationProvider
import app.melnolia.core.DashMarginColor
import app.melnolia.core.DashMargins
import app.melnolia.core.DashResolution
import app.melnolia.core.ThemeMode
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AndroidStoresTest {
    @Test
    fun settingsStoreKeepsEverySettingAcrossInstances() {
        val app = ApplicationProvider.getApplicationContext<android.content.Context>()
        // Every value differs from its default, so a setting that is not kept shows up.
        AndroidSettingsStore(app).apply {
            setThemeMode(ThemeMode.DARK)
            setSelectedBikeId("tmax")
            setDashResolution(DashResolution.HIGH)
            setDashEnabled(true)
            setDashMargins(DashMargins(12, 34))
            setDashMarginColor(DashMarginColor.YamahaBlue)
            setDashAppPackage("com.example.maps")
            setDashDpi(320)
        }
        // A new instance is built here so the values must come from storage, not from the writer's
        // memory.
        with(AndroidSettingsStore(app)) {
            // The two lists pair up by position: expected values first, then the getters in the
            // same order.
            assertEquals(
                listOf(ThemeMode.DARK, "tmax", DashResolution.HIGH, true, DashMargins(12, 34), DashMarginColor.YamahaBlue, "com.example.maps", 320),
                listOf(themeMode(), selectedBikeId(), dashResolution(), dashEnabled(), dashMargins(), dashMarginColor(), dashAppPackage(), dashDpi()),
            )
        }
    }
}
