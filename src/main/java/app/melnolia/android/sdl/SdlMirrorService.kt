/*
 * The SDL session behind SdlMirrorController, run as a foreground service. It connects to the bike
 * through the SmartDeviceLink library (USB through the router, or the bike's Wi-Fi when the Wi-Fi
 * link is on), keeps SdlSessionState, TmaxStatus and DashIdentity up to date with what the bike
 * reports, and while the dash shows the app (HMI FULL or LIMITED) mirrors the screen into an H.264
 * encoder whose frames go to the library's video stream. While the TMAX panel's dash feed is
 * active, its frames are drawn into the encoder instead of the mirror. Session events run on the
 * main looper; the encoder output and the feed drawing run on the video thread. A lost transport
 * is retried every RETRY_MS until the user stops; a refused registration ends the session.
 */
package app.melnolia.android.sdl

import android.app.Service
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.RectF
import android.hardware.usb.UsbManager
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.media.projection.MediaProjection
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.Surface
import app.melnolia.android.AndroidWifiLink
import app.melnolia.android.heldProjection
import app.melnolia.android.startMirrorForeground
import app.melnolia.android.DashStreamScreenSource
import app.melnolia.android.StatusScreenSource
import app.melnolia.android.tmax.DashIdentity
import app.melnolia.android.tmax.EcoScreen
import app.melnolia.android.tmax.GarminGuard
import app.melnolia.android.tmax.TmaxPrefs
import app.melnolia.android.tmax.TmaxStatus
import app.melnolia.android.tmax.TmaxStatusSnapshot
import app.melnolia.android.tmax.TmaxStatusSnapshot.Phase
import app.melnolia.core.DashProfiles
import app.melnolia.core.Logger
import app.melnolia.core.MirrorState
import app.melnolia.core.TmaxVideo
import com.smartdevicelink.managers.SdlManager
import com.smartdevicelink.managers.SdlManagerListener
import com.smartdevicelink.protocol.enums.FunctionID
import com.smartdevicelink.proxy.RPCNotification
import com.smartdevicelink.proxy.interfaces.IVideoStreamListener
import com.smartdevicelink.proxy.interfaces.OnSystemCapabilityListener
import com.smartdevicelink.proxy.rpc.ImageResolution
import com.smartdevicelink.proxy.rpc.OnButtonPress
import com.smartdevicelink.proxy.rpc.OnHMIStatus
import com.smartdevicelink.proxy.rpc.SubscribeButton
import com.smartdevicelink.proxy.rpc.VideoStreamingCapability
import com.smartdevicelink.proxy.rpc.enums.AppHMIType
import com.smartdevicelink.proxy.rpc.enums.ButtonName
import com.smartdevicelink.proxy.rpc.enums.HMILevel
import com.smartdevicelink.proxy.rpc.enums.SystemCapabilityType
import com.smartdevicelink.proxy.rpc.listeners.OnRPCNotificationListener
import com.smartdevicelink.streaming.video.VideoStreamingParameters
import com.smartdevicelink.transport.MultiplexTransportConfig
import com.smartdevicelink.transport.TCPTransportConfig
import java.util.Vector
import kotlin.concurrent.thread

/**
 * onStartCommand either keeps a running session, fails without screen capture consent, or
 * connects. After registration the video capability is requested, and both onVideoCapability and
 * onHmi call maybeStream, so the stream starts once the capability is answered and the dash shows
 * the app, whichever of the two arrives last. stopStream undoes startStream, and teardown also
 * disposes of the manager.
 */
class SdlMirrorService : Service() {
    private val main = Handler(Looper.getMainLooper())
    /**
     * Created with the service and quit only in onDestroy, after the work already queued on it.
     */
    private val videoThread = HandlerThread("melnolia-sdl-video").apply { start() }
    private val video = Handler(videoThread.looper)
    /**
     * Draws the status screen, which tick sends to the dash while the feed is active but has no
     * frame yet; startStream sizes it to the dash's resolution.
     */
    private val status = StatusScreenSource()

