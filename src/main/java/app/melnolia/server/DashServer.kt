package app.melnolia.server

import android.app.ActivityOptions
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.hardware.display.DisplayManager
import android.media.Image
import android.media.ImageReader
import android.os.Looper
import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/**
 * The dash server: runs on the phone in a shell process (`app_process`, spawned over the app's ADB
 * session), puts an app on a virtual display and serves that display as JPEG frames to
 * DashStreamScreenSource (wire protocol in its KDoc) on the loopback port [PORT].
 *
 * Arguments, the component always last:
 * `<captureWidth> <captureHeight> <dpi> <jpegQuality> <outputWidth> <outputHeight>
 * [<marginLeft> <marginBottom> <marginColorArgb>] <component>`.
 * The virtual display is captureWidth×captureHeight at dpi (DashCaptureGeometry gives the size,
 * DashDpi the density); frames are outputWidth×outputHeight (until a `SIZE` asks for another),
 * the capture scaled into the area right of the left margin and above the bottom margin, and the
 * margins filled with the margin colour (decimal ARGB; no margins and black when left out). The
 * component (a flattened ComponentName) is launched on the display at start and on `PROMOTE`;
 * `DEMOTE` holds the frames back until the next `PROMOTE`.
 * The bootstrap screen's fixed `960 480 160 40 480 240` is a 960×480 capture at 160 dpi, quality
 * 40, into a 480×240 output without margins.
 *
 * Only the first client that sends the token from MELNOLIA_DASH_TOKEN is served; the server exits
 * on `QUIT`, when that client is gone, or when none came within [ACCEPT_TIMEOUT_MS].
 */
class DashServer private constructor(args: Array<String>, private val token: String) {
    private val captureWidth = args[0].toInt()
    private val captureHeight = args[1].toInt()
    private val dpi = args[2].toInt()
    private val quality = args[3].toInt()
    private var width = args[4].toInt()
    private var height = args[5].toInt()
    private val marginLeft = if (args.size > 7) args[6].toInt() else 0
    private val marginBottom = if (args.size > 7) args[7].toInt() else 0
    private val marginColor = if (args.size > 7) args[8].toInt() else 0xFF000000.toInt()
    private val component = args.last()

