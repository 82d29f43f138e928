package app.melnolia.android

import android.content.Context
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import app.melnolia.core.Logger
import app.melnolia.stubs.adb.AdbPairingClient
import dadb.AdbKeyPair
import dadb.AdbStream
import dadb.Dadb
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.NetworkInterface
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * The app's ADB session with the phone's own adbd (wireless debugging, or adb over TCP), one per
 * process. The RSA key that adbd is asked to trust is kept in the app's files. Every call blocks,
 * so callers run them off the main thread.
 */
class MelnoliaAdb private constructor(private val context: Context) {
    private val keyPair: AdbKeyPair by lazy {
        val private = File(context.filesDir, "adbkey")
        val public = File(context.filesDir, "adbkey.pub")
        if (!private.exists() || !public.exists()) AdbKeyPair.generate(private, public)
        AdbKeyPair.read(private, public)
    }

    @Volatile private var session: Dadb? = null
    @Volatile private var sessionHost: String? = null

    /** Pairs with the wireless-debugging pairing endpoint; throws when pairing fails. */
    fun pairDevice(host: String, port: Int, code: String) {
        AdbPairingClient.pair(host, port, code)
    }

    /**
     * Opens a session with adbd at [host]:[port] in place of the current one; false when the
     * handshake fails, the current session then staying as it was.
     */
    @Synchronized
    fun connectDevice(host: String, port: Int): Boolean {
        val d = Dadb.create(host, port, keyPair, 5000)
        // dadb connects on first use; asking for a feature runs the handshake.
        return runCatching { d.supportsFeature("shell_v2") }
            .onFailure { Logger.e("adb: connect $host:$port failed", it); d.close() }
            .onSuccess {
                session?.close()
                session = d
                sessionHost = host
                prefs(context).edit().putString(KEY_HOST, host).putInt(KEY_PORT, port).apply()
            }
            .isSuccess
    }

    /**
     * Connects to the phone's own adbd, unless already connected: first at the endpoint that last
     * worked, then at the port that wireless debugging advertises over mDNS, through loopback.
     */
    fun autoConnectDevice(context: Context): Boolean {
        if (isConnected()) return true
        val prefs = prefs(context)
        val host = prefs.getString(KEY_HOST, null)
        if (host != null && connectDevice(host, prefs.getInt(KEY_PORT, 0))) return true
        val found = discoverAdbService(context, "_adb-tls-connect._tcp", 5000) ?: return false
        return connectDevice(InetAddress.getLoopbackAddress().hostAddress!!, found.port)
    }

    fun isConnected(): Boolean = session != null

    fun isLoopbackConnected(): Boolean =
        isConnected() && runCatching { InetAddress.getByName(sessionHost).isLoopbackAddress }.getOrDefault(false)

    /** Runs [cmd] in the phone's shell and gives its output (standard output, then error). */
    fun runShell(cmd: String): String = withSession { it.shell(cmd).allOutput }

    /** Starts [cmd] through adbd's exec service; its raw output is read from the stream. */
    fun openExecStream(cmd: String): ExecStream = ExecStream(withSession { it.open("exec:$cmd") })

    class ExecStream(private val stream: AdbStream) : AutoCloseable {
        fun openInputStream(): InputStream = stream.source.inputStream()
        override fun close() = stream.close()
    }

    /** A failed call drops the session, so that the next connect makes a new one. */
    private fun <T> withSession(block: (Dadb) -> T): T {
        val d = session ?: throw IOException("ADB not connected")
        return try {
            block(d)
        } catch (e: IOException) {
            synchronized(this) { if (session === d) session = null }
            d.close()
            throw e
        }
    }

    companion object {
        private const val KEY_HOST = "host"
        private const val KEY_PORT = "port"

        @Volatile private var instance: MelnoliaAdb? = null

        fun getInstance(context: Context): MelnoliaAdb = instance ?: synchronized(this) {
            instance ?: MelnoliaAdb(context.applicationContext).also { instance = it }
        }

        private fun prefs(context: Context) = context.getSharedPreferences("melnolia_adb", Context.MODE_PRIVATE)
    }
}

/**
 * Waits up to [timeoutMs] for an mDNS service of [type] that runs on this phone (its address is
 * one of the phone's own) and gives its address, or null.
 */
@Suppress("DEPRECATION")
internal fun discoverAdbService(context: Context, type: String, timeoutMs: Long): InetSocketAddress? {
    val nsd = context.getSystemService(NsdManager::class.java) ?: return null
    val found = LinkedBlockingQueue<InetSocketAddress>()
    val listener = object : NsdManager.DiscoveryListener {
        override fun onServiceFound(info: NsdServiceInfo) {
            nsd.resolveService(info, object : NsdManager.ResolveListener {
                override fun onServiceResolved(info: NsdServiceInfo) {
                    if (NetworkInterface.getByInetAddress(info.host) != null) found.offer(InetSocketAddress(info.host, info.port))
                }
                override fun onResolveFailed(info: NsdServiceInfo, errorCode: Int) {}
            })
        }
        override fun onServiceLost(info: NsdServiceInfo) {}
        override fun onDiscoveryStarted(serviceType: String) {}
        override fun onDiscoveryStopped(serviceType: String) {}
        override fun onStartDiscoveryFailed(serviceType: String, errorCode: Int) {}
        override fun onStopDiscoveryFailed(serviceType: String, errorCode: Int) {}
    }
    nsd.discoverServices(type, NsdManager.PROTOCOL_DNS_SD, listener)
    return try {
        found.poll(timeoutMs, TimeUnit.MILLISECONDS)
    } finally {
        runCatching { nsd.stopServiceDiscovery(listener) }
    }
}