    // Main thread only.
    private var sdl: SdlManager? = null
    /**
     * Reset to null at each connect, so a new session waits for its own first ON_HMI_STATUS.
     */
    private var hmi: HMILevel? = null
    /**
     * True once the video capability request has answered, with a capability or an error.
     */
    private var videoKnown = false
    /**
     * The auto-rotate flag and user rotation from before lockLandscape; null while not locked, so
     * unlockLandscape restores them at most once per lock.
     */
    private var savedRotation: Pair<Int, Int>? = null

    // Set on the main thread before the video thread is handed the work.
    @Volatile private var stream: IVideoStreamListener? = null
    /**
     * The dash's own resolution, kept apart from size (the encoder's), because draw needs both for
     * the horizontal stretch.
     */
    private var dashSize = 0 to 0
    private var size = 0 to 0
    private var bitrate = 0
    /**
     * Both the tick interval and the encoder's repeat delay derive from it: 30 fps gives 33 ms.
     */
    private var fps = 30

    // Video thread only.
    @Volatile internal var encoder: MediaCodec? = null
        private set
    private var surface: Surface? = null
    /**
     * True while the virtual display feeds the encoder surface; false once the dash feed draws
     * into that surface or the mirror is detached.
     */
    private var mirroring = false
    private var frames = 0
    /**
     * frames counts encoded frames since windowStart; onFrame turns the pair into the measured
     * rate.
     */
    private var windowStart = 0L

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        // A fresh snapshot, so values from an earlier session do not show.
        TmaxStatus.set { TmaxStatusSnapshot() }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Runs before projection(), because the consent becomes a projection only inside a
        // foreground service of the media projection type.
        goForeground()
        when {
            // A repeated start while a session exists leaves it as it is.
            sdl != null -> Unit
            // The check also creates the projection; fail without retry then stops the service.
            projection() == null -> fail("Screen capture is not granted")
            else -> connect()
        }
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        // Drops a pending reconnect and queued session events, so nothing reconnects once the
        // service is gone.
        main.removeCallbacksAndMessages(null)
        teardown()
        // Posted behind the encoder shutdown that teardown queued, so that runs first; quitSafely
        // lets messages already due finish.
        video.post { videoThread.quitSafely() }
        // An error message stays visible after the service ends; otherwise the state returns to
        // Idle.
        if (SdlSessionState.state.value !is MirrorState.Error) {
            SdlSessionState.state.value = MirrorState.Idle
            TmaxStatus.set { it.copy(phase = Phase.IDLE, hmiLevel = null) }
        }
        super.onDestroy()
    }

    /** Screen capture needs a foreground service of the media projection type (Android 10+). */
    private fun goForeground() {
        runCatching { startMirrorForeground(CHANNEL, NOTIFICATION_ID) }.onFailure { Logger.e("sdl: cannot run in the foreground", it) }
    }

    /** The held projection or a new one; when the system ends the capture, the session goes. */
    private fun projection(): MediaProjection? {
        val app = applicationContext
        // The callback runs when the system ends the capture; stopping the service leads to
        // onDestroy and its teardown.
        return heldProjection("sdl") { app.stopService(Intent(app, SdlMirrorService::class.java)) }
    }

    private fun connect() {
        // Cancels a scheduled retry so that it and this connect do not both build a manager.
        main.removeCallbacks(reconnect)
        val wifi = AndroidWifiLink(this).enabled.value
        // The Wi-Fi switch is read at every connect, so a change applies at the next reconnect.
        val transport = if (wifi) wifiTransport() else MultiplexTransportConfig(this, APP_ID, MultiplexTransportConfig.FLAG_MULTI_SECURITY_OFF)
        DashIdentity.newSession(this, if (wifi) "Wi-Fi" else "USB")
        // The accessory's own strings identify the dash hardware.
        if (!wifi) getSystemService(UsbManager::class.java)?.accessoryList?.firstOrNull()?.let { a ->
            DashIdentity.update(this) { it.copy(usbManufacturer = a.manufacturer, usbModel = a.model, usbVersion = a.version) }
        }
        SdlSessionState.state.value = MirrorState.Connecting
        val label = if (transport is TCPTransportConfig) "Wi-Fi ${transport.ipAddress}:${transport.port}" else "USB"
        TmaxStatus.set { it.copy(transport = label, phase = Phase.CONNECTING, hmiLevel = null, lastError = null) }
        // Runs on its own thread because the Garmin check can block on ADB; its only result is a
        // note in TmaxStatus.
        if (TmaxPrefs.get(this, TmaxPrefs.AUTO_FORCE_STOP_GARMIN)) thread(name = "melnolia-garmin") { stopGarminOnConflict() }
        // Cleared for the new session so maybeStream waits for this session's HMI level and
        // capability.
        hmi = null
        videoKnown = false

        lateinit var manager: SdlManager
        // Events of a manager that is no longer the session's are dropped.
        fun onMain(block: () -> Unit) = main.post { if (sdl === manager) block() }
        manager = SdlManager.Builder(this, APP_ID, APP_NAME, object : SdlManagerListener {
            override fun onStart() { onMain(::onRegistered) }
            // A lost transport is retried; an error from the manager ends the session without
            // retry.
            override fun onDestroy() { onMain { fail("The connection to the bike was lost", retry = true) } }
            override fun onError(info: String?, e: Exception?) { onMain { fail(info ?: "The bike refused the app") } }
        }).setAppTypes(Vector(listOf(AppHMIType.NAVIGATION)))
            .setTransportType(transport)
            .setRPCNotificationListeners(mapOf(
                FunctionID.ON_HMI_STATUS to object : OnRPCNotificationListener() {
                    override fun onNotified(notification: RPCNotification) { onMain { onHmi((notification as OnHMIStatus).hmiLevel) } }
                },
                FunctionID.ON_BUTTON_PRESS to object : OnRPCNotificationListener() {
                    override fun onNotified(notification: RPCNotification) {
                        val press = notification as OnButtonPress
                        // Button presses are not posted or checked against the current manager;
                        // they go to BikeInputBridge on the thread that delivers them.
                        BikeInputBridge.dispatchBikeButton(press.buttonName?.name, press.buttonPressMode?.name)
                    }
                },
            ))
            .build()
        // Set before start so that the identity check in onMain accepts this manager's first
        // events.
        sdl = manager
        manager.start()
    }

    /** The Wi-Fi dash's host and port; the system property melnolia.sdl.wifi=host:port overrides them. */
    private fun wifiTransport(): TCPTransportConfig {
        // A matched profile without a Wi-Fi host falls back to CCU_MOTORIZE's host and port.
        val profile = DashProfiles.match(DashIdentity.facts.value).takeIf { it.wifiHost != null } ?: DashProfiles.CCU_MOTORIZE
        val override = System.getProperty(WIFI_PROPERTY)?.split(':')
        // The property is split at colons: "h:7000" gives host h and port 7000; without the
        // property both come from the profile.
        return TCPTransportConfig(override?.get(1)?.toInt() ?: profile.wifiPort!!, override?.get(0) ?: profile.wifiHost!!, true)
    }

    /** AUTO_FORCE_STOP_GARMIN: a Garmin app likely to take the router is force-stopped over ADB. Blocks. */
    private fun stopGarminOnConflict() {
        // Checks without probing ADB; a failing check counts as no conflict.
        if (!runCatching { GarminGuard.report(this, probeAdb = false).conflictLikely }.getOrDefault(false)) return
        val stopped = GarminGuard.forceStopViaAdb(this)
        // An empty list of stopped apps yields the not-stopped note.
        TmaxStatus.set { it.copy(garminNote = if (stopped.isEmpty()) "Garmin conflict: not stopped (no ADB)" else "Garmin stopped: ${stopped.joinToString()}") }
    }

    private fun onRegistered() {
        // Posted through onMain, but sdl is checked once more in case the session went away.
        val m = sdl ?: return
        val rai = m.registerAppInterfaceResponse
        val v = rai?.vehicleType
        DashIdentity.update(this) {
            it.copy(
                make = v?.make, model = v?.model, modelYear = v?.modelYear, trim = v?.trim,
                softwareVersion = rai?.systemSoftwareVersion, sdlVersion = rai?.sdlVersion,
                rpcVersion = rai?.sdlMsgVersion?.let { s -> "${s.majorVersion}.${s.minorVersion}" },
            )
        }
        SdlSessionState.state.value = MirrorState.Broadcasting
        // Only the present parts join, separated by spaces: a known make and model with no year or
        // trim gives "make model".
        TmaxStatus.set { it.copy(phase = Phase.REGISTERED, vehicle = listOfNotNull(v?.make, v?.model, v?.modelYear, v?.trim).joinToString(" ")) }
        // Subscribes to each of the seven buttons, so their presses arrive as ON_BUTTON_PRESS.
        BUTTONS.forEach { m.sendRPC(SubscribeButton(it)) }
        m.systemCapabilityManager.getCapability(SystemCapabilityType.VIDEO_STREAMING, object : OnSystemCapabilityListener {
            override fun onCapabilityRetrieved(capability: Any?) { main.post { if (sdl === m) onVideoCapability(capability as? VideoStreamingCapability) } }
            // An error counts as no capability, so streaming can still start with the default dash
            // size.
            override fun onError(info: String?) { main.post { if (sdl === m) onVideoCapability(null) } }
        }, false)
    }

    private fun onVideoCapability(cap: VideoStreamingCapability?) {
        // With no capability the video facts are left as they are.
        if (cap != null) DashIdentity.update(this) {
            it.copy(
                videoWidth = cap.preferredResolution?.resolutionWidth, videoHeight = cap.preferredResolution?.resolutionHeight,
                maxBitrateKbps = cap.maxBitrate, preferredFps = cap.preferredFPS,
                videoFormats = cap.supportedFormats?.joinToString { f -> "${f.codec}/${f.protocol}" },
            )
        }
        val f = DashIdentity.facts.value
        TmaxStatus.set { it.copy(dashVideo = "${DashProfiles.resolutionLabel(f)} max ${f.maxBitrateKbps} kb/s ${f.preferredFps} fps") }
        // Either answer marks the video as known, then streaming is tried.
        videoKnown = true
        maybeStream()
    }

    private fun onHmi(level: HMILevel?) {
        hmi = level
        TmaxStatus.set { it.copy(hmiLevel = level?.name) }
        // FULL and LIMITED both count as the dash showing the app.
        if (level == HMILevel.HMI_FULL || level == HMILevel.HMI_LIMITED) {
            // ACTIVATED only before a stream exists, so a later HMI change does not step a
            // streaming phase back.
            if (stream == null) TmaxStatus.set { it.copy(phase = Phase.ACTIVATED) }
            maybeStream()
        } else {
            // Any other level, null included, stops the video; BACKGROUND means the app is still
            // held on the dash.
            stopStream()
            SdlSessionState.state.value = MirrorState.Broadcasting
            TmaxStatus.set { it.copy(phase = if (level == HMILevel.HMI_BACKGROUND) Phase.HELD_ON_DASH else Phase.REGISTERED) }
        }
    }

    private fun maybeStream() {
        // The single gate for starting: no stream yet, capability known, app shown.
        if (stream == null && videoKnown && (hmi == HMILevel.HMI_FULL || hmi == HMILevel.HMI_LIMITED)) startStream()
    }

    private fun startStream() {
        val m = sdl ?: return
        val f = DashIdentity.facts.value
        // With no size reported, the dash size comes from DashStreamScreenSource's defaults.
        val dashW = f.videoWidth ?: DashStreamScreenSource.DEFAULT_WIDTH
        val dashH = f.videoHeight ?: DashStreamScreenSource.DEFAULT_HEIGHT
        // FORCE_LANDSCAPE: the phone turns to landscape while it is mirrored (needs WRITE_SETTINGS).
        val landscape = TmaxPrefs.get(this, TmaxPrefs.FORCE_LANDSCAPE) && Settings.System.canWrite(this)
        val dm = resources.displayMetrics
        // With landscape on, a 1080×2400 portrait display counts as 2400×1080.
        val phoneW = if (landscape) maxOf(dm.widthPixels, dm.heightPixels) else dm.widthPixels
        val phoneH = if (landscape) minOf(dm.widthPixels, dm.heightPixels) else dm.heightPixels
        val (w, h) = TmaxVideo.mirrorSize(dashW, dashH, phoneW, phoneH, TmaxPrefs.get(this, TmaxPrefs.VIDEO_FILL))
        val rate = TmaxVideo.frameRate(TmaxPrefs.getInt(this, TmaxPrefs.VIDEO_FPS, 0), f.preferredFps)
        val bps = TmaxVideo.bitrateBps(f.maxBitrateKbps, TmaxPrefs.getInt(this, TmaxPrefs.VIDEO_BITRATE_PCT, 100), width = w, height = h, fps = rate)
        val params = VideoStreamingParameters().apply {
            resolution = ImageResolution(w, h)
            bitrate = bps
            frameRate = rate
        }
        // A refusal fails without retry, which tears the session down and stops the service.
        stream = m.videoStreamManager.startVideoStream(false, params) ?: return fail("The dash refused the video stream")
        // The rotation changes only after the dash accepted the stream.
        if (landscape) lockLandscape()
        // Written on the main thread before the post below hands them to the video thread, which
        // reads them in startEncoder and tick.
        dashSize = dashW to dashH
        size = w to h
        bitrate = bps
        fps = rate
        TmaxStatus.set { it.copy(streamParams = "${w}×$h $rate fps ${bps / 1000} kb/s") }
        EcoScreen.start(this)
        status.resizeOutput(dashW, dashH)
        // When the feed is demoted, backToMirror runs on the video thread.
        SdlDashFeed.current = SdlDashFeed(DashStreamScreenSource(this)) { video.post(::backToMirror) }.also { it.start(dashW, dashH) }
        video.post {
            startEncoder()
            // Removing a queued tick first keeps a single tick loop running.
            video.removeCallbacks(tick)
            tick.run()
        }
    }

    private fun stopStream() {
        stream ?: return
        // Cleared first: tick, onFrame's post, the encoder error handler and startEncoder's
        // failure handler all stop acting once it is null.
        stream = null
        // Errors from the library while stopping are ignored.
        runCatching { sdl?.videoStreamManager?.stopStreaming() }
        SdlDashFeed.current?.quit()
        SdlDashFeed.current = null
        EcoScreen.stop(this)
        unlockLandscape()
        video.post {
            video.removeCallbacks(tick)
            // The encoder is stopped on the video thread, which owns it.
            stopEncoder()
        }
    }

    private fun teardown() {
        stopStream()
        sdl?.let {
            // Cleared before dispose so events raised during dispose are dropped by onMain.
            sdl = null
            it.dispose()
        }
    }

    private fun fail(message: String, retry: Boolean = false) {
        Logger.d("sdl: $message")
        teardown()
        SdlSessionState.state.value = MirrorState.Error(message)
        TmaxStatus.set { it.copy(phase = Phase.ERROR, lastError = message) }
        // A lost connection with USER_STOPPED unset is retried after 3000 ms and the service
        // stays; every other failure stops it.
        if (retry && !TmaxPrefs.get(this, TmaxPrefs.USER_STOPPED)) main.postDelayed(reconnect, RETRY_MS) else stopSelf()
    }

    private val reconnect = Runnable {
        TmaxStatus.set { it.copy(reconnects = it.reconnects + 1) }
        connect()
    }

    /** Locks the phone in landscape; [unlockLandscape] puts its rotation back. */
    private fun lockLandscape() {
        val r = contentResolver
        runCatching {
            // Defaults of 1 and 0 apply when a setting is absent; both are saved before the first
            // write so unlockLandscape can restore them.
            savedRotation = Settings.System.getInt(r, Settings.System.ACCELEROMETER_ROTATION, 1) to Settings.System.getInt(r, Settings.System.USER_ROTATION, 0)
            Settings.System.putInt(r, Settings.System.ACCELEROMETER_ROTATION, 0)
            Settings.System.putInt(r, Settings.System.USER_ROTATION, Surface.ROTATION_90)
        }
    }

    private fun unlockLandscape() {
        val (auto, rotation) = savedRotation ?: return
        savedRotation = null
        runCatching {
            Settings.System.putInt(contentResolver, Settings.System.ACCELEROMETER_ROTATION, auto)
            Settings.System.putInt(contentResolver, Settings.System.USER_ROTATION, rotation)
        }
    }

    /**
     * Uses the size, bitrate and frame rate that startStream set before posting.
     */
    private fun startEncoder() {
        val (w, h) = size
        runCatching {
            val format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, w, h).apply {
                setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface)
                setInteger(MediaFormat.KEY_BIT_RATE, bitrate)
                setInteger(MediaFormat.KEY_FRAME_RATE, fps)
                // One key frame every second.
                setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1)
                // A still screen makes no new frames; repeating the last one keeps the dash fed.
                setLong(MediaFormat.KEY_REPEAT_PREVIOUS_FRAME_AFTER, 1_000_000L / fps)
            }
            val codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC)
            // Set before any output can arrive, so onOutputBufferAvailable's identity check
            // accepts this codec.
            encoder = codec
            // The callback goes in before configure, as MediaCodec requires for asynchronous mode;
            // its events run on the video thread.
            codec.setCallback(callback, video)
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
            // The input surface is made between configure and start, the only window MediaCodec
            // allows for it.
            val input = codec.createInputSurface().also { surface = it }
            codec.start()
            frames = 0
            windowStart = SystemClock.elapsedRealtime()
            val mp = ProjectionHolder.projection ?: error("no screen capture")
            // The virtual display renders at the phone's own density into the encoder surface.
            mirroring = MirrorVirtualDisplay.attach(mp, input, w, h, resources.displayMetrics.densityDpi)
            if (!mirroring) error("the screen mirror failed")
        }.onFailure { e -> main.post { if (stream != null) fail("The video could not start: ${e.message}") } }
    }

    private fun stopEncoder() {
        // Detached only while mirroring; when the feed draws, tick has already detached it.
        if (mirroring) MirrorVirtualDisplay.detach()
        mirroring = false
        encoder?.let {
            // stop may throw for a codec that never started; release runs either way.
            runCatching { it.stop() }
            it.release()
        }
        encoder = null
        surface?.release()
        surface = null
    }

    /** The feed was demoted: a fresh encoder surface goes back to the mirror. */
    private fun backToMirror() {
        // Nothing to do when the stream is gone or the mirror is still attached.
        if (stream == null || mirroring) return
        stopEncoder()
        startEncoder()
    }

    /** While the dash feed is active, its frames (the status screen until the first) replace the mirror. */
    private val tick = object : Runnable {
        override fun run() {
            if (stream == null) return
            val feed = SdlDashFeed.current
            if (feed != null && feed.active) {
                // The first active tick detaches the mirror, so only the canvas draws reach the
                // encoder surface.
                if (mirroring) MirrorVirtualDisplay.detach()
                mirroring = false
                runCatching { draw(feed.latestFrame() ?: status.latestFrame()) }.onFailure { Logger.e("sdl: dash frame not drawn", it) }
            }
            // Rescheduled every 1000 / fps ms whether or not the feed is active, until the stream
            // is gone.
            video.postDelayed(this, 1000L / fps)
        }
    }

    private fun draw(jpeg: ByteArray) {
        val s = surface ?: return
        val bmp = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size) ?: return
        val (w, h) = size
        // The frame fills the height; its width follows the dash's stretch of the buffer.
        val dw = bmp.width * h / bmp.height.toFloat() * TmaxVideo.cropScaleX(dashSize.first, dashSize.second, w, h)
        val canvas = s.lockCanvas(null)
        canvas.drawColor(Color.BLACK)
        canvas.drawBitmap(bmp, null, RectF((w - dw) / 2, 0f, (w + dw) / 2, h.toFloat()), null)
        s.unlockCanvasAndPost(canvas)
        // Recycled only after the canvas has been posted.
        bmp.recycle()
    }

    private val callback = object : MediaCodec.Callback() {
        // Input comes through the surface.
        override fun onInputBufferAvailable(codec: MediaCodec, index: Int) = Unit
        override fun onOutputFormatChanged(codec: MediaCodec, format: MediaFormat) = Unit
        override fun onError(codec: MediaCodec, e: MediaCodec.CodecException) {
            main.post { if (stream != null) fail("The video encoder failed: ${e.message}") }
        }

        override fun onOutputBufferAvailable(codec: MediaCodec, index: Int, info: MediaCodec.BufferInfo) {
            // Output from an older codec, such as one replaced by backToMirror, is dropped.
            if (codec !== encoder) return
            val frame = ByteArray(info.size)
            codec.getOutputBuffer(index)?.run {
                position(info.offset)
                get(frame)
            }
            // The data is copied out before the buffer goes back to the codec for reuse.
            codec.releaseOutputBuffer(index, false)
            // Without a stream the frame is discarded, after its buffer has been released.
            val out = stream ?: return
            out.sendFrame(frame, 0, frame.size, info.presentationTimeUs)
            onFrame(frame.size)
        }
    }

    /** The measured frame rate and the last frame's size, once a second and at the first frame. */
    private fun onFrame(bytes: Int) {
        frames++
        val now = SystemClock.elapsedRealtime()
        // Until the state is Streaming every frame reports; after that, at most once a second.
        if (SdlSessionState.state.value is MirrorState.Streaming && now - windowStart < 1000) return
        // 29 frames over 1000 ms give 29.0; a first frame 200 ms after the encoder started gives
        // 5.0, the max guarding against a zero interval.
        val rate = frames * 1000.0 / maxOf(now - windowStart, 1)
        frames = 0
        windowStart = now
        main.post {
            if (stream == null) return@post
            // The size is in KiB: a 20480-byte frame shows as 20.
            SdlSessionState.state.value = MirrorState.Streaming(rate, bytes / 1024)
            TmaxStatus.set { it.copy(phase = Phase.STREAMING) }
        }
    }

    companion object {
        const val WIFI_PROPERTY = "melnolia.sdl.wifi"
        private const val APP_ID = "melnolia"
        private const val APP_NAME = "Melnolia"
        private const val CHANNEL = "sdl_session"
        /**
         * Kept apart from the capture service's notification id so the two do not replace each
         * other.
         */
        private const val NOTIFICATION_ID = 6
        private const val RETRY_MS = 3000L
        private val BUTTONS = listOf(
            ButtonName.OK, ButtonName.SEEKLEFT, ButtonName.SEEKRIGHT, ButtonName.TUNEUP,
            ButtonName.TUNEDOWN, ButtonName.SEARCH, ButtonName.CUSTOM_BUTTON,
        )
    }
}
