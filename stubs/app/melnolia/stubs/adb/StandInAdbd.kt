/*
 * Stand-in for the phone's adbd (a device), for tests and tries on a host. It listens on a
 * loopback port and speaks the ADB wire protocol that dadb speaks (24-byte headers; CNXN, AUTH,
 * OPEN, OKAY, WRTE, CLSE), accepting any key. Its `shell:`, `shell,v2,raw:` and `exec:` services
 * run each command as a plain stand-in of the phone's shell through [handlers] (app_process runs
 * DashServer in this process). A second loopback port answers AdbPairingClient with [pairingCode].
 */
package app.melnolia.stubs.adb

import app.melnolia.server.DashServer
import java.io.Closeable
import java.io.DataInputStream
import java.io.OutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread
import kotlin.random.Random

class StandInAdbd(
    port: Int = 0,
    var model: String = "Stand-in Phone",
    val pairingCode: String = "123456",
) : Closeable {
    private val server = ServerSocket(port, 50, InetAddress.getLoopbackAddress())
    private val pairServer = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
    private val ids = AtomicInteger(1)
    private val clients = CopyOnWriteArrayList<Socket>()

    /** The ADB port (chosen by the system when 0 was given). */
    val port: Int get() = server.localPort
    val pairPort: Int get() = pairServer.localPort

    /** Every command received, in order, as sent. */
    val commands = CopyOnWriteArrayList<String>()
    /** Key codes of `input keyevent N`. */
    val keyEvents = CopyOnWriteArrayList<Int>()
    /** Packages of `am force-stop PKG`. */
    val forceStopped = CopyOnWriteArrayList<String>()

    /**
     * Command prefix → handler taking the whole command and giving its output. Leading
     * `NAME=value` assignments are skipped when matching; the longest matching prefix wins, and a
     * command nothing matches answers "not found" with exit status 127.
     */
    val handlers = ConcurrentHashMap<String, (String) -> String>().apply {
        put("getprop ro.product.model") { "$model\n" }
        put("input keyevent ") { keyEvents += it.substringAfter("input keyevent ").trim().toInt(); "" }
        put("am force-stop ") { forceStopped += it.substringAfter("am force-stop ").trim(); "" }
        put("pm path ") { "package:/data/app/${it.substringAfter("pm path ").trim()}/base.apk\n" }
        // The server runs on a thread of this process, with the command's NAME=value pairs as its environment.
        put("nohup app_process / app.melnolia.server.DashServer ") { command ->
            val env = Regex("""(\w+)=(\$\([^)]*\)|\S*)""").findAll(ENV.find(command)!!.value).associate { it.groupValues[1] to it.groupValues[2] }
            val args = command.substringAfter("DashServer ").substringBefore(" >").split(' ').map { it.removeSurrounding("'") }
            thread(isDaemon = true, name = "dash-server") { DashServer.run(args.toTypedArray(), env) }
            ""
        }
    }

    init {
        thread(isDaemon = true, name = "stand-in-adbd") {
            while (true) {
                val s = runCatching { server.accept() }.getOrNull() ?: break
                clients += s
                thread(isDaemon = true) { serve(s) }
            }
        }
        thread(isDaemon = true, name = "stand-in-adbd-pairing") {
            while (true) {
                val s = runCatching { pairServer.accept() }.getOrNull() ?: break
                runCatching {
                    s.use {
                        val ok = it.getInputStream().bufferedReader().readLine() == pairingCode
                        it.getOutputStream().write((if (ok) "OK\n" else "FAIL\n").toByteArray())
                    }
                }
            }
        }
    }

    /** Runs [command] as the phone's shell would: its output and exit status. */
    fun run(command: String): Pair<String, Int> {
        commands += command
        val bare = command.replace(ENV, "")
        val key = handlers.keys.filter { bare.startsWith(it) }.maxByOrNull { it.length }
            ?: return "/system/bin/sh: ${bare.substringBefore(' ')}: not found\n" to 127
        return runCatching { handlers.getValue(key)(command) to 0 }.getOrElse { "${it.message}\n" to 1 }
    }

    /** Stops listening and drops every open connection, as a phone leaving wireless debugging. */
    override fun close() {
        server.close()
        pairServer.close()
        clients.forEach { it.close() }
    }

    private fun serve(socket: Socket) = runCatching {
        socket.use {
            val input = DataInputStream(it.getInputStream().buffered())
            val out = it.getOutputStream().buffered()
            while (true) {
                val header = ByteBuffer.wrap(ByteArray(24).also(input::readFully)).order(ByteOrder.LITTLE_ENDIAN)
                val cmd = header.int
                val arg0 = header.int
                header.int
                val payload = ByteArray(header.int).also(input::readFully)
                when (cmd) {
                    // A token first, then any signature or public key is taken as trusted.
                    CNXN -> send(out, AUTH, 1, 0, Random.nextBytes(20))
                    AUTH -> send(out, CNXN, 0x01000001, 1024 * 1024,
                        "device::ro.product.model=$model;features=shell_v2,cmd".toByteArray())
                    OPEN -> open(out, String(payload).trimEnd('\u0000'), arg0)
                    // OKAY, WRTE and CLSE need no answer: each service writes all of its output and
                    // then closes its stream.
                }
            }
        }
    }

    private fun open(out: OutputStream, service: String, remoteId: Int) {
        val v2 = service.startsWith("shell,v2,raw:")
        if (!v2 && !service.startsWith("shell:") && !service.startsWith("exec:")) {
            send(out, CLSE, 0, remoteId)
            return
        }
        val id = ids.getAndIncrement()
        send(out, OKAY, id, remoteId)
        thread(isDaemon = true) {
            val (text, exit) = run(service.substringAfter(':'))
            val bytes = text.toByteArray()
            val data = if (!v2) bytes else {
                val b = ByteBuffer.allocate(bytes.size + 11).order(ByteOrder.LITTLE_ENDIAN)
                b.put(1).putInt(bytes.size).put(bytes).put(3).putInt(1).put(exit.toByte()).array()
            }
            runCatching {
                for (i in data.indices step 4096) send(out, WRTE, id, remoteId, data.copyOfRange(i, minOf(data.size, i + 4096)))
                send(out, CLSE, id, remoteId)
            }
        }
    }

    private fun send(out: OutputStream, cmd: Int, arg0: Int, arg1: Int, payload: ByteArray = ByteArray(0)) = synchronized(out) {
        val b = ByteBuffer.allocate(24 + payload.size).order(ByteOrder.LITTLE_ENDIAN)
        b.putInt(cmd).putInt(arg0).putInt(arg1).putInt(payload.size)
            .putInt(payload.sumOf { it.toInt() and 0xff }).putInt(cmd.inv()).put(payload)
        out.write(b.array())
        out.flush()
    }

    private companion object {
        const val CNXN = 0x4e584e43
        const val AUTH = 0x48545541
        const val OPEN = 0x4e45504f
        const val OKAY = 0x59414b4f
        const val WRTE = 0x45545257
        const val CLSE = 0x45534c43
        /** Leading `NAME=value` assignments, a value being a word or a `$( … )`. */
        val ENV = Regex("""^(\w+=(\$\([^)]*\)|\S*)\s+)+""")
    }
}
