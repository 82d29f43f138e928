package app.melnolia.core

/** Pixel size of a dash frame buffer. */
data class DashSize(val width: Int, val height: Int)
