package app.melnolia.core

/** Platform-provided byte transport contract. */
interface ByteChannel {
    /**
     * Each platform supplies the transport, and core code uses only these calls.
     */
    fun open()
    fun write(bytes: ByteArray)
    fun read(buffer: ByteArray): Int
    fun close()
}
