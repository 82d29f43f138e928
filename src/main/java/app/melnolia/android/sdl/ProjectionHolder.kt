package app.melnolia.android.sdl

import android.content.Intent
import android.media.projection.MediaProjection

/**
 * Process-wide holder for a captured MediaProjection and the consent result
 * (resultCode/resultData) it was obtained with.
 */
object ProjectionHolder {
    /**
     * Each field is volatile on its own; the three are not updated together as one.
     */
    @Volatile var projection: MediaProjection? = null
    /** Consent result code; 0 while nothing has been captured. */
    @Volatile var resultCode: Int = 0
    /** Consent result data; null while nothing has been captured. */
    @Volatile var resultData: Intent? = null
}
