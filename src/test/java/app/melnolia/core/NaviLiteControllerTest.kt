/*
 * Tests NaviLiteController against NaviLiteDashStandIn and FakeSource: the wire framing of one
 * frame, how the dash's part number sets the output size, the path from Broadcasting through
 * Streaming to Idle, and an open failure ending in Error. The controller works on its own threads
 * while the test polls, so FakeSource's fields are volatile and every check of asynchronous state
 * goes through await.
 */
package app.melnolia.core

import app.melnolia.stubs.NaviLiteDashStandIn
import java.io.IOException
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class NaviLiteControllerTest {
    /**
     * resizeOutput records the size the controller asks for, and latestFrame returns whatever the
     * test puts in frame, including null.
     */
    private class FakeSource : ScreenSource {
        @Volatile var frame: ByteArray? = null
        @Volatile var size: DashSize? = null
        @Volatile var stopped = false
        override fun latestFrame() = frame
        override fun resizeOutput(width: Int, height: Int) { size = DashSize(width, height) }
        override fun start() {}
        override fun stop() { stopped = true }
    }

    /**
     * One set of settings at 1 Mb/s and 30 fps with the default resolution serves every start.
     */
    private val settings = MirrorSettings(bitrateMbps = 1, fps = 30, dashResolution = DashResolution.DEFAULT)

    /**
     * Plain polling every 10 ms for up to 5 s, as no UI needs to run.
     */
    private fun await(what: String, condition: () -> Boolean) {
        val until = System.currentTimeMillis() + 5000
        while (!condition()) {
            if (System.currentTimeMillis() > until) throw AssertionError("timed out waiting for $what")
            Thread.sleep(10)
        }
    }

    @Test
    fun frameAsTheDashReadsIt() {
        val jpeg = byteArrayOf(1, 2, 3)
        // The values and the payloads go in as separate lists.
        val bytes = NaviLiteController.frame(listOf(480, 234), listOf(jpeg))
        // Length 40, phone type, 3 elements, then PDT_VALUE 480 (0x1E0).
        assertEquals(listOf<Byte>(0, 0, 0, 40, 6, 3, 0, 0, 0, 1, 0xE0.toByte()), bytes.take(11))
        val (size, data) = NaviLiteDashStandIn.parse(bytes)!!
        assertEquals(DashSize(480, 234), size)
        assertArrayEquals(jpeg, data)
        bytes[34] = 9
        // Changing one byte makes the dash's parser refuse the frame.
        assertNull(NaviLiteDashStandIn.parse(bytes))
    }

    @Test
    fun partNumberSetsFrameSize() {
        // A known part number maps to 480×234; any other falls back to NaviLiteDisplay.DEFAULT.
        for ((part, expected) in listOf("006-B3952-00" to DashSize(480, 234), "010-00000-00" to NaviLiteDisplay.DEFAULT)) {
            val dash = NaviLiteDashStandIn(part)
            val source = FakeSource().apply { frame = byteArrayOf(7) }
            val controller = NaviLiteController(dash, source)
            controller.start(settings)
            await("frames from $part") { dash.frames > 0 }
            controller.stop()
            // The size reaches both the source, through resizeOutput, and the dash.
            assertEquals(expected, source.size)
            assertEquals(expected, dash.lastSize)
        }
    }

    @Test
    fun startBroadcastsThenStreamsAndStopReturnsToIdle() {
        val dash = NaviLiteDashStandIn("006-B3952-00")
        val source = FakeSource()
        val controller = NaviLiteController(dash, source)
        controller.start(settings)
        // The source is sized only once the dash reports, and with no frame yet the state stays
        // Broadcasting.
        await("dash report") { source.size != null }
        assertEquals(MirrorState.Broadcasting, controller.state.value)
        source.frame = ByteArray(2048)
        await("streaming") { controller.state.value is MirrorState.Streaming }
        val streaming = controller.state.value as MirrorState.Streaming
        // A 2048-byte frame reports as 2 kB.
        assertEquals(2, streaming.frameKb)
        assertTrue(streaming.fps > 5 && dash.frames > 5 && dash.badFrames == 0)
        controller.stop()
        // stop sets Idle at once, while closing the link and stopping the source finish later.
        assertEquals(MirrorState.Idle, controller.state.value)
        await("link closed and source stopped") { dash.closed && source.stopped }
    }

    @Test
    fun failingOpenEndsInError() {
        val channel = object : ByteChannel {
            // The exception's message becomes the Error's text.
            override fun open() = throw IOException("Bluetooth is off")
            override fun write(bytes: ByteArray) {}
            override fun read(buffer: ByteArray) = -1
            override fun close() {}
        }
        val controller = NaviLiteController(channel, FakeSource())
        controller.start(settings)
        await("error") { controller.state.value is MirrorState.Error }
        assertEquals(MirrorState.Error("Bluetooth is off"), controller.state.value)
    }
}
