package app.melnolia.android

import android.content.Context
import app.melnolia.core.DashFrameGate
import app.melnolia.core.DashSizeRequest
import app.melnolia.core.ScreenSource
import java.io.BufferedInputStream
import java.io.DataInputStream
import java.io.OutputStream
import java.net.InetAddress
import java.net.Socket
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.concurrent.thread

/**
 * Reads the JPEG frames of the dash server (app.melnolia.server.DashServer) and steers it.
 *
 * Wire protocol, one TCP connection to the loopback address on [PORT]:
 * - client → server: UTF-8 lines ending in '\n'. First the token (see [DashHelper]; a wrong one
 *   gets the connection closed), then any of `SIZE <revision> <width> <height>`,
 *   `PROMOTE <component>`, `DEMOTE` and `QUIT`.
 * - server → client: records of four big-endian ints `revision width height length`, then
 *   `length` bytes of a JPEG frame of width×height. A record whose length is
 *   [DashFrameGate.SIZE_READY_MARKER] has no bytes: it acknowledges `SIZE <revision>`, and the
 *   frames after it come at that size.
 *
 * Frames count only while [DashFrameGate] accepts their size. A dropped connection is retried
 * every [RETRY_MS] and the last size is sent again under a fresh revision. While demoted the gate
 * stays paused and no size is sent until the next promote, which sends its size after `PROMOTE`
 * so that only frames of the promoted app pass.
 */
class DashStreamScreenSource(context: Context) : ScreenSource, DashSwitch {
    private val appContext = context.applicationContext
    private val gate = DashFrameGate()
    private val lock = Any()

    @Volatile private var reader: Thread? = null
    @Volatile private var sender: ExecutorService? = null
    @Volatile private var socket: Socket? = null
    @Volatile private var out: OutputStream? = null
    @Volatile private var demoted = false
    @Volatile private var sequence = 0L

    // Guarded by lock.
    private var latest: ByteArray? = null
    private var latestWidth = 0
    private var latestHeight = 0

    override fun start() {
        if (reader != null) return
        sender = Executors.newSingleThreadExecutor { Thread(it, "melnolia-dash-send").apply { isDaemon = true } }
        reader = thread(start = false, isDaemon = true, name = "melnolia-dash-stream") { readLoop() }
        reader?.start()
    }

    override fun stop() {
        reader = null
        val s = socket
        synchronized(lock) {
            out = null
            gate.pause()
        }
        // Commands already queued (QUIT) go out before the socket closes.
        sender?.apply {
            execute { runCatching { s?.close() } }
            shutdown()
        }
        sender = null
    }

    override fun resizeOutput(width: Int, height: Int) {
        synchronized(lock) {
            val request = gate.request(width, height)
            if (!demoted) sendSize(request)
        }
    }

    /** Latest frame of the acknowledged size, or null while there is none. */
    override fun latestFrame(): ByteArray? = synchronized(lock) {
        latest?.takeIf { gate.accepts(latestWidth, latestHeight) }
    }

    /** How many frames of the acknowledged size arrived so far. */
    fun receivedFrameSequence(): Long = sequence

    override fun promote(component: String) {
        synchronized(lock) {
            demoted = false
            send("PROMOTE $component")
            sendSize(requestSize())
        }
    }

    override fun demote() {
        synchronized(lock) {
            demoted = true
            gate.pause()
            send("DEMOTE")
        }
    }

    /**
     * Asks the server to exit, then stops reading. Not connected yet, it connects once with the
     * token to send QUIT, so that a server still waiting for its client does not keep the port.
     */
    fun quit() {
        synchronized(lock) {
            if (out != null) send("QUIT") else {
                val token = DashHelper.token(appContext)
                thread(isDaemon = true, name = "melnolia-dash-quit") {
                    runCatching { Socket(InetAddress.getLoopbackAddress(), PORT).use { it.getOutputStream().write("$token\nQUIT\n".toByteArray()) } }
                }
            }
        }
        stop()
    }

    private fun readLoop() {
        val me = Thread.currentThread()
        while (reader === me) {
            runCatching {
                Socket(InetAddress.getLoopbackAddress(), PORT).use { s ->
                    socket = s
                    if (reader !== me) return@use
                    val input = DataInputStream(BufferedInputStream(s.getInputStream()))
                    synchronized(lock) {
                        out = s.getOutputStream()
                        send(DashHelper.token(appContext))
                        if (!demoted) sendSize(requestSize())
                    }
                    while (reader === me) {
                        val revision = input.readInt()
                        val width = input.readInt()
                        val height = input.readInt()
                        val length = input.readInt()
                        if (length == DashFrameGate.SIZE_READY_MARKER) {
                            synchronized(lock) { gate.acknowledge(revision, width, height) }
                            continue
                        }
                        val jpeg = ByteArray(length).also { input.readFully(it) }
                        synchronized(lock) {
                            if (gate.accepts(width, height)) {
                                latest = jpeg
                                latestWidth = width
                                latestHeight = height
                                sequence++
                            }
                        }
                    }
                }
            }
            synchronized(lock) {
                if (reader === me) {
                    out = null
                    gate.pause()
                }
            }
            if (reader === me) Thread.sleep(RETRY_MS)
        }
    }

    // The last size under a fresh revision; the default size when none was requested yet.
    private fun requestSize(): DashSizeRequest =
        gate.reconnect() ?: gate.request(DEFAULT_WIDTH, DEFAULT_HEIGHT)

    private fun sendSize(request: DashSizeRequest) =
        send("SIZE ${request.revision} ${request.width} ${request.height}")

    // Written by the sender thread, so callers on the main thread do no network I/O.
    private fun send(line: String) {
        val o = out ?: return
        runCatching {
            sender?.execute {
                runCatching {
                    o.write("$line\n".toByteArray())
                    o.flush()
                }
            }
        }
    }

    companion object {
        /** Loopback TCP port the dash server listens on. */
        const val PORT = 47960

        /** Output size asked for when nobody sized the output (the dash server's default too). */
        const val DEFAULT_WIDTH = 480
        const val DEFAULT_HEIGHT = 240

        private const val RETRY_MS = 300L
    }
}
