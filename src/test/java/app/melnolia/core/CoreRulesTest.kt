/*
 * Checks the pure rules of the core package with fixed inputs and expected outputs: capture
 * geometry, DPI, margin and colour clamping, TMAX bitrate, frame rate, mirror size and router
 * election, version ordering, the CRC, the frame gate's revision handshake, and dash profile
 * matching and labels. Each test calls the functions directly, with no Android or threads. Many
 * assertions compare whole lists, so a failure shows by its position which input broke.
 */
package app.melnolia.core

import app.melnolia.core.TmaxVideo.RouterCandidate
import app.melnolia.protocol.Crc32Mpeg2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Job 19: the pure rules, with the examples their KDoc gives. */
class CoreRulesTest {
    @Test
    fun captureGeometryRoundsToWholeUnitsAndScalesTheMarginArea() {
        // 1280x720 → 16x9 units: 480 gives 30 units, 488 rounds up to 31, 1 still gives one unit.
        assertEquals(
            listOf(DashCaptureSize(480, 270), DashCaptureSize(496, 279), DashCaptureSize(16, 9)),
            listOf(480, 488, 1).map { DashCaptureGeometry.forOutput(it, 1280, 720) },
        )
        // 480x234 less (50, 46) is 430x188; at 360 that is 322.5 → 323 by 141.
        assertEquals(DashCaptureSize(323, 141), DashCaptureGeometry.forMargins(360, 480, 234, DashMargins()))
    }

    @Test
    fun dpiMarginsAndColourAreKeptInRange() {
        // 244 snaps down to 240 and 245 up to 250; 100 is lifted to 160 and 999 is cut to 480.
        assertEquals(listOf(240, 250, 160, 480), listOf(244, 245, 100, 999).map(DashDpi::snap))
        // The first value is cut to 70 and the negative one raised to 0.
        assertEquals(DashMargins(70, 0), DashMargins.clamped(90, -5))
        // Only the exact enum name matches; a spaced display name or null falls back to Black.
        assertEquals(
            listOf(DashMarginColor.YamahaBlue, DashMarginColor.Black, DashMarginColor.Black),
            listOf("YamahaBlue", "Yamaha Racing Blue", null).map(DashMarginColor::fromName),
        )
    }

    @Test
    fun tmaxBitrateAndFrameRate() {
        with(TmaxVideo) {
            // 842,400 is half of 1,684,800, which matches the ceiling pattern below for 480×234 at
            // 30 fps (480 × 234 × 30 ÷ 2).
            assertEquals(842_400, bitrateBps(8000, 50, width = 480, height = 234))
            // Percent kept in 25..100, the 12 Mb/s ceiling without a size, the 64 kb/s floor.
            assertEquals(listOf(250_000, 1_000_000, 12_000_000, 64_000),
                listOf(bitrateBps(1000, 10), bitrateBps(1000, 150), bitrateBps(Int.MAX_VALUE, 100), bitrateBps(100, 25)))
            // Null kilobits gives 512,000, and zero kilobits gives the given fallback unchanged.
            assertEquals(listOf(512_000, 300_000), listOf(bitrateBps(null, 50), bitrateBps(0, 50, fallbackBps = 300_000)))
            // fps kept in 10..60; the ceiling stays within 1.5–12 Mb/s.
            assertEquals(listOf(1_728_000L, 3_456_000L, 1_500_000L, 12_000_000L),
                listOf(ceilingBps(480, 240, 30), ceilingBps(480, 240, 120), ceilingBps(10, 10, 30), ceilingBps(4000, 4000, 30)))
            // A nonzero rate is kept, a zero takes the second argument, and zero with null gives
            // 30.
            assertEquals(listOf(24, 60, 30), listOf(frameRate(24, 60), frameRate(0, 60), frameRate(0, null)))
        }
    }

    @Test
    fun tmaxMirrorSizeCropAndRouterElection() {
        with(TmaxVideo) {
            // With the flag set and a wide screen the width grows to 560 while the height stays
            // 234; a false flag or a portrait screen keeps 480×234.
            assertEquals(560 to 234, mirrorSize(480, 234, 2400, 1000, true))
            assertEquals(480 to 234, mirrorSize(480, 234, 2400, 1000, false))
            assertEquals(480 to 234, mirrorSize(480, 234, 1000, 2400, true))
            // The ratio of the target's aspect to the source's: (520 ÷ 234) ÷ (480 ÷ 240) ≈ 2.222
            // ÷ 2 ≈ 1.111.
            assertEquals(1.111f, cropScaleX(480, 240, 520, 234), 0.001f)
        }
        val b = RouterCandidate("b", 2, false, 5)
        val e = RouterCandidate("e", 2, false, 5)
        val d = RouterCandidate("d", 2, false, 1)
        val c = RouterCandidate("c", 1, false, 9)
        val mod = RouterCandidate("a.mod", 9, true, 9)
        var left = listOf(mod, c, d, e, b)
        // Each round elects one candidate and removes it; the sequence ends when electRouter
        // returns null on the empty list, which yields the full ranking.
        val order = generateSequence { TmaxVideo.electRouter(left)?.also { left = left - it } }.toList()
        // b comes before e when all other fields are equal, d with the smaller last field follows
        // them, c with the smaller second field comes next, and the candidate with a true flag is
        // last despite its larger numbers.
        assertEquals(listOf(b, e, d, c, mod), order)
    }

