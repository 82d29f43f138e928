package app.melnolia.android

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.RemoteInput
import app.melnolia.core.DashStage
import app.melnolia.core.DashState
import app.melnolia.core.Logger
import app.melnolia.resources.Res
import app.melnolia.resources.dash_code_label
import app.melnolia.resources.dash_pair
import app.melnolia.resources.dash_pair_title
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.getString

/**
 * Pairs the app with the phone's own adbd through wireless debugging. [start] looks for the
 * pairing endpoint that the "pair device with pairing code" dialog advertises and posts a
 * notification whose inline reply takes the code; [AdbPairingCodeReceiver] hands that code to
 * [pairWithDiscoveredEndpoint], which pairs and then connects. Progress and failures go to
 * [state]; nothing here throws.
 */
object AdbPairingCoordinator {
    private const val CHANNEL_ID = "adb_pairing"
    private const val NOTIFICATION_ID = 4201

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val _state = MutableStateFlow(DashState())
    val state: StateFlow<DashState> = _state.asStateFlow()

    /** The pairing endpoint found last, or null. */
    @Volatile var endpoint: AdbPairingEndpoint? = null
        private set

    /** Looks for the pairing endpoint for up to two minutes, then asks for the code. */
    fun start(context: Context) {
        val app = context.applicationContext
        // Idle while looking: pairing starts with the code, so the wizard's Pair stays usable.
        _state.value = DashState()
        scope.launch {
            val found = discoverAdbService(app, "_adb-tls-pairing._tcp", 120_000)
                ?: return@launch fail("no pairing endpoint found")
            endpoint = AdbPairingEndpoint(found.hostString, found.port)
            runCatching { postCodeRequest(app) }.onFailure { Logger.e("adb: pairing notification failed", it) }
        }
    }

    /** Pairs with the discovered endpoint using [code], then connects. */
    fun pairWithDiscoveredEndpoint(context: Context, code: String) = pair(context, endpoint, code)

    /** Pairs with [target] using [code], then connects. */
    fun pair(context: Context, target: AdbPairingEndpoint?, code: String) {
        val app = context.applicationContext
        if (code.isBlank()) return fail("empty pairing code")
        if (target == null) return fail("no pairing endpoint found")
        _state.value = DashState(DashStage.Pairing)
        scope.launch {
            runCatching {
                val adb = MelnoliaAdb.getInstance(app)
                adb.pairDevice(target.host, target.port, code.trim())
                NotificationManagerCompat.from(app).cancel(NOTIFICATION_ID)
            }.onSuccess { connect(app) }.onFailure { fail(it.message.orEmpty()) }
        }
    }

    /** Connects to the phone's own adbd with the pairing already made. */
    fun connect(context: Context) {
        val app = context.applicationContext
        _state.value = DashState(DashStage.Connecting)
        scope.launch {
            runCatching { MelnoliaAdb.getInstance(app).autoConnectDevice(app) }
                .onSuccess { connected -> if (connected) _state.value = DashState(DashStage.Connected) else fail("no connect endpoint found") }
                .onFailure { fail(it.message.orEmpty()) }
        }
    }

    private fun fail(reason: String) {
        Logger.d("adb: pairing: $reason")
        _state.value = DashState(DashStage.Error, reason)
    }

    private suspend fun postCodeRequest(context: Context) {
        val nm = NotificationManagerCompat.from(context)
        nm.createNotificationChannel(
            NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_HIGH)
                .setName(getString(Res.string.dash_pair_title)).build()
        )
        val intent = Intent(context, AdbPairingCodeReceiver::class.java).setAction("app.melnolia.action.PAIR_CODE")
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0)
        val reply = NotificationCompat.Action.Builder(
            android.R.drawable.ic_menu_send,
            getString(Res.string.dash_pair),
            PendingIntent.getBroadcast(context, 0, intent, flags),
        ).addRemoteInput(
            RemoteInput.Builder("app.melnolia.extra.PAIRING_CODE").setLabel(getString(Res.string.dash_code_label)).build()
        ).build()
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle(getString(Res.string.dash_pair_title))
            .setContentText(getString(Res.string.dash_code_label))
            .addAction(reply)
            .setAutoCancel(true)
            .build()
        nm.notify(NOTIFICATION_ID, notification)
    }
}
