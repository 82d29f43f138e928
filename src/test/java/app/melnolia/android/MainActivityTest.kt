package app.melnolia.android

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.BLUETOOTH_CONNECT
import android.Manifest.permission.NEARBY_WIFI_DEVICES
import android.Manifest.permission.POST_NOTIFICATIONS
import android.app.Activity
import android.app.Application
import android.bluetooth.BluetoothManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Point
import android.hardware.display.VirtualDisplay
import androidx.test.core.app.ApplicationProvider
import app.melnolia.ComposeTestSupport.await
import app.melnolia.ComposeTestSupport.click
import app.melnolia.ComposeTestSupport.texts
import app.melnolia.android.sdl.MirrorVirtualDisplay
import app.melnolia.android.sdl.ProjectionHolder
import app.melnolia.android.sdl.SdlSessionTest
import app.melnolia.android.tmax.HomePromo
import app.melnolia.core.DashApp
import app.melnolia.core.DashMarginColor
import app.melnolia.core.DashMargins
import app.melnolia.core.UpdateInfo
import app.melnolia.server.DashServer
import app.melnolia.stubs.NaviLiteDashStandIn
import app.melnolia.stubs.WebStandIn
import app.melnolia.stubs.adb.StandInAdbd
import java.io.File
import java.net.InetAddress
import java.net.Socket
import java.util.UUID
import java.util.zip.ZipFile
import kotlin.concurrent.thread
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowBluetoothDevice

