package app.melnolia.android

import android.annotation.SuppressLint
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothSocket
import android.content.Context
import app.melnolia.core.ByteChannel
import java.io.IOException
import java.util.UUID

/**
 * [ByteChannel] over a Bluetooth RFCOMM socket (Serial Port Profile) to the bonded dash: open tries
 * the bonded devices in turn and keeps the first that accepts. Needs BLUETOOTH_CONNECT (API 31+).
 */
class BluetoothByteChannel(private val context: Context) : ByteChannel {
    @Volatile private var socket: BluetoothSocket? = null

    @SuppressLint("MissingPermission")
    override fun open() {
        val adapter = context.getSystemService(BluetoothManager::class.java)?.adapter
        if (adapter == null || !adapter.isEnabled) throw IOException("Bluetooth is off")
        var failure: IOException? = null
        for (device in adapter.bondedDevices.orEmpty()) {
            val s = device.createRfcommSocketToServiceRecord(SPP)
            try {
                s.connect()
                socket = s
                return
            } catch (e: IOException) {
                runCatching { s.close() }
                failure = e
            }
        }
        throw failure ?: IOException("No bonded Bluetooth dash")
    }

    override fun write(bytes: ByteArray) {
        (socket ?: throw IOException("Bluetooth link closed")).outputStream.write(bytes)
    }

    override fun read(buffer: ByteArray): Int =
        (socket ?: throw IOException("Bluetooth link closed")).inputStream.read(buffer)

    override fun close() {
        runCatching { socket?.close() }
        socket = null
    }

    private companion object {
        /** Serial Port Profile service class. */
        val SPP: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
    }
}
