package app.melnolia.android

import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.media.Image
import android.media.ImageReader
import app.melnolia.android.sdl.MirrorVirtualDisplay
import app.melnolia.android.sdl.ProjectionHolder
import app.melnolia.core.DashDpi
import app.melnolia.core.ScreenSource

/**
 * The phone screen as JPEG frames at the output size: the screen-capture consent kept in
 * [ProjectionHolder] mirrors the screen into an ImageReader through [MirrorVirtualDisplay], and
 * [latestFrame] compresses the newest image.
 */
class PhoneScreenSource(private val dpi: Int = DashDpi.DEFAULT) : ScreenSource {
    // Output size (480×240 default; changed via resizeOutput, applied at the next start).
    private var width = 480
    private var height = 240
    private var reader: ImageReader? = null
    private var cachedFrame: ByteArray? = null

    override fun resizeOutput(width: Int, height: Int) {
        synchronized(this) {
            this.width = width
            this.height = height
        }
    }

    override fun start() {
        val projection = ProjectionHolder.projection ?: throw IllegalStateException("No screen capture consent")
        synchronized(this) {
            val r = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2)
            if (!MirrorVirtualDisplay.attach(projection, r.surface, width, height, dpi)) {
                r.close()
                throw IllegalStateException("Screen capture failed")
            }
            reader = r
        }
    }

    // Keeps the last JPEG while the screen does not change (no new image).
    override fun latestFrame(): ByteArray? = synchronized(this) {
        reader?.acquireLatestImage()?.use { cachedFrame = encode(it) }
        cachedFrame
    }

    private fun encode(image: Image): ByteArray {
        val plane = image.planes[0]
        // Rows may be padded past the image width; the padding is cut off after the copy.
        val padded = Bitmap.createBitmap(plane.rowStride / plane.pixelStride, image.height, Bitmap.Config.ARGB_8888)
        padded.copyPixelsFromBuffer(plane.buffer)
        val bitmap = Bitmap.createBitmap(padded, 0, 0, image.width, image.height)
        val out = java.io.ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)
        bitmap.recycle()
        padded.recycle()
        return out.toByteArray()
    }

    override fun stop() {
        synchronized(this) {
            // The display stays with its projection so that the next start needs no new consent.
            reader?.let {
                MirrorVirtualDisplay.detach()
                it.close()
            }
            reader = null
            cachedFrame = null
        }
    }

    private companion object {
        const val JPEG_QUALITY = 60
    }
}