    @Test
    fun semVerOrdersVersions() {
        assertTrue(SemVer.isNewer("v1.2.1", "1.2.0"))
        assertTrue(SemVer.isNewer("1.10", "1.9"))
        // A leading v or V is ignored and a missing part counts as equal, so neither 1.2 nor 1.2.0
        // is newer than the other.
        assertFalse(SemVer.isNewer("1.2", "V1.2.0") || SemVer.isNewer("1.2.0", "1.2"))
        // A release is newer than its pre-release, and pre-releases order by their labels.
        assertTrue(SemVer.isNewer("1.2.0", "1.2.0-beta"))
        assertFalse(SemVer.isNewer("1.2.0-beta", "1.2.0"))
        assertTrue(SemVer.isNewer("1.2.0-beta", "1.2.0-alpha"))
    }

    @Test
    fun crc32Mpeg2() {
        // Check value of CRC-32/MPEG-2; no final inversion, so nothing in gives the init value.
        assertEquals(0x0376E6E7, Crc32Mpeg2.compute("123456789".toByteArray()))
        assertEquals(-1, Crc32Mpeg2.compute(ByteArray(0)))
        assertEquals(0xD48AFC68.toInt(), Crc32Mpeg2.compute(byteArrayOf(0, 1, -1)))
    }

    @Test
    fun frameGateOpensOnlyOnTheLatestMatchingAcknowledge() {
        val gate = DashFrameGate()
        // With no size requested yet there is nothing to re-send.
        assertNull(gate.reconnect())
        // An acknowledge with no request outstanding is refused.
        assertFalse(gate.acknowledge(0, 480, 234))
        val first = gate.request(480, 234)
        // A request alone does not open the gate; it needs a matching acknowledge.
        assertFalse(gate.accepts(480, 234))
        // The right revision with the wrong size is refused.
        assertFalse(gate.acknowledge(first.revision, 480, 240))
        assertTrue(gate.acknowledge(first.revision, 480, 234))
        assertTrue(gate.accepts(480, 234))
        assertFalse(gate.accepts(480, 240))
        // pause closes the gate even though the last acknowledge matched.
        gate.pause()
        assertFalse(gate.accepts(480, 234))
        val again = gate.reconnect()!!
        // reconnect re-issues the last size under the next revision.
        assertEquals(DashSizeRequest(first.revision + 1, 480, 234), again)
        // The earlier revision is now stale and cannot reopen the gate.
        assertFalse(gate.acknowledge(first.revision, 480, 234))
        assertTrue(gate.acknowledge(again.revision, 480, 234))
    }

    @Test
    fun profilesMatchAndLabels() {
        // Builds facts from only the make, model year and USB manufacturer.
        fun m(make: String?, year: String?, usb: String? = null) = DashProfiles.match(DashFacts(make = make, modelYear = year, usbManufacturer = usb))
        // Make matching ignores case, a 2023 or unparsable year stays on CCU_MOTORIZE, a padded
        // USB manufacturer is trimmed, and other makes or no facts give GENERIC_SDL.
        assertEquals(
            listOf(DashProfiles.CCU_MOTORIZE, DashProfiles.MYRIDE_2025, DashProfiles.CCU_MOTORIZE, DashProfiles.CCU_MOTORIZE, DashProfiles.GENERIC_SDL, DashProfiles.GENERIC_SDL),
            listOf(m("Yamaha", "2023-05"), m("YAMAHA", "2025-01"), m(null, null, " Communication Control Unit "), m("Yamaha", "abcd"), m("Honda", "2023"), m(null, null)),
        )
        // A blank hardware version is passed over in favour of the joined USB fields, while a set
        // one is used alone.
        val usb = DashFacts(hardwareVersion = " ", usbManufacturer = "Yamaha-Linkbox", usbModel = "X", usbVersion = "1.0")
        assertEquals("Yamaha-Linkbox X v1.0", DashProfiles.hardwareLabel(usb))
        assertEquals("HW3", DashProfiles.hardwareLabel(usb.copy(hardwareVersion = "HW3")))
        assertNull(DashProfiles.hardwareLabel(DashFacts()))
        // A blank version gives null and a padded one is trimmed.
        assertEquals(listOf(null, "2.40"), listOf(" ", " 2.40 ").map { DashProfiles.firmwareLabel(DashFacts(softwareVersion = it)) })
        assertEquals("480×234", DashProfiles.resolutionLabel(DashFacts(videoWidth = 480, videoHeight = 234)))
        // A resolution label needs both dimensions.
        assertNull(DashProfiles.resolutionLabel(DashFacts(videoWidth = 480)))
        assertEquals("RPC 8.0", DashProfiles.sdlLabel(DashFacts(rpcVersion = "8.0")))
        assertEquals("protocole 5.4 · SDL Core 4.5", DashProfiles.sdlLabel(DashFacts(protocolVersion = "5.4", sdlVersion = "4.5")))
        // A value of "{v}" gives no label.
        assertNull(DashProfiles.sdlLabel(DashFacts(sdlVersion = "{v}")))
        assertEquals("||||", DashProfiles.key(DashFacts()))
        // The key joins five fields with "|", trimmed and lowercased.
        assertEquals("yamaha|||ccu|", DashProfiles.key(DashFacts(make = " Yamaha ", usbManufacturer = "CCU")))
    }
}
