package app.melnolia.core

/** Pure helpers for the rotating-map H.264 stream. */
object TmaxVideo {
    /**
     * Encoder bitrate from the dash's advertised cap [maxKbps] and the user's 25–100% [percent]
     * scale, limited by [ceilingBps] for the stream size. Falls back to [fallbackBps] (512 kb/s)
     * when the cap is unknown. The result is never below 64 kb/s.
     */
    fun bitrateBps(
        maxKbps: Int?,
        percent: Int,
        fallbackBps: Int = 512_000,
        width: Int? = null,
        height: Int? = null,
        fps: Int = 30,
    ): Int {
        // This fallback skips the percent scale and the 64 kb/s floor.
        if (maxKbps == null || maxKbps <= 0) return fallbackBps
        val p = percent.coerceIn(25, 100)
        val ceiling = ceilingBps(width, height, fps)
        // The Long math keeps large caps from overflowing. For 8000 kb/s at 50% and 480x234 at 30
        // fps: min(8,000,000, 1,684,800) * 50 / 100 = 842,400.
        return (minOf(maxKbps.toLong() * 1000, ceiling) * p / 100).coerceIn(64_000, Int.MAX_VALUE.toLong()).toInt()
    }

    /**
     * Upper bitrate bound for a [width]x[height] stream at [fps] (clamped to 10–60): half a bit per
     * pixel per frame, kept within 1.5–12 Mb/s. 12 Mb/s when the size is unknown.
     */
    fun ceilingBps(width: Int?, height: Int?, fps: Int): Long {
        if (width != null && height != null && width > 0 && height > 0) {
            // 480x240 at 30 fps gives 1,728,000. Tiny sizes rise to 1.5 Mb/s and large ones are
            // capped at 12 Mb/s.
            return (width.toLong() * height * fps.coerceIn(10, 60) / 2).coerceIn(1_500_000L, 12_000_000L)
        }
        return 12_000_000L
    }

    /**
     * Encoder frame rate. The user [userFps] wins when set (>0); otherwise the dash [dashPreferred]
     * rate is used, and an unknown dash rate falls back to 30.
     */
    fun frameRate(userFps: Int, dashPreferred: Int?): Int {
        if (userFps > 0) return userFps
        // The !! cannot throw, because a null rate fails the > 0 test.
        if ((dashPreferred ?: 0) > 0) return dashPreferred!!
        return 30
    }

    /**
     * The virtual display's rendered size for the dash panel. With [fill] off the panel size is
     * used as-is. With [fill] on and a phone wider than the panel, the width is widened to match
     * the phone's aspect ratio (rounded down to an even number); the panel height is kept.
     */
    fun mirrorSize(dashW: Int, dashH: Int, phoneW: Int, phoneH: Int, fill: Boolean): Pair<Int, Int> {
        // Fill off or any non-positive size returns the panel size unchanged.
        if (!fill || phoneW <= 0 || phoneH <= 0 || dashW <= 0 || dashH <= 0) return dashW to dashH
        val phoneAr = phoneW.toDouble() / phoneH
        val dashAr = dashW.toDouble() / dashH
        // For a 480x234 panel and a 2400x1000 phone, 234 * 2.4 = 561.6, which truncates to 561 and
        // clears the low bit to 560.
        return if (phoneAr <= dashAr) dashW to dashH
        else ((dashH * phoneAr).toInt() and 1.inv()) to dashH
    }

    /**
     * Predicts which rotating-map router the dash elects: prefer the unmodified instance
     * (`custom=false`), then the highest app version, then the most recent update, then the
     * lexicographically smallest package. Empty -> null.
     */
    fun electRouter(candidates: List<RouterCandidate>): RouterCandidate? =
        candidates.sortedWith(
            compareBy<RouterCandidate> { it.custom }            // OEM (false) before mod (true)
                .thenByDescending { it.version }
                .thenByDescending { it.lastUpdate }
                .thenBy { it.packageName },
        ).firstOrNull()

    data class RouterCandidate(
        val packageName: String,
        val version: Int,
        val custom: Boolean,
        val lastUpdate: Long,
    )

    /**
     * Horizontal scale: the buffer's aspect ratio relative to the dash panel's aspect ratio.
     */
    fun cropScaleX(dashW: Int, dashH: Int, bufW: Int, bufH: Int): Float {
        // For a 480x240 panel and a 520x234 buffer, 2.222 / 2.0 gives about 1.11.
        val dashAr = dashW.toDouble() / dashH
        val bufAr = bufW.toDouble() / bufH
        return (bufAr / dashAr).toFloat()  // > 1 when the buffer is wider than the panel
    }
}
