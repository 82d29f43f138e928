package app.melnolia.core

/** Density choices for the dash. */
object DashDpi {
    const val MIN = 160
    const val MAX = 480
    const val STEP = 10
    const val DEFAULT = 240

    /** Clamps to the supported range and rounds to the nearest step. */
    fun snap(value: Int): Int = ((value.coerceIn(MIN, MAX) + STEP / 2) /
        STEP * STEP).coerceIn(MIN, MAX)
}
