package app.melnolia.core

/** Pixel size the phone captures for the dash. */
data class DashCaptureSize(val width: Int, val height: Int)
