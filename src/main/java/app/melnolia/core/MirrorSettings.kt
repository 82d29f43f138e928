package app.melnolia.core

/**
 * What a mirror or dash start asks for. Phone mirroring passes only the first three; DPI, margins
 * and margin colour matter for the dash only.
 */
data class MirrorSettings(
    val bitrateMbps: Int,
    val fps: Int,
    val dashResolution: DashResolution,
    val dashDpi: Int = DashDpi.DEFAULT,
    val dashMargins: DashMargins = DashMargins(),
    val dashMarginColor: DashMarginColor = DashMarginColor.Black,
)
