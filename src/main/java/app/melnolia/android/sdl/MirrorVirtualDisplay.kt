package app.melnolia.android.sdl

import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.media.projection.MediaProjection
import android.view.Surface
import app.melnolia.core.Logger

/**
 * Owns the VirtualDisplay that mirrors the screen into an encoder Surface. The display
 * is kept together with the [MediaProjection] that created it, so a later [attach] with
 * the same projection re-binds the live display instead of creating a new one.
 */
object MirrorVirtualDisplay {

    private var vd: VirtualDisplay? = null
    private var owner: MediaProjection? = null

    /**
     * Bind the encoder [surface] to the projection [mp]. If a display already exists for
     * the same projection it is resized and re-bound in place; otherwise any old display
     * is released and a new one is created. Returns false if that fails.
     */
    @Synchronized
    fun attach(mp: MediaProjection, surface: Surface, width: Int, height: Int, dpi: Int): Boolean {
        val live = vd
        // Identity check: only the exact projection that created the display may reuse it. Any
        // other projection releases the display and creates a new one.
        if (live != null && owner === mp) {
            // On failure the display and owner are kept, so the next attach with the same
            // projection tries reuse again.
            return runCatching {
                live.resize(width, height, dpi)
                live.setSurface(surface)
                Logger.d("screen mirror: reused VirtualDisplay -> ${width}x${height} (no new consent needed)")
                true
            }.onFailure { Logger.e("screen mirror: VirtualDisplay reuse failed", it) }
                .getOrDefault(false)
        }
        // Releasing first keeps at most one display and clears owner, so a failed create leaves
        // both null.
        release()
        return runCatching {
            vd = mp.createVirtualDisplay(
                "melnolia-sdl-mirror", width, height, dpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                surface, null, null,
            )
            owner = mp
            Logger.d("screen mirror: VirtualDisplay created -> ${width}x${height}")
            true
        }.onFailure { Logger.e("screen mirror: createVirtualDisplay failed", it) }
            .getOrDefault(false)
    }

    /** Resize the live display. No-op if there is none; errors are ignored. */
    @Synchronized
    fun resize(width: Int, height: Int, dpi: Int) {
        runCatching { vd?.resize(width, height, dpi) }
    }

    /** Detach the encoder surface from the live display without destroying it, so a
     *  later [attach] with the same projection can re-use it. */
    @Synchronized
    fun detach() { runCatching { vd?.setSurface(null) } }

    /** Destroy the display and forget its projection. Does not stop the MediaProjection. */
    @Synchronized
    fun release() {
        runCatching { vd?.release() }
        // Cleared even if release threw, so a later attach always creates afresh.
        vd = null
        owner = null
    }
}
