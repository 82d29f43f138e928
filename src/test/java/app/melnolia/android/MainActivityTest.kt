package app.melnolia.android

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import androidx.test.core.app.ApplicationProvider
import app.melnolia.ComposeTestSupport.await
import app.melnolia.ComposeTestSupport.click
import app.melnolia.ComposeTestSupport.texts
import app.melnolia.core.DashApp
import app.melnolia.core.DashMargins
import app.melnolia.core.UpdateInfo
import app.melnolia.stubs.WebStandIn
import java.io.File
import java.util.zip.ZipFile
import kotlinx.coroutines.runBlocking
import org.jetbrains.compose.resources.AndroidContextProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The app as MainActivity starts it: App with the Android stores, setup, catalog and promo. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = ApplicationProvider.getApplicationContext<Context>()
    private val store = AndroidSettingsStore(app)

    @Before
    fun resources() {
        Robolectric.setupContentProvider(AndroidContextProvider::class.java, "app.melnolia.resources.AndroidContextProvider")
    }

    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun freshInstallPicksABikeThenHomeAndChangeBikeReturnsToThePicker() {
        launch()
        assertTrue("Welcome! Let's bring your phone to the dash" in texts())
        click("Skip")
        click("NaviLite")
        click("Continue")
        click("Continue")
        assertEquals("navilite", store.selectedBikeId())
        assertTrue("Start phone mirroring" in texts())
        click("Settings")
        click("Change")
        assertTrue("Choose your motorcycle" in texts())
    }

    @Test
    fun savedBikeOpensHomeAndStartWarnsBeforeTheControllerStarts() {
        store.setSelectedBikeId("navilite")
        val activity = launch()
        click("Start phone mirroring")
        assertTrue("Experimental feature" in texts())
        assertNull(shadowOf(activity).nextStartedActivityForResult)
        click("I understand")
        // The NaviLite link starts by asking for screen capture.
        assertNotNull(shadowOf(activity).nextStartedActivityForResult)
    }

    @Test
    fun dashStartNeedsAnAppThatIsStillInstalled() {
        store.setSelectedBikeId("navilite")
        store.setDashEnabled(true)
        launch()
        click("Start casting to dash")
        assertTrue(texts().any { it.startsWith("No app selected for the dash") })
        store.setDashAppPackage("com.example.gone")
        launch()
        click("Start casting to dash")
        assertTrue(texts().any { it.startsWith("The chosen app is no longer installed") })
    }

    @Test
    fun dpiIsStoredSnappedAndMarginsClamped() {
        store.setSelectedBikeId("navilite")
        store.setDashEnabled(true)
        store.setDashDpi(245)
        store.setDashMargins(DashMargins(50, 69))
        launch()
        click("Settings")
        click("Increase DPI by 10")
        assertEquals(260, store.dashDpi())
        click("Increase margin") // the bottom margin's
        assertEquals(DashMargins(50, 70), store.dashMargins())
    }

    @Test
    fun promoBannerShowsTheCachedPromoThenTheServedOneAndOpensIt() {
        app.getSharedPreferences("tmax_home_promo", Context.MODE_PRIVATE).edit()
            .putString("text", "Cached promo").putString("url", "https://stats.example/cached").commit()
        val server = WebStandIn(https = true, port = 443, hostName = "stats.example").apply { trustIt() }
        try {
            store.setSelectedBikeId("navilite")
            launch()
            await { server.requests.firstOrNull { "e=ouverture" in it } }
            assertTrue("Cached promo" in texts())
            server.serve("/api/app.php", """{"actif":true,"id":"p2","titre":"Served promo","url":"https://stats.example/p2"}""")
            launch()
            await { "Served promo".takeIf { it in texts() } }
            click("Served promo")
            assertEquals("https://stats.example/p2", shadowOf(app as android.app.Application).nextStartedActivity.dataString)
            await { server.requests.firstOrNull { "e=clic" in it && "id=p2" in it } }
        } finally {
            server.stop()
        }
    }

    @Test
    fun updateCheckerReportsOnlyANewerRelease() = runBlocking {
        val feed = WebStandIn()
        val checker = ReleaseUpdateChecker(feed.baseUrl)
        val path = "/repos/example-owner/melnolia/releases"
        feed.serve(path, """[{"tag_name":"v0.4.0","body":"Notes","html_url":"https://example.org/r/0.4.0"}]""")
        assertEquals(UpdateInfo("0.4.0", "Notes", "https://example.org/r/0.4.0"), checker.newerThan("0.3.0-alpha"))
        assertNull(checker.newerThan("0.4.0"))
        assertNull(checker.newerThan("0.5.0"))
        feed.stop()
        assertNull(checker.newerThan("0.3.0-alpha"))
    }

    @Test
    fun shareLogsZipsTheSummaryAndOpensTheChooser() {
        DiagnosticLogs.share(app)
        val chooser = await { shadowOf(app as android.app.Application).nextStartedActivity }
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val zip = File(app.cacheDir, "diag-share").listFiles()!!.single()
        assertNotNull(ZipFile(zip).use { it.getEntry("summary.txt") })
    }

    @Test
    fun catalogListsLaunchableApps() {
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        shadowOf(app.packageManager).addResolveInfoForIntent(launcher, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.example.maps"; name = "com.example.maps.Main" }
            nonLocalizedLabel = "Maps"
        })
        assertEquals(listOf(DashApp("com.example.maps", "Maps")), AndroidDashAppCatalog(app).availableApps())
        assertFalse(AndroidDashAppCatalog(app).availableApps().any { it.packageName == app.packageName })
    }
}
