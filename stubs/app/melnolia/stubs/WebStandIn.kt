/*
 * Stand-in for the web services the app calls and that can't be had here: the releases feed that
 * the update check reads and the promo / stats server of HomePromo. A small HTTP or HTTPS server
 * on loopback that serves the bodies it is given and records each request's path and query.
 * HTTPS uses a throwaway self-signed certificate made with the JDK's keytool; trustIt() makes this
 * JVM's HTTPS connections trust it.
 */
package app.melnolia.stubs

import com.sun.net.httpserver.HttpServer
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.KeyStore
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory

class WebStandIn(https: Boolean = false, port: Int = 0, hostName: String = "localhost") {
    /** Each request as "path?query", in arrival order. */
    val requests = CopyOnWriteArrayList<String>()
    private val routes = ConcurrentHashMap<String, Pair<Int, ByteArray>>()
    private val ssl: SSLContext? = if (https) sslContext(hostName) else null
    private val server: HttpServer = (ssl?.let { ctx ->
        HttpsServer.create().apply { httpsConfigurator = HttpsConfigurator(ctx) }
    } ?: HttpServer.create()).apply {
        bind(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        createContext("/") { ex ->
            requests += ex.requestURI.toString()
            val (status, bytes) = routes[ex.requestURI.path] ?: (404 to ByteArray(0))
            ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        start()
    }

    val port: Int get() = server.address.port
    val baseUrl: String get() = "${if (ssl != null) "https" else "http"}://localhost:$port"

    /** Answers GETs of [path] with [status] and [body]. */
    fun serve(path: String, body: String, status: Int = 200) = serve(path, body.toByteArray(), status)

    fun serve(path: String, body: ByteArray, status: Int = 200) {
        routes[path] = status to body
    }

    /** Makes HTTPS connections of this JVM trust this server's certificate. */
    fun trustIt() {
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl!!.socketFactory)
    }

    fun stop() = server.stop(0)

    private fun sslContext(hostName: String): SSLContext {
        val dir = File.createTempFile("standin", "").apply { delete(); mkdirs() }
        val store = File(dir, "standin.p12")
        val keytool = File(System.getProperty("java.home"), "bin/keytool").path
        ProcessBuilder(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048",
            "-dname", "CN=$hostName", "-ext", "SAN=dns:$hostName,dns:localhost", "-validity", "2",
            "-storetype", "PKCS12", "-keystore", store.path, "-storepass", "standin", "-keypass", "standin")
            .redirectErrorStream(true).start().waitFor()
        val keys = KeyStore.getInstance("PKCS12").apply { store.inputStream().use { load(it, "standin".toCharArray()) } }
        val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keys, "standin".toCharArray()) }
        val tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(keys) }
        return SSLContext.getInstance("TLS").apply { init(kmf.keyManagers, tmf.trustManagers, null) }
    }
}
