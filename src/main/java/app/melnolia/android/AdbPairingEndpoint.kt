/*
 * Host and port pair with value equality, copy and toString.
 */
package app.melnolia.android

data class AdbPairingEndpoint(
    val host: String,
    val port: Int,
)
