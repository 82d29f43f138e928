/*
 * Computes dash capture sizes in two ways: keeping the output's exact aspect ratio, or scaling the
 * area left after the left and bottom margins by preferredWidth / 480.
 */
package app.melnolia.core

object DashCaptureGeometry {
    fun forOutput(
        preferredWidth: Int,
        outputWidth: Int,
        outputHeight: Int
    ): DashCaptureSize {
        require(preferredWidth > 0)
        require(outputWidth > 0)
        require(outputHeight > 0)

        val divisor = gcd(outputWidth, outputHeight)
        val unitWidth = outputWidth / divisor
        val unitHeight = outputHeight / divisor
        // Rounds to the nearest whole multiple of the reduced ratio. For example, 1280x720 has gcd
        // 80, giving 16x9, and a preferred width of 800 gives (800+8)/16 = 50, so the size is
        // 800x450.
        val multiple = ((preferredWidth + unitWidth / 2) / unitWidth)
            .coerceAtLeast(1)

        return DashCaptureSize(
            width = unitWidth * multiple,
            height = unitHeight * multiple
        )
    }

    fun forMargins(
        preferredWidth: Int,
        outputWidth: Int,
        outputHeight: Int,
        margins: DashMargins
    ): DashCaptureSize {
        require(preferredWidth > 0)
        // These checks keep the remaining width and height at least 1.
        require(outputWidth > margins.left)
        require(outputHeight > margins.bottom)

        val fullWidth = outputWidth - margins.left
        val fullHeight = outputHeight - margins.bottom
        // Scales the area by preferredWidth / 480, rounded to nearest.
        return DashCaptureSize(
            width = (fullWidth * preferredWidth + 240) / 480,
            height = (fullHeight * preferredWidth + 240) / 480
        )
    }

    /**
     * Euclid's algorithm; positive inputs give a positive result, so the divisions above never
     * divide by zero.
     */
    private fun gcd(a: Int, b: Int): Int {
        var left = a
        var right = b
        while (right != 0) {
            val nextRight = left % right
            left = right
            right = nextRight
        }
        return left
    }
}
