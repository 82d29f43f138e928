package app.melnolia.android

import android.app.Application
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.hardware.usb.UsbManager
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.WifiInfo
import android.os.Build
import android.provider.MediaStore

import androidx.core.content.FileProvider

import app.melnolia.R
import app.melnolia.android.sdl.SdlSessionState
import app.melnolia.core.AppInfo
import app.melnolia.core.Logger

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * On-device diagnostic capture so a field problem can be looked at after the fact.
 *
 * Two sources are kept:
 *
 * - logcat is captured by a long-lived `logcat -f` process that the app itself spawns, writing
 *   into the app's private files dir. The file rotates via logcat's own `-r`/`-n` settings.
 * - Android broadcasts are hooked at runtime: USB state (the sticky `USB_STATE` extras), USB
 *   accessory/device attach/detach, and the Wi-Fi P2P / Wi-Fi / Bluetooth-ACL state changes,
 *   plus a network callback for every network that comes up, changes or is lost.
 *
 * "Share logs" zips the captured logs plus a one-shot system summary (bonded devices, USB host
 * list, matching installed apps, active networks) and hands the zip to the standard share sheet
 * via FileProvider. A copy is also written to public `Download/NaviCompteur/` on Android 10+.
 */
object DiagnosticLogs {
    private const val DIR = "diag"
    private const val LOG_FILE = "logcat.txt"

    // logcat's rotation: files of 1024 KB, 4 rotated files kept besides the current one.
    private const val ROTATE_KB = 1024
    /**
     * Together these cap on-disk capture at about (4 + 1) × 1024 KB = 5 MB. buildZip reads back
     * exactly ROTATE_COUNT rotated names, so changing the count changes what gets shared.
     */
    private const val ROTATE_COUNT = 4

    private var logcat: Process? = null

    private const val ACTION_USB_STATE = "android.hardware.usb.action.USB_STATE"

    /** Last description per network, so repeated identical callbacks log only once per change. */
    private val networks = ConcurrentHashMap<Network, String>()

    /** Extras of the last Wi-Fi P2P connection state change seen via broadcast. */
    @Volatile
    private var lastP2p = "(none)"

    /** Start capture (logcat + broadcasts + network callbacks). */
    fun start(app: Application) {
        // The directory is created first so the -f path given to logcat has an existing parent.
        val dir = File(app.filesDir, DIR).apply { mkdirs() }
        runCatching {
            // A failure to spawn logcat is only logged, so the broadcast and network watchers
            // below still get registered.
            logcat =
                ProcessBuilder(
                    "logcat",
                    "-v", "threadtime", // same format as `adb logcat`, timestamps included
                    "-f", File(dir, LOG_FILE).absolutePath,
                    "-r", ROTATE_KB.toString(),
                    "-n", ROTATE_COUNT.toString(),
                ).redirectErrorStream(true).start()
        }.onFailure { Logger.e("diag: failed to start logcat capture", it) }
        watchUsb(app)
        watchRadios(app)
        watchNetworks(app)
        // Logged after the watchers are registered, so it marks the start of capture in
        // logcat.txt.
        Logger.d("diag: capture started — ${deviceLine()} app=${AppInfo.VERSION}")
    }

