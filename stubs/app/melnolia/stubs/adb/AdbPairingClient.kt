/*
 * Stand-in for the wireless-debugging pairing handshake of the phone's adbd (SPAKE2 over TLS,
 * which no served package does). It sends the code as one line to the pairing port and reads one
 * line back: "OK" means paired, anything else fails. StandInAdbd's pairing port answers it.
 */
package app.melnolia.stubs.adb

import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket

object AdbPairingClient {
    /** Pairs with the endpoint at [host]:[port] using [code]; throws when the code is refused. */
    fun pair(host: String, port: Int, code: String) {
        Socket().use { s ->
            s.connect(InetSocketAddress(host, port), 5000)
            s.soTimeout = 10_000
            s.getOutputStream().apply { write("$code\n".toByteArray()); flush() }
            val reply = s.getInputStream().bufferedReader().readLine()
            if (reply != "OK") throw IOException("pairing refused: ${reply ?: "no reply"}")
        }
    }
}
