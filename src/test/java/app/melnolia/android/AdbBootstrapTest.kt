package app.melnolia.android

import android.app.RemoteInput
import android.content.Context
import android.content.Intent
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.os.Bundle
import androidx.test.core.app.ApplicationProvider
import app.melnolia.ComposeTestSupport.await
import app.melnolia.ComposeTestSupport.click
import app.melnolia.ComposeTestSupport.texts
import app.melnolia.ComposeTestSupport.type
import app.melnolia.core.DashStage
import app.melnolia.stubs.adb.StandInAdbd
import java.net.InetAddress
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdbBootstrapTest {
    private val adbd = StandInAdbd(model = "Phone ${System.nanoTime()}", pairingCode = "482913")
    private val loopback = InetAddress.getLoopbackAddress()
    private val app = ApplicationProvider.getApplicationContext<Context>()

    @After
    fun close() = adbd.close()


    /** The log's result lines (✅/❌) once there are [n] of them. */
    private fun results(n: Int) = await {
        // The last text on screen is taken as the log. takeIf yields null until at least n result
        // lines exist, so the await ends only once the nth result has appeared. It then returns
        // all of them, older ones first.
        texts().last().lines().filter { it.startsWith("✅") || it.startsWith("❌") }.takeIf { it.size >= n }
    }

    private fun launch() = Robolectric.buildActivity(AdbBootstrapActivity::class.java).setup()

    @Test
    fun connectsAndChecksTheShell() {
        // MelnoliaAdb outlives each test: connect this test's stand-in explicitly.
        assertTrue(MelnoliaAdb.getInstance(app).connectDevice(loopback.hostAddress!!, adbd.port))
        launch()
        click("Connect")
        // A list of exactly one line also proves that no error line came before it.
        assertEquals(listOf("✅ Connected"), results(1))
        click("Shell check")
        assertEquals("✅ shell: ${adbd.model}", results(2)[1])
        assertTrue("getprop ro.product.model" in adbd.commands)
    }

    @Test
    fun wrongCodeAndBlankPortFailToPair() {
        launch()
        type("Host", loopback.hostAddress!!)
        type("Pairing port", "${adbd.pairPort}")
        type("Pairing code", "000000")
        click("Pair")
        assertTrue(results(1)[0].startsWith("❌ Pairing failed: "))
        type("Pairing code", adbd.pairingCode)
        click("Pair")
        assertEquals("✅ Paired with ${loopback.hostAddress}:${adbd.pairPort}", results(2)[1])
        // A port of a single space must fail in the same way as a wrong code, giving the third
        // result line.
        type("Pairing port", " ")
        click("Pair")
        assertTrue(results(3)[2].startsWith("❌ Pairing failed: "))
    }

    @Test
    fun inlineReplyWinsOverTheExtraAndPairs() {
        assertTrue(MelnoliaAdb.getInstance(app).connectDevice(loopback.hostAddress!!, adbd.port))
        // Restarting puts the process-wide coordinator back to Idle before this test's endpoint is
        // announced.
        AdbPairingCoordinator.start(app)
        announcePairingEndpoint(app, adbd.pairPort)

        val key = "app.melnolia.extra.PAIRING_CODE"
        val intent = Intent("app.melnolia.action.PAIR_CODE").putExtra(key, "000000")
        // The same key carries the wrong code as a plain extra and the right code as a RemoteInput
        // reply. Reaching Connected shows that the reply was used.
        RemoteInput.addResultsToIntent(arrayOf(RemoteInput.Builder(key).build()), intent, Bundle().apply { putCharSequence(key, adbd.pairingCode) })
        AdbPairingCodeReceiver().onReceive(app, intent)
        // Waiting for either final stage lets a failure end the wait at once, so the assertion
        // below can report it.
        val state = await { AdbPairingCoordinator.state.value.takeIf { it.stage == DashStage.Connected || it.stage == DashStage.Error } }
        assertEquals(DashStage.Connected, state.stage)
    }

    companion object {
        /** Drops the process's MelnoliaAdb, as a new process has none: the next one is this test's. */
        fun newAdbProcess() = MelnoliaAdb::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)

        /** Advertises [port] over mDNS, as wireless debugging would, and waits for the coordinator to take it. */
        fun announcePairingEndpoint(app: Context, port: Int) {
            val nsd = shadowOf(app.getSystemService(NsdManager::class.java))
            val service = NsdServiceInfo().apply { serviceName = "adb-stand-in"; serviceType = "_adb-tls-pairing._tcp" }
            // Waits until the coordinator has registered a discovery listener for the pairing
            // service type, then reports the service to it as found.
            await { nsd.getDiscoveryListeners("_adb-tls-pairing._tcp")?.firstOrNull() }.onServiceFound(service)
            // Once the coordinator asks to resolve that service, the answer points it at loopback
            // and the given port.
            await { nsd.getResolveListeners(service)?.firstOrNull() }.onServiceResolved(
                NsdServiceInfo().apply { serviceName = service.serviceName; host = InetAddress.getLoopbackAddress(); this.port = port },
            )
            await { AdbPairingCoordinator.endpoint?.takeIf { it.port == port } }
        }
    }
}
