/*
 * Spawns DashServer through StandInAdbd over the app's ADB session and reaches it as the app does:
 * through AdbBootstrapActivity, DashStreamScreenSource, a raw socket client and DashCast. The
 * client writes a token line first and then newline-terminated commands such as SIZE, PROMOTE,
 * DEMOTE and QUIT. The server answers with records of revision, width, height and a
 * length-prefixed JPEG. Native graphics mode lets BitmapFactory decode those JPEGs, so sizes and
 * pixel colours can be checked. Each test ends by waiting until the port refuses connections, so
 * the next spawn does not meet the previous server.
 */
package app.melnolia.server

import android.app.ActivityOptions
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.BitmapFactory
import android.hardware.display.DisplayManager
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.melnolia.ComposeTestSupport
import app.melnolia.R
import app.melnolia.android.AdbBootstrapActivity
import app.melnolia.android.AndroidSettingsStore
import app.melnolia.android.DashCast
import app.melnolia.android.DashHelper
import app.melnolia.android.DashStreamScreenSource
import app.melnolia.android.MelnoliaAdb
import app.melnolia.android.spawnDashServer
import app.melnolia.core.CastMode
import app.melnolia.core.DashMarginColor
import app.melnolia.core.DashMargins
import app.melnolia.core.DashResolution
import app.melnolia.core.DashSize
import app.melnolia.core.MirrorSettings
import app.melnolia.core.MirrorState
import app.melnolia.stubs.NaviLiteDashStandIn
import app.melnolia.stubs.adb.StandInAdbd
import java.io.DataInputStream
import java.net.InetAddress
import java.net.Socket
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The dash server as the app reaches it: spawned through the stand-in adbd over the app's ADB session. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DashServerTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val adbd = StandInAdbd()
    /**
     * Registered as a launcher when the test is built; its flattened name is what the spawn
     * commands quote.
     */
    private val maps = launcher("com.example.maps")

    @Before
    fun connect() {
        // Every spawn in these tests goes over this session, so it must connect first.
        assertTrue(MelnoliaAdb.getInstance(app).connectDevice(InetAddress.getLoopbackAddress().hostAddress!!, adbd.port))
    }

    @After
    fun close() = adbd.close()

    private fun launcher(pkg: String): String {
        val component = ComponentName(pkg, "$pkg.Main")
        shadowOf(app.packageManager).apply {
            addActivityIfNotPresent(component)
            addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
        return component.flattenToString()
    }

    private fun await(what: String, timeoutMs: Long = 5000, condition: () -> Boolean) {
        val until = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            check(System.currentTimeMillis() < until) { "timed out waiting for $what" }
            ComposeTestSupport.idle(50)
            Thread.sleep(20)
        }
    }

    /** A client of the server that presents [token], once the server listens. */
    private fun client(token: String): Socket {
        var socket: Socket? = null
        // Connection refusals are turned into null and retried until the server listens.
        await("server") { socket = runCatching { Socket(InetAddress.getLoopbackAddress(), DashServer.PORT) }.getOrNull(); socket != null }
        // The token must be the first line the server reads.
        return socket!!.apply { send(token) }
    }

    private fun Socket.send(line: String) = getOutputStream().write("$line\n".toByteArray())

    private data class Record(val revision: Int, val width: Int, val height: Int, val jpeg: ByteArray?)

    private fun DataInputStream.record() =
        Record(readInt(), readInt(), readInt(), readInt().let { n -> if (n < 0) null else ByteArray(n).also(::readFully) })

    private fun size(jpeg: ByteArray) = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size).let { it.width to it.height }

    /** Whether the JPEG's pixel at [x], [y] is [argb] give or take the compression's error. */
    private fun pixelIs(jpeg: ByteArray, x: Int, y: Int, argb: Int): Boolean {
        val pixel = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size).getPixel(x, y)
        // Shifts 0, 8 and 16 compare blue, green and red, each allowed to differ by at most 15;
        // alpha is ignored.
        return (0..16 step 8).all { Math.abs((pixel shr it and 0xFF) - (argb shr it and 0xFF)) < 16 }
    }

    private fun awaitServerEnd() =
        await("server end") { runCatching { Socket(InetAddress.getLoopbackAddress(), DashServer.PORT).close() }.isFailure }

    @Test
    fun bootstrapScreenSpawnsServesOnlyTheTokenAndReadsFrames() {
        ActivityScenario.launch(AdbBootstrapActivity::class.java).use {
            ComposeTestSupport.type(app.getString(R.string.adbb_pkg), "com.example.none")
            ComposeTestSupport.click(app.getString(R.string.adbb_btn4))
            // A package with no launcher activity is refused before any spawn.
            assertTrue(app.getString(R.string.adbb_no_launcher, "com.example.none") in ComposeTestSupport.texts().last())
            ComposeTestSupport.type(app.getString(R.string.adbb_pkg), "com.example.maps")
            ComposeTestSupport.click(app.getString(R.string.adbb_btn4))
            await("spawn") { ComposeTestSupport.texts().last().endsWith(app.getString(R.string.adbb_spawned)) }
            // The default geometry is sent with the quoted launcher component.
            assertTrue(adbd.commands.last().contains("app.melnolia.server.DashServer 960 480 160 40 480 240 '$maps'"))
            // A wrong token gets the connection closed; the server then waits for the right one.
            client("wrong").use { assertEquals(-1, it.getInputStream().read()) }
            ComposeTestSupport.click(app.getString(R.string.adbb_btn5))
            await("frames", 15_000) { "frames received" in ComposeTestSupport.texts().last() }
            val result = ComposeTestSupport.texts().last().lines().last()
            // The last line must be the frames message for some count from 1 to 20.
            assertTrue(result, (1..20).any { app.getString(R.string.adbb_frames, it) == result })
        }
        awaitServerEnd()
    }

    @Test
    fun framesFollowTheRequestedSizeAndStaleSizesAreDropped() {
        // Spawned at 320×160, so the first frame is stale for the client asking 480×240.
        spawnDashServer(app, "960 480 160 40 320 160", maps)
        val source = DashStreamScreenSource(app)
        source.start()
        await("first frame") { source.latestFrame() != null }
        assertEquals(480 to 240, size(source.latestFrame()!!))
        source.resizeOutput(480, 234)
        // Resizing drops the held frame at once, so no frame of the old size is returned.
        assertNull(source.latestFrame())
        await("resized frame") { source.latestFrame() != null }
        assertEquals(480 to 234, size(source.latestFrame()!!))
        source.quit()
        awaitServerEnd()
    }

    @Test
    fun promoteDemoteAndQuitReachTheServer() {
        val other = launcher("com.example.music")
        // Two margins and a margin colour follow the six geometry numbers.
        spawnDashServer(app, "960 480 160 40 480 240 10 20 ${DashMarginColor.White.argb}", maps)
        client(DashHelper.token(app)).use { socket ->
            val input = DataInputStream(socket.getInputStream())
            // Asks for 320×160 under revision 7.
            socket.send("SIZE 7 320 160")
            // The first record reports revision 0 at the spawn size, and its image is ignored
            // here.
            assertEquals(Record(0, 480, 240, null), input.record().copy(jpeg = null))
            // The server then confirms revision 7 with no image before sending frames at the new
            // size.
            assertEquals(Record(7, 320, 160, null), input.record())
            val frame = input.record()
            assertEquals(320 to 160, size(frame.jpeg!!))
            // The left and bottom margins have the margin colour, the capture (blank here) the rest.
            val white = DashMarginColor.White.argb
            // Pixels near the left edge and in the bottom band carry the margin colour, while the
            // centre does not.
            assertTrue(pixelIs(frame.jpeg, 3, 80, white) && pixelIs(frame.jpeg, 200, 155, white))
            assertTrue(!pixelIs(frame.jpeg, 200, 80, white))
            val started = shadowOf(app).nextStartedActivityForResult
            assertEquals(maps, started.intent.component!!.flattenToString())
            val display = ActivityOptions.fromBundle(started.options).launchDisplayId
            // The server launched the app on a display other than the default one.
            assertTrue(display != 0)
            socket.send("PROMOTE $other")
            await("promote") { shadowOf(app).peekNextStartedActivity()?.component?.flattenToString() == other }
            socket.send("DEMOTE")
            Thread.sleep(300)
            // Whatever was in flight after DEMOTE is drained; if nothing more arrives after
            // another 300 ms, frames have stopped.
            input.skip(input.available().toLong())
            Thread.sleep(300)
            assertEquals(0, input.available())
            socket.send("QUIT")
            // After QUIT the stream ends, so reading a record fails.
            await("end of stream") { runCatching { input.record() }.isFailure }
            // The launch display must be gone once the server quits.
            await("display released") { app.getSystemService(DisplayManager::class.java).getDisplay(display) == null }
        }
        awaitServerEnd()
    }

    @Test
    fun dashCastSpawnsWithTheSettingsGeometryAndStreams() {
        val dash = NaviLiteDashStandIn("006-B3952-00")
        val cast = DashCast(app, AndroidSettingsStore(app).apply { setDashAppPackage("com.example.maps") }, dash)
        val color = DashMarginColor.YamahaBlue
        cast.start(MirrorSettings(8, 15, DashResolution.HIGH, 320, DashMargins(50, 46), color))
        // start switches the mode to DASH at once, before streaming begins.
        assertEquals(CastMode.DASH, cast.castMode.value)
        await("streaming") { cast.state.value is MirrorState.Streaming }
        // 430×194 inside the margins, scaled by 720/480.
        assertTrue(adbd.commands.last().contains("DashServer 645 291 320 40 480 240 50 46 ${color.argb} '$maps'"))
        // The status screen (black) gives way to the server's frames: left margin in the margin colour.
        await("dash frames") { dash.lastJpeg?.let { pixelIs(it, 10, 100, color.argb) } == true }
        // The dash's part number fixes its frame size at 480×234.
        assertEquals(DashSize(480, 234), dash.lastSize)
        cast.stop()
        // stop returns the mode to NONE at once, while the server ends later.
        assertEquals(CastMode.NONE, cast.castMode.value)
        awaitServerEnd()
    }
}