    /** USB events: state changes plus accessory/device attach and detach. */
    private fun watchUsb(app: Application) {
        val receiver =
            object : BroadcastReceiver() {
                override fun onReceive(
                    context: Context,
                    intent: Intent,
                ) {
                    Logger.d("diag: ${intent.action} extras=${extrasOf(intent)}")
                    // Snapshot the accessory list on every USB event too.
                    Logger.d("diag: accessories now: ${accessories(context)}")
                }
            }
        val filter =
            IntentFilter().apply {
                // Sticky broadcast — its extras describe the current USB state.
                addAction(ACTION_USB_STATE)
                addAction(UsbManager.ACTION_USB_ACCESSORY_DETACHED)
                addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED)
                addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)
            }
        runCatching {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // From API 33 an export flag is passed explicitly. Exported is used because these
                // broadcasts are sent by the system, not by this app.
                app.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED)
            } else {
                app.registerReceiver(receiver, filter)
            }
        }.onFailure { Logger.e("diag: failed to watch USB state", it) }
    }

    /**
     * Radios: Wi-Fi P2P, Wi-Fi and Bluetooth ACL state changes.
     *
     * Every broadcast is logged; the extras of the last P2P CONNECTION_STATE_CHANGE are also
     * remembered in memory (`lastP2p`) for the shared summary.
     */
    private fun watchRadios(app: Application) {
        val receiver =
            object : BroadcastReceiver() {
                override fun onReceive(
                    context: Context,
                    intent: Intent,
                ) {
                    if (
                        intent.action == BluetoothDevice.ACTION_ACL_CONNECTED ||
                        intent.action == BluetoothDevice.ACTION_ACL_DISCONNECTED
                    ) {
                        val device =
                            intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                        // getName() may throw without BLUETOOTH_CONNECT; a missing name is harmless here.
                        val name =
                            runCatching { device?.name }
                                .getOrNull()
                        Logger.d("diag: ${intent.action} device=$name ${device?.address}")
                        // ACL events are fully logged here and skip the generic extras path below.
                        return
                    }
                    val extras = extrasOf(intent)
                    // Only the connection-state change is kept for the summary; the other P2P
                    // actions are just logged.
                    if (intent.action == "android.net.wifi.p2p.CONNECTION_STATE_CHANGE") {
                        // Written on the receiver's thread and read by the share thread, hence
                        // @Volatile.
                        lastP2p = extras
                    }
                    Logger.d("diag: ${intent.action} extras=$extras")
                }
            }
        val filter =
            IntentFilter().apply {
                addAction("android.net.wifi.p2p.STATE_CHANGED")
                addAction("android.net.wifi.p2p.CONNECTION_STATE_CHANGE")
                addAction("android.net.wifi.p2p.THIS_DEVICE_CHANGED")
                addAction("android.net.wifi.p2p.PEERS_CHANGED")
                addAction("android.net.wifi.STATE_CHANGE")
                addAction(BluetoothDevice.ACTION_ACL_CONNECTED)
                addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
            }
        runCatching {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                app.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED)
            } else {
                app.registerReceiver(receiver, filter)
            }
        }.onFailure { Logger.e("diag: failed to watch radios", it) }
    }

    /**
     * Network stack. Logs:
     * - every network that comes up / changes, with its transport and capabilities, and its loss,
     * - the interface, addresses, routes and DNS of each network,
     * - for Wi-Fi transports the SSID/BSSID/frequency via WifiInfo.
     */
    private fun watchNetworks(app: Application) {
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val request =
            NetworkRequest
                .Builder()
                // Don't require INTERNET, so local-only links (such as Wi-Fi P2P) are reported
                // too. The per-network line still reports `internet=`.
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build()
        val flags =
            if (Build.VERSION.SDK_INT >=
                Build.VERSION_CODES.S
            ) {
                // From API 31, the WifiInfo in a callback's capabilities has SSID/BSSID redacted
                // unless this flag is passed, and location permission is still required.
                ConnectivityManager.NetworkCallback.FLAG_INCLUDE_LOCATION_INFO
            } else {
                0
            }
        // NetworkCallback(int) only exists from API 31; earlier versions take the no-flags constructor.
        class Callback : ConnectivityManager.NetworkCallback {
            constructor() : super()

            constructor(flags: Int) : super(flags)

            override fun onCapabilitiesChanged(
                network: Network,
                caps: NetworkCapabilities,
            ) {
                val line = describeCaps(caps)
                // put returns the previous description, so a line is logged only when the
                // description differs; the first callback for a network always logs because
                // the previous value is null.
                if (networks.put(network, line) != line) {
                    Logger.d("diag: net $network $line")
                }
            }

            override fun onLinkPropertiesChanged(
                network: Network,
                lp: LinkProperties,
            ) {
                Logger.d(
                    "diag: net $network iface=${lp.interfaceName} " +
                        "addrs=${lp.linkAddresses} routes=${lp.routes.map { "${it.destination}->${it.gateway}" }} " +
                        "dns=${lp.dnsServers}",
                )
            }

            override fun onLost(network: Network) {
                // Dropping the entry lets a network that comes back with the same description
                // log again, and removes it from "networks up" in the summary.
                networks.remove(network)
                Logger.d("diag: net $network lost")
            }
        }
        val callback = if (flags != 0) Callback(flags) else Callback()
        runCatching { cm.registerNetworkCallback(request, callback) }
            .onFailure { Logger.e("diag: failed to watch networks", it) }
    }

    private fun describeCaps(caps: NetworkCapabilities): String {
        // The first match in list order wins, so a network with several transports is labelled by
        // the earliest one, e.g. Wi-Fi before VPN.
        val transports =
            listOf(
                NetworkCapabilities.TRANSPORT_WIFI to "wifi",
                NetworkCapabilities.TRANSPORT_CELLULAR to "cellular",
                NetworkCapabilities.TRANSPORT_BLUETOOTH to "bluetooth",
                NetworkCapabilities.TRANSPORT_USB to "usb",
                NetworkCapabilities.TRANSPORT_VPN to "vpn",
            ).firstOrNull { (transport, _) -> caps.hasTransport(transport) }
                ?.second ?: "other"
        val wifi =
            if (Build.VERSION.SDK_INT >=
                Build.VERSION_CODES.Q
            ) {
                // transportInfo only exists from API 29; earlier versions print no Wi-Fi details.
                caps.transportInfo as? WifiInfo
            } else {
                null
            }
        val wifiInfo =
            wifi?.let {
                " ssid=${it.ssid} bssid=${it.bssid} freq=${it.frequency}MHz"
            } ?: ""
        val internet = caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        val validated = caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        return "$transports internet=$internet validated=$validated$wifiInfo"
    }

    /**
     * Zip the logs + a system summary and open the share sheet. Safe to call from the main thread.
     */
    fun share(context: Context) {
        val app = context.applicationContext
        Thread {
            // Building the zip reads files and runs a logcat process, so it stays off the calling
            // thread. Any failure is logged and no share sheet opens.
            runCatching { buildZip(app) }
                .onSuccess { zip ->
                    // Best-effort save to public Downloads (Android 10+ uses MediaStore, so no
                    // permission is needed) — the share sheet still gets the app-private copy.
                    saveToDownloads(app, zip)
                    val uri =
                        FileProvider.getUriForFile(
                            app,
                            "${app.packageName}.diagfiles",
                            zip,
                        )
                    val send =
                        Intent(Intent.ACTION_SEND)
                            .setType("application/zip")
                            .putExtra(Intent.EXTRA_STREAM, uri)
                            .putExtra(Intent.EXTRA_SUBJECT, app.getString(R.string.diag_share_subject))
                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    // Started from the application context, not an activity, so the chooser needs
                    // FLAG_ACTIVITY_NEW_TASK.
                    app.startActivity(
                        Intent
                            .createChooser(
                                send,
                                app.getString(
                                    R.string.diag_share_chooser_title,
                                ),
                            ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                    )
                }.onFailure { Logger.e("diag: failed to build log zip", it) }
        }.apply {
            // Daemon, so this thread never keeps the process alive by itself.
            isDaemon = true
            name = "diag-share"
            start()
        }
    }

    /**
     * Copies the freshly built zip into the public Download/NaviCompteur folder through
     * MediaStore. No WRITE_EXTERNAL_STORAGE is needed on API 29+; below 29 this function
     * is a no-op.
     */
    private fun saveToDownloads(
        context: Context,
        zip: File,
    ) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return
        runCatching {
            val values =
                ContentValues().apply {
                    put(MediaStore.Downloads.DISPLAY_NAME, zip.name)
                    put(MediaStore.Downloads.MIME_TYPE, "application/zip")
                    put(MediaStore.Downloads.RELATIVE_PATH, "Download/NaviCompteur")
                }
            val collection = MediaStore.Downloads.EXTERNAL_CONTENT_URI
            val uri =
                context.contentResolver.insert(collection, values) ?: return
            context.contentResolver.openOutputStream(uri)?.use { output ->
                zip.inputStream().use { it.copyTo(output) }
            }
            Logger.d("diag: copy saved to Download/NaviCompteur/${zip.name}")
        }.onFailure { Logger.e("diag: failed to save copy in Downloads", it) }
    }

    private fun buildZip(context: Context): File {
        // Locale.US keeps the digits ASCII in the file name whatever the device language. The
        // pattern gives a 15-character stamp.
        val stamp = SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(Date())
        // Wiping the folder first keeps only the newest zip in cache instead of one per share.
        val dir = File(context.cacheDir, "diag-share").apply { deleteRecursively(); mkdirs() }
        val zip = File(dir, "navicompteur-journaux-$stamp.zip")
        val diagDir = File(context.filesDir, DIR)
        ZipOutputStream(zip.outputStream().buffered()).use { out ->
            out.putNextEntry(ZipEntry("summary.txt"))
            out.write(summary(context).toByteArray())
            out.closeEntry()
            // Live capture (rotated files plus the current one), oldest first.
            val files: List<File> =
                (ROTATE_COUNT downTo 1).map { File(diagDir, "$LOG_FILE.$it") } +
                    File(diagDir, LOG_FILE)
            out.putNextEntry(ZipEntry("logcat.txt"))
            // Each rotated file is appended into the one zip entry. Only the file stream is closed
            // per file; the zip stream stays open.
            files.filter { it.exists() }.forEach { file -> file.inputStream().use { it.copyTo(out) } }
            out.closeEntry()
            // Fresh dump in case the current process' buffer holds more than the file.
            out.putNextEntry(ZipEntry("logcat-buffer.txt"))
            // If logcat -d cannot run, this entry stays empty but the zip is still completed,
            // because closeEntry runs either way.
            runCatching {
                ProcessBuilder("logcat", "-d", "-v", "threadtime")
                    .redirectErrorStream(true)
                    .start()
                    .inputStream
                    .use { it.copyTo(out) }
            }
            out.closeEntry()
        }
        return zip
    }

    private fun summary(context: Context): String =
        buildString {
            val pm = context.packageManager
            // Every call ends with a newline; calling it with no argument adds a blank separator
            // line.
            fun line(s: String = "") {
                append(s)
                append('\n')
            }
            line("NaviCompteur (base Melnolia) diagnostics — ${Date()}")
            line("app: ${AppInfo.VERSION} (installed ${runCatching { pm.getPackageInfo(context.packageName, 0).versionName }.getOrNull()})")
            line("device: ${deviceLine()}")
            line("selected bike: ${AndroidSettingsStore(context).selectedBikeId() ?: "(none)"}")
            line("sdl state: ${SdlSessionState.state.value}")
            line("wifi link: ${AndroidWifiLink.describe(context)}")
            line()
            line("== Wi-Fi ==")
            // Null when LocationManager is unavailable or the call throws.
            val locationOn = runCatching { context.getSystemService(LocationManager::class.java)?.isLocationEnabled }.getOrNull()
            val perms =
                listOf(
                    android.Manifest.permission.ACCESS_FINE_LOCATION,
                    android.Manifest.permission.NEARBY_WIFI_DEVICES,
                ).joinToString { "${it.substringAfterLast('.')}=${context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED}" }
            line("location on=$locationOn $perms")
            // The share thread iterates this map while callbacks write to it, which
            // ConcurrentHashMap allows without locking. An empty map shows as "none".
            line("networks up: ${networks.values.ifEmpty { listOf("none") }.joinToString(" | ")}")
            line("wifi direct (last): $lastP2p")
            line()
            line("== USB ==")
            line("usb state (last sticky): ${lastUsbState(context)}")
            line("accessories: ${accessories(context)}")
            val host = context.getSystemService(UsbManager::class.java)
            line("host devices: ${runCatching { host?.deviceList?.values?.map { "${it.manufacturerName}/${it.productName} vid=${it.vendorId} pid=${it.productId}" } }.getOrNull()}")
            line()
            line("== SDL routers installed (competing apps grab the USB link) ==")
            runCatching {
                pm.queryIntentServices(
                    Intent("com.smartdevicelink.router.service"),
                    PackageManager.GET_META_DATA,
                ).forEach { line("- ${it.serviceInfo.packageName}/${it.serviceInfo.name}") }
            }.onFailure { line("query failed: $it") }
            line()
            line("== Related apps installed ==")
            runCatching {
                pm
                    .getInstalledPackages(0)
                    .map { it.packageName }
                    .filter { name ->
                        listOf("garmin", "motorize", "yamaha", "smartdevicelink").any { name.contains(it, true) }
                    }.forEach { line("- $it") }
            }.onFailure { line("query failed: $it") }
            line()
            line("== Bluetooth bonded devices ==")
            // On API 31+ the bonded-device query needs BLUETOOTH_CONNECT, so check first.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                context.checkSelfPermission(android.Manifest.permission.BLUETOOTH_CONNECT) !=
                PackageManager.PERMISSION_GRANTED
            ) {
                line("(BLUETOOTH_CONNECT not granted)")
            } else {
                runCatching {
                    context.getSystemService(BluetoothManager::class.java)?.adapter?.bondedDevices?.forEach {
                        line("- ${it.name} ${it.address}")
                    }
                }.onFailure { line("query failed: $it") }
            }
            line()
            line("== Network ==")
            runCatching {
                val cm = context.getSystemService(ConnectivityManager::class.java)
                // Capabilities can be null if a network goes away between the two calls. It then
                // shows as "?" with internet=null.
                cm.allNetworks.forEach { network ->
                    val caps = cm.getNetworkCapabilities(network)
                    val transports =
                        if (caps == null) {
                            "?"
                        } else {
                            // VPN is not in this list, so a network whose only transport is VPN
                            // shows as "other" here.
                            listOf(
                                NetworkCapabilities.TRANSPORT_WIFI to "wifi",
                                NetworkCapabilities.TRANSPORT_CELLULAR to "cellular",
                                NetworkCapabilities.TRANSPORT_BLUETOOTH to "bluetooth",
                                NetworkCapabilities.TRANSPORT_USB to "usb",
                            ).firstOrNull { (transport, _) -> caps.hasTransport(transport) }
                                ?.second ?: "other"
                        }
                    val internet =
                        caps?.hasCapability(
                            NetworkCapabilities.NET_CAPABILITY_INTERNET,
                        )
                    line("- $transports internet=$internet")
                }
            }.onFailure { line("query failed: $it") }
        }

    private fun lastUsbState(context: Context): String =
        runCatching {
            // Sticky broadcast: a null receiver just returns the last one sent.
            val sticky =
                IntentFilter(ACTION_USB_STATE)
            // When no sticky intent has ever been sent, registerReceiver returns null, and the
            // text falls back to "(unavailable)", as it does on any exception.
            if (Build.VERSION.SDK_INT >=
                Build.VERSION_CODES.TIRAMISU
            ) {
                context.registerReceiver(null, sticky, Context.RECEIVER_EXPORTED)
            } else {
                @Suppress("UnspecifiedRegisterReceiverFlag")
                context.registerReceiver(null, sticky)
            }
        }.getOrNull()?.let(::extrasOf) ?: "(unavailable)"

    internal fun accessories(context: Context): String =
        runCatching {
            context
                .getSystemService(UsbManager::class.java)
                ?.accessoryList
                ?.takeIf { it.isNotEmpty() }
                ?.joinToString {
                    "manufacturer='${it.manufacturer}' model='${it.model}' version='${it.version}' " +
                        "description='${it.description}' uri='${it.uri}'"
                } ?: "none"
        }.getOrElse { "query failed: $it" }

    internal fun extrasOf(intent: Intent): String =
        intent.extras?.run {
            // Keys are sorted so the same extras always print identically, e.g. keys b and a give
            // "{a=…, b=…}".
            keySet().sorted().joinToString(prefix = "{", postfix = "}") { "$it=${get(it)}" }
        } ?: "{}"

    private fun deviceLine(): String =
        "${Build.MANUFACTURER} ${Build.MODEL} / Android ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})"
}
