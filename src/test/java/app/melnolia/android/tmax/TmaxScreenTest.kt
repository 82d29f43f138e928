/*
 * Drives the TMAX screen inside a Robolectric activity by clicking its labels and reading its
 * rendered texts, then checks the effects through ADB and preferences. Before each test an ADB
 * session is opened to a StandInAdbd on loopback and TmaxScreen is composed. After each test the
 * adbd is closed and SdlDashFeed.current is cleared, so a feed set by one test does not carry into
 * the next. The Garmin tests shape the package-manager and activity-manager shadows so that a
 * router service exists and runs, then compare the rendered reports and the adbd's forceStopped
 * list. Work behind the buttons finishes asynchronously, so every wait goes through await.
 */
package app.melnolia.android.tmax

import android.app.ActivityManager
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.test.core.app.ApplicationProvider
import app.melnolia.ComposeTestSupport.click
import app.melnolia.ComposeTestSupport.idle
import app.melnolia.ComposeTestSupport.texts
import app.melnolia.R
import app.melnolia.android.AdbBootstrapTest
import app.melnolia.android.DashStreamScreenSource
import app.melnolia.android.MelnoliaAdb
import app.melnolia.android.sdl.SdlDashFeed
import app.melnolia.server.DashServer
import app.melnolia.stubs.adb.StandInAdbd
import java.net.InetAddress
import java.net.Socket
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** The TMAX panel and its wizard, driven through their semantics. */
@RunWith(RobolectricTestRunner::class)
class TmaxScreenTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val adbd = StandInAdbd()
    /**
     * The first Garmin package is the one installGarminRouter registers and the one the reports
     * and the force-stop list are expected to name.
     */
    private val garmin = GarminGuard.GARMIN_PACKAGES[0]

    @Before
    fun show() {
        // The loopback session to the stand-in adbd is what the Garmin check and stop look for; its
        // endpoint is stored with this test's app.
        AdbBootstrapTest.newAdbProcess()
        // The connection must succeed before the screen is composed, because the Garmin stop and
        // the dash-server spawn reuse this session.
        assertTrue(MelnoliaAdb.getInstance(app).connectDevice(InetAddress.getLoopbackAddress().hostAddress!!, adbd.port))
        // setup() takes the activity through its lifecycle so the content composes straight away.
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent { TmaxScreen() }
    }

    @After
    fun close() {
        adbd.close()
        // The Waze and Maps test sets this shared slot, so clearing it keeps that feed out of
        // later tests.
        SdlDashFeed.current = null
    }

    private fun s(id: Int) = app.getString(id)

    /**
     * Polls every 20 ms with a 5 s deadline, running idle(50) between checks so Compose and the
     * main looper advance; on timeout the message includes the current texts.
     */
    private fun await(what: String, condition: () -> Boolean) {
        val until = System.currentTimeMillis() + 5000
        while (!condition()) {
            check(System.currentTimeMillis() < until) { "timed out waiting for $what: ${texts()}" }
            idle(50)
            Thread.sleep(20)
        }
    }

    /** A Garmin app with an SDL router service that is running. */
    private fun installGarminRouter() {
        val router = ComponentName(garmin, "$garmin.SdlRouterService")
        shadowOf(app.packageManager).apply {
            // The service alone is not enough; the filter on the SDL router action is what lets a
            // query for that action resolve to it.
            addServiceIfNotPresent(router)
            addIntentFilterForService(router, IntentFilter("com.smartdevicelink.router.service"))
        }
        // setServices replaces the running list, so the router becomes the only running service.
        shadowOf(app.getSystemService(ActivityManager::class.java))
            .setServices(listOf(ActivityManager.RunningServiceInfo().apply { service = router }))
    }

    @Test
    fun garminCheckShowsConflictOnlyWithGarminRouter() {
        click(s(R.string.tmax_garmin_check))
        // Before any router is installed, the report must show no conflict.
        await("no conflict") { texts().any { "conflict=false" in it } }
        installGarminRouter()
        click(s(R.string.tmax_garmin_check))
        await("conflict") { texts().any { "conflict=true" in it && garmin in it } }
    }

    @Test
    fun stopNowForceStopsGarminOverAdb() {
        installGarminRouter()
        click(s(R.string.tmax_garmin_stop_now))
        await("stopped") { s(R.string.tmax_garmin_stopped) in texts() }
        // Exactly one force-stop is expected, and it must be for the Garmin package.
        assertEquals(listOf(garmin), adbd.forceStopped)
    }

    @Test
    fun toggledPrefIsWhatTmaxPrefsReads() {
        // ECO_SCREEN reads true before any click, and clicking the item labelled with the key
        // itself flips it to false.
        assertTrue(TmaxPrefs.get(app, TmaxPrefs.ECO_SCREEN))
        click(TmaxPrefs.ECO_SCREEN)
        assertFalse(TmaxPrefs.get(app, TmaxPrefs.ECO_SCREEN))
    }

    /** Waze and Maps on an SDL bike's dash: the dash server is spawned over ADB, then the feed promoted. */
    @Test
    fun wazeAndMapsSpawnTheDashServerThenPromoteTheSdlFeed() {
        // Each entry is in package/class form, which unflattenFromString splits into a
        // ComponentName.
        val components = listOf("com.waze/com.waze.FreeMapAppActivity", "com.google.android.apps.maps/com.google.android.maps.MapsActivity")
        components.map { ComponentName.unflattenFromString(it)!! }.forEach { c ->
            shadowOf(app.packageManager).apply {
                addActivityIfNotPresent(c)
                // A MAIN plus LAUNCHER filter makes each one a launchable activity.
                addIntentFilterForActivity(c, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
            }
        }
        // The feed starts at 480×240 and is made current, so the screen's buttons act on it.
        val feed = SdlDashFeed(DashStreamScreenSource(app)) {}.also { it.start(480, 240); SdlDashFeed.current = it }
        // With no ADB session the spawn fails: the mirror stays on the dash and the log says why.
        adbd.close()
        click(s(R.string.tmax_waze))
        await("spawn failure") { ShadowLog.getLogsForTag("Melnolia").any { "the mirror stays on the dash" in it.msg } }
        // After the failed spawn the feed must still be inactive.
        assertFalse(feed.active)
        // The phone's adbd back at the endpoint that last worked: the spawn reconnects.
        StandInAdbd(port = adbd.port).use { phone ->
            click(s(R.string.tmax_waze))
            await("Waze frames") { feed.active && feed.latestFrame() != null }
            click(s(R.string.tmax_maps))
            // The Waze click and the Maps click each send one command to this adbd.
            await("Maps spawned") { phone.commands.size == 2 }
            // Commands arrive in click order, Waze first, each carrying the geometry and the
            // quoted component.
            components.forEachIndexed { i, c -> assertTrue(phone.commands[i].contains("DashServer 480 240 240 40 480 240 '$c'")) }
            feed.quit()
            // quit ends the server, and the loop waits until connecting to its port fails, so no
            // server is left listening for a later test.
            await("server end") { runCatching { Socket(InetAddress.getLoopbackAddress(), DashServer.PORT).close() }.isFailure }
        }
    }

    /** Each step has content; step 2 runs the panel's Garmin check and its stop. */
    @Test
    fun wizardStepsShowTheirContentAndStepTwoStopsGarmin() {
        click(s(R.string.tmax_wz_open))
        assertTrue(s(R.string.tmax_wz1_text) in texts())
        click(s(R.string.tmax_wz_next))
        // Step two shows the Garmin report, which lists no installed package because no router
        // exists yet.
        await("report without Garmin") { texts().any { "installed=[]" in it } }
        installGarminRouter()
        click(s(R.string.tmax_garmin_stop_now))
        // After the stop, the report refreshes to show both the stopped label and the conflict.
        await("stopped") { s(R.string.tmax_garmin_stopped) in texts() && texts().any { "conflict=true" in it } }
        assertEquals(listOf(garmin), adbd.forceStopped)
        click(s(R.string.tmax_wz_next))
        assertTrue(s(R.string.tmax_wz3_btn) in texts())
        click(s(R.string.tmax_wz_next))
        assertTrue(s(R.string.tmax_wz4_btn) in texts())
    }

    @Test
    fun wizardSkipAsksFirstAndGoesBack() {
        click(s(R.string.tmax_wz_open))
        click(s(R.string.tmax_wz1_skip))
        assertTrue(s(R.string.tmax_wz1_skip_t) in texts())
        click(s(R.string.tmax_wz1_skip_back))
        assertFalse(s(R.string.tmax_wz1_skip_t) in texts())
        // The step counter confirms the wizard is back on its first of four steps.
        assertTrue("1 / 4" in texts())
    }
}
