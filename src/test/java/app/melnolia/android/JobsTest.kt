package app.melnolia.android

import android.content.Context
import android.content.Intent
import android.net.DhcpInfo
import android.net.wifi.WifiManager
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Messenger
import androidx.test.core.app.ApplicationProvider
import app.melnolia.ComposeTestSupport.await
import app.melnolia.ComposeTestSupport.click
import app.melnolia.ComposeTestSupport.texts
import app.melnolia.ComposeTestSupport.type
import app.melnolia.android.sdl.SdlRouterService
import app.melnolia.android.tmax.TmaxPrefs
import app.melnolia.stubs.adb.StandInAdbd
import java.net.InetAddress
import org.jetbrains.compose.resources.AndroidContextProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBinder
import org.robolectric.shadows.ShadowScanResult

@RunWith(RobolectricTestRunner::class)
class JobsTest {
    private val app = ApplicationProvider.getApplicationContext<Context>()

    /** Job 12: registrations from Garmin or other app.melnolia packages are refused while the prefs say so. */
    @Test
    fun routerGateRefusesGarminAndSiblingAppsWhileBlocking() {
        val router = Messenger(Robolectric.buildService(SdlRouterService::class.java).create().get().onBind(Intent("BIND_REQUEST_TYPE_CLIENT")))
        val pm = shadowOf(app.packageManager)
        listOf("com.garmin.android.apps.motorize", "app.melnolia.other", "com.example.nav", app.packageName).forEachIndexed { i, p -> pm.setPackagesForUid(10100 + i, p) }
        val replies = mutableListOf<Int>()
        val client = Messenger(Handler(Looper.getMainLooper()) { replies += it.arg1; true })
        fun register(uid: Int): Int {
            ShadowBinder.setCallingUid(uid)
            router.send(Message.obtain(null, 1).apply { replyTo = client })
            return await { replies.removeFirstOrNull() }
        }
        assertEquals(listOf(255, 255, 0, 0), (10100..10103).map(::register)) // block_garmin_router is on by default
        TmaxPrefs.set(app, TmaxPrefs.USER_STOPPED, true)
        assertEquals(0, register(10100))
        TmaxPrefs.set(app, TmaxPrefs.USER_STOPPED, false)
        TmaxPrefs.set(app, TmaxPrefs.BLOCK_GARMIN_ROUTER, false)
        assertEquals(listOf(0, 0), (10100..10101).map(::register))
    }

    /** Job 8: the Wi-Fi switch and the scan's status outlive the link that set them. */
    @Test
    fun wifiLinkKeepsTheSwitchAndScanStatus() {
        AndroidWifiLink(app).setEnabled(true)
        assertTrue(AndroidWifiLink(app).enabled.value)
        val manager = app.getSystemService(WifiManager::class.java)
        val wifi = shadowOf(manager)
        @Suppress("DEPRECATION") manager.isWifiEnabled = false
        fun scanned(): String { AndroidWifiLink(app).scan(); return AndroidWifiLink(app).status.value }
        assertEquals("Wi-Fi is off", scanned())
        @Suppress("DEPRECATION") manager.isWifiEnabled = true
        assertEquals("Bike network not found, no network in range", scanned())
        wifi.setScanResults(listOf("Cafe", "", "Cafe", "Home").map { ShadowScanResult.newInstance(it, "00:00:00:00:00:01", "", -50, 2412) })
        assertEquals("Bike network not found. In range: Cafe, Home", scanned())
        // The bike's gateway, as DhcpInfo keeps it (first byte lowest): the profile's Wi-Fi host.
        wifi.setDhcpInfo(DhcpInfo().apply { gateway = 0x0100A8C0 })
        assertTrue(scanned().startsWith("Bike network: "))
        assertTrue("status=Bike network: " in AndroidWifiLink.describe(app))
    }

    /** Job 5: settings → dash set up → wizard; a wrong code fails, the right one connects and enables the dash. */
    @Test
    fun dashWizardPairsThenEnablesTheDash() {
        val adbd = StandInAdbd(pairingCode = "482913")
        val loopback = InetAddress.getLoopbackAddress()
        try {
            Robolectric.setupContentProvider(AndroidContextProvider::class.java, "app.melnolia.resources.AndroidContextProvider")
            val store = AndroidSettingsStore(app).apply { setSelectedBikeId("navilite") }
            // The coordinator is one per process: Idle again, as a new process starts it.
            AdbPairingCoordinator.start(app)
            // MelnoliaAdb outlives each test: connect this test's stand-in, pairing is what the wizard adds.
            assertTrue(MelnoliaAdb.getInstance(app).connectDevice(loopback.hostAddress!!, adbd.port))
            Robolectric.buildActivity(MainActivity::class.java).setup()
            click("Settings")
            click("Set up")
            click("Get started")
            click("Next")
            AdbBootstrapTest.announcePairingEndpoint(app, adbd.pairPort)
            type("Six-digit pairing code", "000000")
            // The Pair button is disabled while "Pairing…" shows; nothing is pairing before it is pressed.
            assertFalse("Pairing…" in texts())
            click("Pair")
            await { texts().firstOrNull { it.startsWith("Problem: ") } }
            type("Six-digit pairing code", adbd.pairingCode)
            click("Pair")
            await { "You're all set".takeIf { it in texts() } }
            assertFalse(store.dashEnabled())
            click("Done")
            assertTrue(store.dashEnabled())
        } finally {
            adbd.close()
        }
    }
}
