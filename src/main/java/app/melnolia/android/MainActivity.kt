package app.melnolia.android

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.lifecycleScope
import app.melnolia.android.sdl.ProjectionHolder
import app.melnolia.android.sdl.SdlSessionHooks
import app.melnolia.android.tmax.HomePromo
import app.melnolia.android.tmax.TmaxScreen
import app.melnolia.core.CastMode
import app.melnolia.core.MirrorController
import app.melnolia.core.MirrorSettings
import app.melnolia.core.MirrorState
import app.melnolia.core.NaviLiteController
import app.melnolia.ui.App
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.stateIn

/**
 * The launcher screen: shows [App] with the Android implementations. SDL bikes mirror through the
 * SDL session, NaviLite bikes through the Bluetooth link, which first asks for screen capture.
 * Opened with ACTION_APPLICATION_PREFERENCES, it goes straight to settings.
 */
class MainActivity : ComponentActivity() {
    private val openSettingsRequest = MutableStateFlow(false)
    private val settingsStore by lazy { AndroidSettingsStore(this) }
    private val naviLite by lazy { NaviLiteController(BluetoothByteChannel(this), PhoneScreenSource()) }
    private val dashCast by lazy { DashCast(this, settingsStore) }
    private var pendingMirror: MirrorSettings? = null

    private val consent = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { r ->
        val settings = pendingMirror ?: return@registerForActivityResult
        pendingMirror = null
        if (r.resultCode == Activity.RESULT_OK && r.data != null) {
            ProjectionHolder.resultCode = r.resultCode
            ProjectionHolder.resultData = r.data
            startCapture(settings)
        }
    }

    // A refusal shows later, in the messages of the jobs that need the permission.
    private val permissions = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {}

    /**
     * The NaviLite link, once screen capture is granted; stop also ends the capture service. Its
     * state is the latest of the mirror's and the dash cast's, so home shows either as it changes.
     */
    private val naviLiteMirror = object : MirrorController by naviLite {
        override val state by lazy {
            merge(naviLite.state, dashCast.state).stateIn(lifecycleScope, SharingStarted.Eagerly, MirrorState.Idle)
        }

        override fun start(settings: MirrorSettings) {
            if (ProjectionHolder.projection != null) return startCapture(settings)
            pendingMirror = settings
            consent.launch(getSystemService(MediaProjectionManager::class.java).createScreenCaptureIntent())
        }

        override fun stop() {
            naviLite.stop()
            stopService(Intent(this@MainActivity, ScreenCaptureService::class.java))
        }
    }

    /** The link starts inside the capture service, once it holds the projection (a held one is reused). */
    private fun startCapture(settings: MirrorSettings) {
        ScreenCaptureService.onReady = { naviLite.start(settings) }
        ScreenCaptureService.onEnd = naviLite::stop
        startForegroundService(Intent(this, ScreenCaptureService::class.java))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onNewIntent(intent)
        // Bluetooth for the NaviLite link, nearby Wi-Fi and location for the scan, notifications for the pairing code.
        if (savedInstanceState == null) permissions.launch(
            listOfNotNull(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_CONNECT.takeIf { Build.VERSION.SDK_INT >= Build.VERSION_CODES.S },
                Manifest.permission.NEARBY_WIFI_DEVICES.takeIf { Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU },
                Manifest.permission.POST_NOTIFICATIONS.takeIf { Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU },
            ).toTypedArray(),
        )
        // A dash cast is DASH until it stops or fails; NaviLite mirroring is MIRROR while it streams.
        val castMode = combine(dashCast.castMode, dashCast.state, naviLite.state) { dash, cast, mirror ->
            if (dash == CastMode.DASH && cast !is MirrorState.Error) dash
            else if (mirror is MirrorState.Streaming) CastMode.MIRROR else CastMode.NONE
        }.stateIn(lifecycleScope, SharingStarted.Eagerly, CastMode.NONE)
        setContent {
            App(
                controllerFor = { profile ->
                    if (profile.requiresUsb) {
                        SdlMirrorController(onStart = { SdlSessionHooks.start(this, it) }, onStop = { SdlSessionHooks.stop(this) })
                    } else {
                        naviLiteMirror
                    }
                },
                updateChecker = ReleaseUpdateChecker(),
                settingsStore = settingsStore,
                dashSetup = AndroidDashSetup(this),
                dashAppCatalog = AndroidDashAppCatalog(this),
                onStartDash = dashCast::start,
                onStopDash = dashCast::stop,
                castMode = castMode,
                onShareLogs = { DiagnosticLogs.share(this) },
                wifiLink = AndroidWifiLink(this),
                settingsBottom = { TmaxScreen(Modifier.padding(16.dp)) },
                homePromo = { PromoBanner() },
                openSettingsRequest = openSettingsRequest,
            )
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if (intent.action == Intent.ACTION_APPLICATION_PREFERENCES) openSettingsRequest.value = true
    }
}

/** The cached promo at once, the served one after the refresh that opening home starts. */
@Composable
private fun PromoBanner() {
    val context = LocalContext.current
    LaunchedEffect(Unit) { HomePromo.refresh(context) }
    val promo = HomePromo.current.collectAsState().value ?: return
    Card(onClick = { HomePromo.open(context, promo) }, modifier = Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp)) {
            promo.imagePath?.let(BitmapFactory::decodeFile)?.let { Image(it.asImageBitmap(), null, Modifier.fillMaxWidth()) }
            Text(promo.title, style = MaterialTheme.typography.titleMedium)
            if (promo.description.isNotEmpty()) Text(promo.description, style = MaterialTheme.typography.bodyMedium)
        }
    }
}
