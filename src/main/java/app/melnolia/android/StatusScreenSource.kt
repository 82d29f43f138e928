package app.melnolia.android

import app.melnolia.core.ScreenSource

/**
 * Renders a black status screen with centred white text and an animated "・" indicator
 * next to it. The dot count cycles from 0 to [MAX_DOTS], advancing every [DOT_INTERVAL_MS].
 *
 * The dot count is derived from the elapsed time:
 * `elapsed → dot count`. The JPEG is cached by dot count and re-rendered only
 * when the count (or the output size) changes.
 */
class StatusScreenSource(private val message: String = PLEASE_LOCK_PHONE) : ScreenSource {
    // Monotonic clock, so the "・" count keeps advancing.
    @Volatile private var startedAtMs = android.os.SystemClock.elapsedRealtime()

    // Render size (480×240 default; changed via resizeOutput)
    private var width = 480

    private var height = 240
    private var cachedDots = -1
    private var cachedFrame: ByteArray? = null

    /** Restarts the "・" animation. */
    fun reset() {
        // Written outside the lock; @Volatile lets latestFrame see the new start time. Clearing
        // the cache forces the next frame to re-render from zero dots.
        startedAtMs = android.os.SystemClock.elapsedRealtime()
        synchronized(this) {
            cachedDots = -1
            cachedFrame = null
        }
    }

    // Match the output size; a size change forces a re-render.
    override fun resizeOutput(width: Int, height: Int) {
        synchronized(this) {
            // Equal sizes keep the cached JPEG, so repeated calls with the same size cost nothing.
            if (width != this.width || height != this.height) {
                this.width = width
                this.height = height
                cachedDots = -1
                cachedFrame = null
            }
        }
    }

    override fun latestFrame(): ByteArray {
        // Computed before taking the lock. Example: 2500 ms elapsed gives 2 % 4 = 2 dots; 4500 ms
        // gives 4 % 4 = 0, so the cycle is 0, 1, 2, 3.
        val dots = ((android.os.SystemClock.elapsedRealtime() - startedAtMs) / DOT_INTERVAL_MS % (MAX_DOTS + 1)).toInt()
        synchronized(this) {
            if (cachedFrame == null || cachedDots != dots) {
                cachedDots = dots
                cachedFrame = render(dots)
            }
            // Non-null here: if it was missing, it was assigned just above under the same lock.
            return cachedFrame!!
        }
    }

    private fun render(dots: Int): ByteArray {
        val bitmap = android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888)
        val canvas = android.graphics.Canvas(bitmap)
        canvas.drawColor(android.graphics.Color.BLACK)
        val paint = android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG).apply {
            color = android.graphics.Color.WHITE
            textSize = TEXT_SIZE_PX
            textAlign = android.graphics.Paint.Align.CENTER
            typeface = android.graphics.Typeface.create(android.graphics.Typeface.SANS_SERIF, android.graphics.Typeface.NORMAL)
        }
        val cx = width / 2f
        // Baseline centred vertically.
        val baseline = height / 2f - (paint.ascent() + paint.descent()) / 2f
        canvas.drawText(message, cx, baseline, paint)
        if (dots > 0) {
            val textWidth = paint.measureText(message)
            // Left alignment starts the dots at the given x, so the message keeps its centred
            // position whatever the dot count.
            paint.textAlign = android.graphics.Paint.Align.LEFT
            // Dots are drawn to the right of the centred text.
            canvas.drawText(DOT.repeat(dots), cx + textWidth / 2f + DOT_GAP_PX, baseline, paint)
        }
        val out = java.io.ByteArrayOutputStream()
        bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)
        // The bitmap is not used after compression; recycling frees its pixel memory right away.
        bitmap.recycle()
        return out.toByteArray()
    }

    // start is a no-op; stop drops the cached frame.
    override fun start() {}
    override fun stop() {
        synchronized(this) {
            cachedDots = -1
            cachedFrame = null
        }
    }

    companion object {
        const val PLEASE_LOCK_PHONE = "Please lock the phone"
        private const val MAX_DOTS = 3
        private const val DOT_INTERVAL_MS = 1000L
        private const val DOT = "\u30FB" // ・
        private const val TEXT_SIZE_PX = 20f
        private const val DOT_GAP_PX = 4f
        private const val JPEG_QUALITY = 60
    }
}
