package app.melnolia.core

/**
 * Map layout size on the dash: the capture width [DashCaptureGeometry] scales to. At 480 the
 * capture matches the dash pixels one to one.
 */
enum class DashResolution(val preferredWidth: Int) {
    LOW(360),
    RECOMMENDED(480),
    HIGH(720);

    companion object {
        val DEFAULT = RECOMMENDED
    }
}