/** The app as MainActivity starts it: App with the Android stores, setup, catalog and promo. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = ApplicationProvider.getApplicationContext<Context>()
    /**
     * The tests write settings through this store before launch and read them back after clicks,
     * so the activity must see the same stored values.
     */
    private val store = AndroidSettingsStore(app)

    @Before
    fun setUp() {
        // Clears any projection left by an earlier test, so mirroring has to ask for
        // screen-capture consent again.
        ProjectionHolder.projection = null
        // Gives Compose resources its Android context before any screen loads strings or images.
        Robolectric.setupContentProvider(AndroidContextProvider::class.java, "app.melnolia.resources.AndroidContextProvider")
    }

    // The permission request that each start makes is taken off the started activities.
    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { shadowOf(it).nextStartedActivityForResult }

    @Test
    fun freshInstallPicksABikeThenHomeAndChangeBikeReturnsToThePicker() {
        launch()
        assertTrue("Welcome! Let's bring your phone to the dash" in texts())
        // Skipping the welcome leads to the bike picker.
        click("Skip")
        click("NaviLite")
        click("Continue")
        // The second Continue finishes setup. Only then is the choice stored and home shown.
        click("Continue")
        assertEquals("navilite", store.selectedBikeId())
        assertTrue("Start phone mirroring" in texts())
        click("Settings")
        click("Change")
        // "Change" in Settings leads back to the picker shown on a fresh install.
        assertTrue("Choose your motorcycle" in texts())
    }

    @Test
    fun savedBikeOpensHomeAndStartWarnsBeforeTheControllerStarts() {
        store.setSelectedBikeId("navilite")
        val activity = launch()
        click("Start phone mirroring")
        assertTrue("Experimental feature" in texts())
        // Before the warning is accepted, nothing may have been started, not even the
        // screen-capture request.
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
        // With the dash enabled but no package chosen, the cast is refused with this message.
        assertTrue(texts().any { it.startsWith("No app selected for the dash") })
        store.setDashAppPackage("com.example.gone")
        // Relaunching picks up the newly stored package, which nothing has installed.
        launch()
        click("Start casting to dash")
        assertTrue(texts().any { it.startsWith("The chosen app is no longer installed") })
    }

    @Test
    fun dpiIsStoredSnappedAndMarginsClamped() {
        store.setSelectedBikeId("navilite")
        store.setDashEnabled(true)
        // 245 is off the 10-step grid. 245 + 10 would be 255, so the expected 260 shows that the
        // stored value is snapped rather than kept as the plain sum.
        store.setDashDpi(245)
        // Only the bottom margin is expected to change: from 69 to 70, with the left margin
        // staying at 50.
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
        // Seeds the promo cache before launch. The banner must show it before anything is served.
        app.getSharedPreferences("tmax_home_promo", Context.MODE_PRIVATE).edit()
            .putString("text", "Cached promo").putString("url", "https://stats.example/cached").commit()
        val server = WebStandIn(https = true, port = 443, hostName = "stats.example").apply { trustIt() }
        try {
            store.setSelectedBikeId("navilite")
            launch()
            // The opening event (e=ouverture) shows that the app has contacted the server. Nothing
            // is served yet, so the cached promo must still be on screen.
            await { server.requests.firstOrNull { "e=ouverture" in it } }
            assertTrue("Cached promo" in texts())
            server.serve("/api/app.php", """{"actif":true,"id":"p2","titre":"Served promo","url":"https://stats.example/p2","image":"https://stats.example/p2.png"}""")
            // The served image is the app's own icon, so decodeFile below has a real PNG to read.
            server.serve("/p2.png", javaClass.getResource("/composeResources/app.melnolia.resources/drawable/app_icon.png")!!.readBytes())
            // A second launch fetches again and now gets the served promo.
            launch()
            await { "Served promo".takeIf { it in texts() } }
            // The promo's image must have been downloaded to a file that decodes as a bitmap.
            assertNotNull(BitmapFactory.decodeFile(HomePromo.current.value!!.imagePath))
            click("Served promo")
            // The link is opened with the promo's URL as an activity started from the application.
            assertEquals("https://stats.example/p2", shadowOf(app as android.app.Application).nextStartedActivity.dataString)
            // The click is reported with the promo's id.
            await { server.requests.firstOrNull { "e=clic" in it && "id=p2" in it } }
        } finally {
            server.stop()
        }
    }

    @Test
    fun startAsksForTheRuntimePermissions() {
        val asked = shadowOf(launch()).lastRequestedPermission.requestedPermissions.toSet()
        // All four runtime permissions are asked for in one request.
        assertEquals(setOf(BLUETOOTH_CONNECT, NEARBY_WIFI_DEVICES, ACCESS_FINE_LOCATION, POST_NOTIFICATIONS), asked)
    }

    @Test
    fun bootstrapScreenHasALauncherEntryOfItsOwn() {
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val entries = app.packageManager.queryIntentActivities(launcher, 0).map { it.activityInfo.name }
        // Exactly two launcher entries: MainActivity and the bootstrap screen.
        assertEquals(setOf(MainActivity::class.java.name, AdbBootstrapActivity::class.java.name), entries.toSet())
        // Starting the bootstrap activity through its own launcher intent must show its first
        // screen.
        Robolectric.buildActivity(AdbBootstrapActivity::class.java, launcher.setClassName(app, AdbBootstrapActivity::class.java.name)).setup()
        assertTrue("Start pairing assistant" in texts())
    }

    /** NaviLite mirroring: consent, capture in the foreground service, stop, then a start with the held projection. */
    @Test
    fun naviLiteMirrorCapturesInItsServiceStopsAndStartsAgain() {
        store.setSelectedBikeId("navilite")
        val activity = launch()
        // First round: consent is given through the warning. Second round: the projection held
        // from the first round is used, so there is no warning and no consent request.
        for (consent in listOf(true, false)) {
            bluetoothDash(NaviLiteDashStandIn("006-B3952-00"))
            click("Start phone mirroring")
            if (consent) {
                click("I understand")
                // Answers the capture request with a fake projection, as if the user had agreed.
                shadowOf(activity).apply { receiveResult(nextStartedActivityForResult.intent, Activity.RESULT_OK, SdlSessionTest.consentResult()) }
            }
            // No further activity may be started: no second consent request, in either round.
            assertNull(shadowOf(activity).nextStartedActivityForResult)
            // The service is built from the intent the app started and run once, so it can start
            // capturing in the foreground.
            val service = Robolectric.buildService(ScreenCaptureService::class.java, shadowOf(app as Application).nextStartedService).create().startCommand(0, 1)
            assertNotNull(shadowOf(service.get()).lastForegroundNotification)
            // The mirror's display, at the size the dash's part number gives (Robolectric's image
            // readers give no screen images, so no frame goes out).
            val display = await { MirrorVirtualDisplay::class.java.getDeclaredField("vd").apply { isAccessible = true }.get(null) as VirtualDisplay? }
            // 480×234 is the size expected for part number 006-B3952-00.
            assertEquals(Point(480, 234), Point().also(display.display::getRealSize))
            await { "Broadcasting".takeIf { it in texts() } }
            click("Stop mirroring now")
            assertTrue("Disconnected" in texts())
            // Stopping mirroring must ask to stop ScreenCaptureService itself.
            assertEquals(ScreenCaptureService::class.java.name, shadowOf(app as Application).nextStoppedService.component?.className)
            // Robolectric does not destroy a stopped service, so it is destroyed here before the
            // next round builds a new one.
            service.destroy()
        }
    }

    /**
     * The dash cast: after a restart it reconnects ADB and casts the app; with Bluetooth off it ends
     * in that error on home; the server of that failed cast quits, so the next cast gets the app.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun dashCastReconnectsShowsItsErrorAndCastsAgain() {
        val adbd = StandInAdbd()
        try {
            AdbBootstrapTest.newAdbProcess()
            assertTrue(MelnoliaAdb.getInstance(app).connectDevice(InetAddress.getLoopbackAddress().hostAddress!!, adbd.port))
            // A new process: the stored endpoint stays, the session does not.
            AdbBootstrapTest.newAdbProcess()
            val maps = ComponentName("com.example.maps", "com.example.maps.Main")
            // Registers a launcher activity for the maps package, so the dash app counts as
            // installed.
            shadowOf(app.packageManager).apply {
                addActivityIfNotPresent(maps)
                addIntentFilterForActivity(maps, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
            }
            store.setSelectedBikeId("navilite")
            store.setDashEnabled(true)
            store.setDashAppPackage(maps.packageName)
            // A 50-pixel left margin in white makes the app's frames tell apart from the black
            // status screen at x = 10.
            store.setDashMargins(DashMargins(50, 46))
            store.setDashMarginColor(DashMarginColor.White)
            launch()
            var dash = NaviLiteDashStandIn("006-B3952-00").also(::bluetoothDash)
            click("Start casting to dash")
            // The app's frames have the white left margin; the status screen is black there.
            await { dash.lastJpeg?.takeIf { isWhiteAt(it, 10, 100) } }
            click("Stop casting to dash")
            // Waits until connecting to DashServer.PORT fails, meaning the cast's server has quit
            // and freed the port.
            await { runCatching { Socket(InetAddress.getLoopbackAddress(), DashServer.PORT).close() }.exceptionOrNull() }

            // With Bluetooth off, the next cast must end in this error on home.
            shadowOf(app.getSystemService(BluetoothManager::class.java).adapter).setEnabled(false)
            click("Start casting to dash")
            await { "Bluetooth is off".takeIf { it in texts() } }
            // Home offers the start button again after the failure.
            assertTrue("Start casting to dash" in texts())

            dash = NaviLiteDashStandIn("006-B3952-00").also(::bluetoothDash)
            click("Start casting to dash")
            await { dash.lastJpeg?.takeIf { isWhiteAt(it, 10, 100) } }
            click("Stop casting to dash")
            await { runCatching { Socket(InetAddress.getLoopbackAddress(), DashServer.PORT).close() }.exceptionOrNull() }
        } finally {
            adbd.close()
        }
    }

    private fun isWhiteAt(jpeg: ByteArray, x: Int, y: Int) =
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size).getPixel(x, y).let { Color.red(it) > 200 && Color.blue(it) > 200 }

    /** A bonded dash whose next Bluetooth connection reaches [dash] (Robolectric gives one socket until reset). */
    private fun bluetoothDash(dash: NaviLiteDashStandIn) {
        val adapter = app.getSystemService(BluetoothManager::class.java).adapter
        // A fixed address stands for the bonded dash.
        val device = adapter.getRemoteDevice("00:11:22:33:44:55")
        shadowOf(adapter).apply { setEnabled(true); setBondedDevices(setOf(device)) }
        ShadowBluetoothDevice.reset()
        // The standard Serial Port Profile UUID. The app's connection gets this same shadow
        // socket.
        val socket = shadowOf(device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")))
        dash.open()
        pump({ socket.outputStreamSink.read(it) }) { b, n -> dash.write(b.copyOf(n)) }
        // The dash's replies are fed into the socket's input stream and flushed, so the app can
        // read them.
        pump({ dash.read(it) }) { b, n -> socket.inputStreamFeeder.run { write(b, 0, n); flush() } }
    }

    /**
     * A daemon thread, so a pump that never ends cannot keep the test JVM alive.
     */
    private fun pump(read: (ByteArray) -> Int, write: (ByteArray, Int) -> Unit) = thread(isDaemon = true) {
        // 1 shl 16 gives a 65,536-byte buffer per pump.
        val buffer = ByteArray(1 shl 16)
        // A negative read count means end of stream and breaks the loop. runCatching ends the pump
        // quietly if either side throws.
        runCatching { while (true) write(buffer, read(buffer).takeIf { it >= 0 } ?: break) }
    }

    @Test
    fun updateCheckerReportsOnlyANewerRelease() = runBlocking {
        val feed = WebStandIn()
        val checker = ReleaseUpdateChecker(feed.baseUrl)
        val path = "/repos/example-owner/melnolia/releases"
        // The release tag carries a leading "v" and is compared with versions given without it.
        feed.serve(path, """[{"tag_name":"v0.4.0","body":"Notes","html_url":"https://example.org/r/0.4.0"}]""")
        // 0.4.0 is newer than the pre-release 0.3.0-alpha, so its tag, notes and page are
        // reported.
        assertEquals(UpdateInfo("0.4.0", "Notes", "https://example.org/r/0.4.0"), checker.newerThan("0.3.0-alpha"))
        assertNull(checker.newerThan("0.4.0"))
        // Both an equal and an older installed version give null.
        assertNull(checker.newerThan("0.5.0"))
        feed.stop()
        // With the feed stopped, the check returns null instead of throwing.
        assertNull(checker.newerThan("0.3.0-alpha"))
    }

    @Test
    fun shareLogsZipsTheSummaryAndOpensTheChooser() {
        DiagnosticLogs.share(app)
        // The chooser is started from the application and may come later, hence the wait.
        val chooser = await { shadowOf(app as android.app.Application).nextStartedActivity }
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // single() requires exactly one file in cache/diag-share. It must be a zip holding
        // summary.txt.
        val zip = File(app.cacheDir, "diag-share").listFiles()!!.single()
        assertNotNull(ZipFile(zip).use { it.getEntry("summary.txt") })
    }

    @Test
    fun catalogListsLaunchableApps() {
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        // The resolve info's non-localized label is what the catalog uses as the app's name.
        shadowOf(app.packageManager).addResolveInfoForIntent(launcher, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.example.maps"; name = "com.example.maps.Main" }
            nonLocalizedLabel = "Maps"
        })
        assertEquals(listOf(DashApp("com.example.maps", "Maps")), AndroidDashAppCatalog(app).availableApps())
        // The app's own package must never be listed, even though it has a launcher entry.
        assertFalse(AndroidDashAppCatalog(app).availableApps().any { it.packageName == app.packageName })
    }
}
