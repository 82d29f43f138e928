/*
 * Stands in for a NaviLite dash (the bike's CCU at the far end of the Bluetooth link), which is a
 * device and is not rebuilt here. It is the phone's ByteChannel over in-memory pipes: on open the
 * dash reports its CCU part number, then it checks each phone-service frame's CRC and counts the
 * frames it receives. Layout as NaviLiteController documents it.
 */
package app.melnolia.stubs

import app.melnolia.core.ByteChannel
import app.melnolia.core.DashSize
import app.melnolia.core.NaviLiteController
import app.melnolia.protocol.Crc32Mpeg2
import app.melnolia.protocol.FRAME_TYPE_PHONE
import app.melnolia.protocol.PDT_POINTER
import app.melnolia.protocol.PDT_VALUE
import java.io.DataInputStream
import java.io.PipedInputStream
import java.io.PipedOutputStream
import java.nio.ByteBuffer
import kotlin.concurrent.thread

class NaviLiteDashStandIn(private val partNumber: String) : ByteChannel {
    /** Frames whose CRC and layout checked out. */
    @Volatile var frames = 0
    /** Frames the dash dropped for a bad CRC or layout. */
    @Volatile var badFrames = 0
    /** Width and height the last good frame carried. */
    @Volatile var lastSize: DashSize? = null
    @Volatile var lastJpeg: ByteArray? = null
    @Volatile var closed = false

    private var toDash: PipedOutputStream? = null
    private var fromDash: PipedInputStream? = null

    override fun open() {
        closed = false
        val dashIn = PipedInputStream(PIPE_SIZE)
        val dashOut = PipedOutputStream()
        toDash = PipedOutputStream(dashIn)
        fromDash = PipedInputStream(dashOut, PIPE_SIZE)
        thread(isDaemon = true, name = "navilite-dash") {
            runCatching {
                dashOut.write(NaviLiteController.frame(emptyList(), listOf(partNumber.toByteArray(Charsets.US_ASCII))))
                dashOut.flush()
                val input = DataInputStream(dashIn)
                while (true) {
                    val total = input.readInt()
                    val bytes = ByteBuffer.allocate(total).putInt(total).array()
                    input.readFully(bytes, 4, total - 4)
                    val got = parse(bytes)
                    if (got == null) badFrames++ else {
                        lastSize = got.first
                        lastJpeg = got.second
                        frames++
                    }
                }
            }
        }
    }

    // Flush wakes the reading side at once (a pipe's reader otherwise polls once a second).
    override fun write(bytes: ByteArray) = (toDash ?: error("not open")).run {
        write(bytes)
        flush()
    }

    override fun read(buffer: ByteArray): Int = (fromDash ?: error("not open")).read(buffer)

    override fun close() {
        closed = true
        runCatching { toDash?.close() }
        runCatching { fromDash?.close() }
    }

    companion object {
        private const val PIPE_SIZE = 1 shl 16

        /**
         * Reads one whole phone-service frame as the dash does: size (two PDT_VALUE elements)
         * and JPEG (a PDT_POINTER element), or null when the CRC or the layout is wrong.
         */
        fun parse(bytes: ByteArray): Pair<DashSize, ByteArray>? {
            val buf = ByteBuffer.wrap(bytes)
            val total = bytes.size
            if (total < 10 || buf.getInt(0) != total) return null
            if (Crc32Mpeg2.compute(bytes.copyOf(total - 4)) != buf.getInt(total - 4)) return null
            if (bytes[4].toInt() != FRAME_TYPE_PHONE || bytes[5].toInt() != 3) return null
            if (bytes[6].toInt() != PDT_VALUE || bytes[15].toInt() != PDT_VALUE || bytes[24].toInt() != PDT_POINTER) return null
            val offset = buf.getInt(25)
            val length = buf.getInt(29)
            if (offset < 33 || offset + length > total - 4) return null
            return DashSize(buf.getInt(7), buf.getInt(16)) to bytes.copyOfRange(offset, offset + length)
        }
    }
}