    private val context = hostContext()
    // A display has no transparency: the capture replaces what is under it.
    private val paint = Paint(Paint.FILTER_BITMAP_FLAG).apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC) }
    private var capture: Bitmap? = null
    private var displayId = 0

    private fun serve() {
        ServerSocket().use { server ->
            server.reuseAddress = true
            server.bind(InetSocketAddress(InetAddress.getLoopbackAddress(), PORT))
            server.soTimeout = ACCEPT_TIMEOUT_MS
            val reader = ImageReader.newInstance(captureWidth, captureHeight, PixelFormat.RGBA_8888, MAX_IMAGES)
            // Own content only: the display shows what is launched on it, not a mirror of the screen.
            val display = context.getSystemService(DisplayManager::class.java).createVirtualDisplay(
                "melnolia-dash", captureWidth, captureHeight, dpi, reader.surface,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC or DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY,
            )
            try {
                displayId = display.display.displayId
                launch(component)
                accept(server).use {
                    try {
                        stream(it, reader)
                    } catch (e: IOException) {
                        // A failed write: the client is gone, which ends the server too.
                    }
                }
            } finally {
                display.release()
                reader.close()
            }
        }
    }

    // A client with a wrong token is closed and the next one awaited.
    private fun accept(server: ServerSocket): Socket {
        while (true) {
            val s = server.accept()
            if (runCatching { readLine(s) }.getOrNull() == token) return s
            s.close()
        }
    }

    /**
     * Sends a frame, then applies the commands that came meanwhile while waiting out the frame
     * interval; so the first frame after the token comes at the size given at spawn.
     */
    private fun stream(socket: Socket, reader: ImageReader) {
        val out = DataOutputStream(BufferedOutputStream(socket.getOutputStream()))
        val commands = LinkedBlockingQueue<String>()
        // End of stream means the client is gone, which ends the server like QUIT.
        thread(isDaemon = true, name = "melnolia-dash-commands") {
            while (true) commands.put(runCatching { readLine(socket) }.getOrNull() ?: break)
            commands.put("QUIT")
        }
        var revision = 0
        var streaming = true
        while (true) {
            if (streaming) record(out, revision, frame(reader))
            val until = System.currentTimeMillis() + FRAME_MS
            while (true) {
                val words = (commands.poll(until - System.currentTimeMillis(), TimeUnit.MILLISECONDS) ?: break).split(' ')
                when (words[0]) {
                    "SIZE" -> {
                        revision = words[1].toInt()
                        width = words[2].toInt()
                        height = words[3].toInt()
                        record(out, revision, null)
                    }
                    "PROMOTE" -> {
                        launch(words[1])
                        streaming = true
                    }
                    "DEMOTE" -> streaming = false
                    "QUIT" -> return
                }
            }
        }
    }

    // One record: revision, size and JPEG length, then the JPEG; no JPEG acknowledges the size.
    private fun record(out: DataOutputStream, revision: Int, jpeg: ByteArray?) {
        out.writeInt(revision)
        out.writeInt(width)
        out.writeInt(height)
        out.writeInt(jpeg?.size ?: SIZE_READY_MARKER)
        jpeg?.let(out::write)
        out.flush()
    }

    // The newest capture in the area inside the margins; the margin colour alone until there is one.
    private fun frame(reader: ImageReader): ByteArray {
        // The newest queued image, as acquireLatestImage gives, but taking at most the reader's
        // MAX_IMAGES: Robolectric's native ImageReader always has one more, so acquireLatestImage
        // would not return there.
        var latest: Image? = null
        repeat(MAX_IMAGES) { reader.acquireNextImage()?.let { latest?.close(); latest = it } }
        latest?.use { image ->
            val plane = image.planes[0]
            // Rows may be padded past the capture width; drawing takes only the capture area.
            capture?.recycle()
            capture = Bitmap.createBitmap(plane.rowStride / plane.pixelStride, image.height, Bitmap.Config.ARGB_8888)
                .apply { copyPixelsFromBuffer(plane.buffer) }
        }
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(marginColor)
        capture?.let {
            canvas.drawBitmap(it, Rect(0, 0, captureWidth, captureHeight), Rect(marginLeft, 0, width, height - marginBottom), paint)
        }
        val out = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
        bitmap.recycle()
        return out.toByteArray()
    }

    private fun launch(component: String) {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setComponent(ComponentName.unflattenFromString(component))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent, ActivityOptions.makeBasic().setLaunchDisplayId(displayId).toBundle())
    }

    // One UTF-8 line, read byte by byte so that nothing after it is taken from the socket.
    private fun readLine(socket: Socket): String? {
        val input = socket.getInputStream()
        val bytes = ByteArrayOutputStream()
        while (true) {
            val b = input.read()
            if (b < 0) return null
            if (b == '\n'.code) return bytes.toString(Charsets.UTF_8.name())
            bytes.write(b)
        }
    }

    companion object {
        /** Same port as DashStreamScreenSource.PORT. */
        const val PORT = 47960
        const val TOKEN_ENV = "MELNOLIA_DASH_TOKEN"
        /** Same as DashFrameGate.SIZE_READY_MARKER. */
        private const val SIZE_READY_MARKER = -1
        private const val FRAME_MS = 66L
        private const val MAX_IMAGES = 2
        private const val ACCEPT_TIMEOUT_MS = 60_000

        @JvmStatic
        fun main(args: Array<String>) = run(args, System.getenv())

        /** Serves until quit, with the token from [env]; returns when the server has ended. */
        fun run(args: Array<String>, env: Map<String, String>) {
            DashServer(args, env[TOKEN_ENV] ?: error("$TOKEN_ENV not set")).serve()
        }

        /**
         * The process's context: the application's when there is one (the app's own process, or
         * a host that runs the server in it); under app_process none exists, so a system context
         * is made (ActivityThread has no public API for it) and taken as the shell's package,
         * which owns the process.
         */
        @Suppress("DEPRECATION")
        private fun hostContext(): Context {
            val activityThread = Class.forName("android.app.ActivityThread")
            (activityThread.getMethod("currentApplication").invoke(null) as Context?)?.let { return it }
            if (Looper.getMainLooper() == null) Looper.prepareMainLooper()
            val system = activityThread.getMethod("systemMain").invoke(null)
            val context = activityThread.getMethod("getSystemContext").invoke(system) as Context
            return context.createPackageContext("com.android.shell", 0)
        }
    }
}
