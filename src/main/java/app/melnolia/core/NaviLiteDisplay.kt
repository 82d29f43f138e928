package app.melnolia.core

/**
 * Dash CCU frame buffer sizes, keyed by CCU part number.
 */
object NaviLiteDisplay {
    /** Frame buffer size used when the CCU part number is not recognised. */
    val DEFAULT: DashSize = DashSize(480, 240)

    /**
     * Returns the CCU frame buffer size for a given CCU part number, or [DEFAULT] when unknown.
     * 006-B3952-xx units report 480x234.
     */
    fun forCcuPartNumber(partNumber: String): DashSize =
        if (partNumber.startsWith("006-B3952")) DashSize(480, 234) else DEFAULT
}
