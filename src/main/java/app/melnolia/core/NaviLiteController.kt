package app.melnolia.core

import app.melnolia.protocol.Crc32Mpeg2
import app.melnolia.protocol.FRAME_TYPE_PHONE
import app.melnolia.protocol.PDT_POINTER
import app.melnolia.protocol.PDT_VALUE
import java.io.IOException
import java.nio.ByteBuffer
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Mirrors a [ScreenSource] to a NaviLite dash over [channel] as a slideshow of JPEG frames.
 * The dash first reports its CCU part number; [NaviLiteDisplay] turns it into the frame buffer
 * size the source is sized to. Every frame then goes out as a phone-service frame.
 *
 * Phone-service frame (all integers big-endian):
 * ```
 * 4      total frame length in bytes
 * 1      FRAME_TYPE_PHONE
 * 1      element count n
 * 9 × n  elements: data type (1), then PDT_VALUE: value (4), 0 (4)
 *                                   PDT_POINTER: offset from frame start (4), length (4)
 * ...    bytes the pointers point at
 * 4      CRC-32/MPEG-2 of every byte before it
 * ```
 * The dash reports with one PDT_POINTER element holding its part number in ASCII; the phone
 * sends width and height as PDT_VALUE elements, then the JPEG as a PDT_POINTER element.
 */
class NaviLiteController(
    private val channel: ByteChannel,
    private val source: ScreenSource,
) : MirrorController {
    private val _state = MutableStateFlow<MirrorState>(MirrorState.Idle)
    override val state: StateFlow<MirrorState> = _state.asStateFlow()

    // The running session's thread; null once stopped. A session reports only while it is current.
    @Volatile private var session: Thread? = null
    private var last: Thread? = null

    override fun start(settings: MirrorSettings) {
        if (session != null) return
        val previous = last
        val t = Thread({ previous?.join(); run(settings) }, "navilite-link")
        synchronized(this) {
            session = t
            _state.value = MirrorState.Connecting
        }
        last = t
        t.start()
    }

    override fun stop() {
        synchronized(this) {
            session = null
            _state.value = MirrorState.Idle
        }
        // Unblocks a read or write in progress; the session thread stops its source.
        runCatching { channel.close() }
    }

    private fun report(s: MirrorState) = synchronized(this) {
        if (session === Thread.currentThread()) _state.value = s
    }

    private fun run(settings: MirrorSettings) {
        try {
            if (session !== Thread.currentThread()) return
            channel.open()
            // A stop during a slow open came too early to close it; the finally below does.
            if (session !== Thread.currentThread()) return
            report(MirrorState.Broadcasting)
            val size = NaviLiteDisplay.forCcuPartNumber(readPartNumber())
            source.resizeOutput(size.width, size.height)
            source.start()
            val interval = 1000L / settings.fps.coerceAtLeast(1)
            // The first window opens with the first frame, not while the source has none yet.
            var windowStart = 0L
            var frames = 0
            while (session === Thread.currentThread()) {
                val began = System.currentTimeMillis()
                source.latestFrame()?.let { jpeg ->
                    if (windowStart == 0L) windowStart = System.nanoTime()
                    channel.write(frame(listOf(size.width, size.height), listOf(jpeg)))
                    frames++
                    val elapsed = System.nanoTime() - windowStart
                    if (elapsed >= 1_000_000_000L) {
                        report(MirrorState.Streaming(frames * 1e9 / elapsed, jpeg.size / 1024))
                        windowStart += elapsed
                        frames = 0
                    }
                }
                Thread.sleep((interval - (System.currentTimeMillis() - began)).coerceAtLeast(1))
            }
        } catch (e: Exception) {
            // The session ends here, so a later start begins afresh.
            synchronized(this) {
                if (session === Thread.currentThread()) {
                    _state.value = MirrorState.Error(e.message ?: e.toString())
                    session = null
                }
            }
        } finally {
            runCatching { source.stop() }
            runCatching { channel.close() }
        }
    }

    /** Reads the dash's report frame and returns the part number its pointer element holds. */
    private fun readPartNumber(): String {
        val head = readFully(4)
        val total = ByteBuffer.wrap(head).int
        if (total < 10) throw IOException("Bad frame length $total")
        val bytes = head + readFully(total - 4)
        val buf = ByteBuffer.wrap(bytes)
        if (Crc32Mpeg2.compute(bytes.copyOf(total - 4)) != buf.getInt(total - 4)) {
            throw IOException("Frame CRC mismatch")
        }
        if (bytes[4].toInt() != FRAME_TYPE_PHONE) throw IOException("Unexpected frame type ${bytes[4]}")
        for (i in 0 until bytes[5].toInt()) {
            val at = 6 + i * 9
            if (bytes[at].toInt() == PDT_POINTER) {
                return String(bytes, buf.getInt(at + 1), buf.getInt(at + 5), Charsets.US_ASCII)
            }
        }
        throw IOException("Dash sent no part number")
    }

    private fun readFully(n: Int): ByteArray {
        val out = ByteArray(n)
        var got = 0
        while (got < n) {
            val chunk = ByteArray(n - got)
            val r = channel.read(chunk)
            if (r < 0) throw IOException("Dash closed the link")
            chunk.copyInto(out, got, 0, r)
            got += r
        }
        return out
    }

    companion object {
        /** Builds a phone-service frame: [values] as PDT_VALUE elements, then [pointed] as PDT_POINTER ones. */
        fun frame(values: List<Int>, pointed: List<ByteArray>): ByteArray {
            val n = values.size + pointed.size
            val header = 6 + n * 9
            val total = header + pointed.sumOf { it.size } + 4
            val buf = ByteBuffer.allocate(total)
            buf.putInt(total).put(FRAME_TYPE_PHONE.toByte()).put(n.toByte())
            values.forEach { buf.put(PDT_VALUE.toByte()).putInt(it).putInt(0) }
            var offset = header
            pointed.forEach {
                buf.put(PDT_POINTER.toByte()).putInt(offset).putInt(it.size)
                offset += it.size
            }
            pointed.forEach { buf.put(it) }
            buf.putInt(Crc32Mpeg2.compute(buf.array().copyOf(total - 4)))
            return buf.array()
        }
    }
}
