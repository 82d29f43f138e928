package app.melnolia.protocol

/**
 * CRC-32/MPEG-2: poly 0x04C11DB7, init 0xFFFFFFFF, no input/output reflection,
 * final xor 0x00000000. Streams through bytes MSB-first with no final inversion.
 */
object Crc32Mpeg2 {
    private const val POLY = 0x04C11DB7
    private val table = IntArray(256) { i ->
        var crc = i shl 24
        repeat(8) {
            // 0x80000000 is a Long literal; toInt() yields the Int with only the sign bit set,
            // testing the top bit.
            crc = if (crc and 0x80000000.toInt() != 0) {
                (crc shl 1) xor POLY
            } else {
                crc shl 1
            }
        }
        crc
    }

    fun compute(data: ByteArray): Int {
        var crc = 0xFFFFFFFF.toInt()
        for (b in data) {
            val idx = ((crc ushr 24) xor (b.toInt() and 0xFF)) and 0xFF
            crc = (crc shl 8) xor table[idx]
        }
        // No final inversion; results with the top bit set come back negative.
        return crc
    }
}
