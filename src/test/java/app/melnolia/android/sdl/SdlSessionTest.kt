/*
 * Runs the SDL mirroring session end to end against StandInBike. startSession starts the session
 * through SdlSessionHooks from a throwaway activity, answers any screen-capture request with
 * consentResult's fake projection, and then builds SdlMirrorService from the intent that was
 * started. A shadow codec that has an input surface, plus an AVC encoder registered in setUp, let
 * the service configure its encoder; that encoder copies its input to its output and records the
 * format it was given. Process-wide state is reset before each test, and services and StandInBike
 * are cleaned up after it. Results are read from SdlSessionState, TmaxStatus, DashIdentity and
 * StandInBike, with idle and waitFor running the main looper.
 */
package app.melnolia.android.sdl

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.SurfaceTexture
import android.media.MediaCodec
import android.media.MediaCrypto
import android.media.MediaFormat
import android.media.projection.IMediaProjection
import android.media.projection.MediaProjectionManager
import android.os.Binder
import android.os.IInterface
import android.os.Looper
import android.view.Surface
import androidx.activity.ComponentActivity
import androidx.test.core.app.ApplicationProvider
import app.melnolia.android.tmax.DashIdentity
import app.melnolia.android.tmax.EcoScreen
import app.melnolia.android.tmax.TmaxPrefs
import app.melnolia.android.tmax.TmaxStatus
import app.melnolia.android.tmax.TmaxStatusSnapshot.Phase
import app.melnolia.core.DashProfiles
import app.melnolia.core.MirrorState
import com.smartdevicelink.managers.StandInBike
import com.smartdevicelink.proxy.rpc.enums.ButtonName
import com.smartdevicelink.proxy.rpc.enums.ButtonPressMode
import com.smartdevicelink.proxy.rpc.enums.HMILevel
import java.lang.reflect.Proxy
import java.nio.ByteBuffer
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaCodec

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SdlSessionTest.InputSurfaceCodec::class])
class SdlSessionTest {
    /** Robolectric's codec has no input surface; this one hands out a plain one. */
    @Implements(MediaCodec::class)
    class InputSurfaceCodec : ShadowMediaCodec() {
        /**
         * Texture name 0 only gives the surface an object to be built on; nothing draws into it.
         */
        @Implementation
        fun createInputSurface(): Surface = Surface(SurfaceTexture(0))
    }

    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Services that are still running are kept here so tearDown can destroy them.
     */
    private val services = mutableListOf<ServiceController<SdlMirrorService>>()
    @Volatile private var configured: MediaFormat? = null

    @Before
    fun setUp() {
        ProjectionHolder.projection = null
        ProjectionHolder.resultData = null
        // Releases any mirror display an earlier test left, as all of these are static.
        MirrorVirtualDisplay.release()
        SdlSessionState.state.value = MirrorState.Idle
        TmaxPrefs.set(app, TmaxPrefs.AUTO_FORCE_STOP_GARMIN, false)
        // An H.264 encoder accepting up to 4096×4096 frames. Each input buffer is copied unchanged
        // to the output, so queued bytes come out as one encoded frame of the same size.
        ShadowMediaCodec.addEncoder(
            MediaFormat.MIMETYPE_VIDEO_AVC,
            ShadowMediaCodec.CodecConfig(4096, 4096, object : ShadowMediaCodec.CodecConfig.Codec {
                override fun process(input: ByteBuffer, output: ByteBuffer) { output.put(input) }
                override fun onConfigured(format: MediaFormat, surface: Surface?, crypto: MediaCrypto?, flags: Int) { configured = format }
            }),
        )
    }

    @After
    fun tearDown() {
        services.forEach { it.destroy() }
        // Runs after the services are destroyed, then idles so their shutdown callbacks run before
        // the next test.
        StandInBike.reset()
        idle()
    }

    @Test
    fun startConsentThenStreamingWithWhatTheBikeReported() {
        val svc = startSession()
        assertEquals(MirrorState.Broadcasting, SdlSessionState.state.value)
        assertEquals(Phase.REGISTERED, TmaxStatus.state.value.phase)
        val facts = DashIdentity.facts.value
        // Each fact is what StandInBike reports on registration, down to the transport and the RPC
        // version.
        assertEquals(listOf("USB", "Yamaha", "TMAX", "2023", "Tech MAX", "2.40", "6.0"),
            listOf(facts.transport, facts.make, facts.model, facts.modelYear, facts.trim, facts.softwareVersion, facts.rpcVersion))
        assertEquals(listOf(480, 240, 8000, 30), listOf(facts.videoWidth, facts.videoHeight, facts.maxBitrateKbps, facts.preferredFps))
        assertEquals("H264/RAW", facts.videoFormats)
        // These facts are enough for the profile table to pick the CCU Motorize profile.
        assertEquals(DashProfiles.CCU_MOTORIZE, DashProfiles.match(facts))

        // HMI_FULL from the bike moves the session from REGISTERED to ACTIVATED and turns the eco
        // screen on.
        StandInBike.hmi(HMILevel.HMI_FULL)
        idle()
        assertEquals(Phase.ACTIVATED, TmaxStatus.state.value.phase)
        assertTrue(EcoScreen.active)
        pushEncodedFrame(svc.get(), 3000)
        waitFor { SdlSessionState.state.value is MirrorState.Streaming }
        // 3000 bytes show as 2 kB, which matches 3000 / 1024 ≈ 2.9 rounded down.
        assertEquals(2, (SdlSessionState.state.value as MirrorState.Streaming).frameKb)
        assertEquals(Phase.STREAMING, TmaxStatus.state.value.phase)
        // Exactly one frame of all 3000 bytes reached the bike.
        assertEquals(1 to 3000L, StandInBike.frames to StandInBike.bytes)
    }

    @Test
    @Config(qualifiers = "w900dp-h400dp")
    fun encoderFollowsTheTunables() {
        TmaxPrefs.set(app, TmaxPrefs.VIDEO_FILL, true)
        TmaxPrefs.setInt(app, TmaxPrefs.VIDEO_FPS, 20)
        TmaxPrefs.setInt(app, TmaxPrefs.VIDEO_BITRATE_PCT, 50)
        startSession()
        StandInBike.hmi(HMILevel.HMI_FULL)
        // The encoder is configured only after HMI_FULL, on a path that waitFor has to poll.
        waitFor { configured != null }
        val f = configured!!
        // 900×400 fills a 480×240 panel at 540×240; 20 fps caps the bitrate at 1.5 Mb/s, 50 % of it.
        assertEquals(listOf(540, 240, 20, 750_000), listOf(MediaFormat.KEY_WIDTH, MediaFormat.KEY_HEIGHT, MediaFormat.KEY_FRAME_RATE, MediaFormat.KEY_BIT_RATE).map(f::getInteger))
        // The stream parameters sent to the bike match the encoder's width and bitrate.
        assertEquals(540 to 750_000, StandInBike.streamParams!!.resolution!!.resolutionWidth to StandInBike.streamParams!!.bitrate)
    }

    @Test
    fun bikeButtonReachesBikeInputBridge() {
        // The bridge is set up before the session, so a button press already has somewhere to go.
        BikeInputBridge.init(app)
        startSession()
        StandInBike.press(ButtonName.SEEKLEFT, ButtonPressMode.LONG)
        // A long SEEKLEFT press must show up in the "Melnolia" log tag.
        waitFor { ShadowLog.getLogsForTag("Melnolia").any { "BIKE BUTTON SEEKLEFT" in it.msg } }
    }

    @Test
    fun stopRestoresIdleStopsEcoAndSetsUserStopped() {
        val svc = startSession()
        StandInBike.hmi(HMILevel.HMI_FULL)
        idle()
        assertTrue(EcoScreen.active)
        SdlSessionHooks.stop(app)
        // Stopping must ask for SdlMirrorService to be stopped. Robolectric only records that
        // request, so the test destroys the service itself.
        assertEquals(SdlMirrorService::class.java.name, shadowOf(app).nextStoppedService.component?.className)
        svc.destroy()
        // Removed so tearDown does not destroy it a second time.
        services.remove(svc)
        idle()
        assertEquals(MirrorState.Idle, SdlSessionState.state.value)
        assertEquals(Phase.IDLE, TmaxStatus.state.value.phase)
        assertFalse(EcoScreen.active)
        // A stop from the user is remembered in the prefs.
        assertTrue(TmaxPrefs.get(app, TmaxPrefs.USER_STOPPED))
        assertEquals(null, StandInBike.manager)
    }

    @Test
    fun refusedRegistrationOrLostTransportEndsInError() {
        // The bike refuses registration with this reason, which must reach the error message.
        StandInBike.reports = StandInBike.Reports(refusal = "too many apps")
        startSession()
        assertTrue((SdlSessionState.state.value as MirrorState.Error).message.contains("too many apps"))
        assertEquals(Phase.ERROR, TmaxStatus.state.value.phase)

        // A normal bike again; the next start must reach Broadcasting.
        StandInBike.reports = StandInBike.Reports()
        startSession()
        assertEquals(MirrorState.Broadcasting, SdlSessionState.state.value)
        // Losing the transport mid-session must end in an error state.
        StandInBike.dropTransport()
        idle()
        assertTrue(SdlSessionState.state.value is MirrorState.Error)
        assertEquals(Phase.ERROR, TmaxStatus.state.value.phase)
        // The session tries again after a while.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals(MirrorState.Broadcasting, SdlSessionState.state.value)
        // The retry after five seconds counts as one reconnect.
        assertEquals(1, TmaxStatus.state.value.reconnects)
    }

    /** Start through the hooks, answering the screen-capture consent when it is asked for. */
    private fun startSession(): ServiceController<SdlMirrorService> {
        // A plain ComponentActivity is enough to host the start call and receive the consent
        // result.
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        SdlSessionHooks.start(activity)
        val sa = shadowOf(activity)
        // Only some starts ask for consent, for example when no projection is held; then the
        // answer is given at once.
        sa.nextStartedActivityForResult?.let { sa.receiveResult(it.intent, Activity.RESULT_OK, consentResult()) }
        val started = shadowOf(app).nextStartedService
        assertEquals(SdlMirrorService::class.java.name, started.component?.className)
        // flags 0 and startId 1, then idle so the service's posted work runs before the caller
        // checks state.
        return Robolectric.buildService(SdlMirrorService::class.java, started).create().startCommand(0, 1)
            .also { services += it; idle() }
    }

    /** What the screen would make the encoder output: one frame of [size] bytes. */
    private fun pushEncodedFrame(svc: SdlMirrorService, size: Int) {
        // The encoder is set before it starts; its input buffer is there once it has.
        waitFor { runCatching { svc.encoder?.getInputBuffer(0) }.getOrNull() != null }
        val codec = svc.encoder!!
        // size zero bytes go into input buffer 0. The shadow encoder copies them out as one frame
        // of that size.
        codec.getInputBuffer(0)!!.put(ByteArray(size))
        // Offset 0, length size, timestamp 0 and no flags.
        codec.queueInputBuffer(0, 0, size, 0, 0)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun waitFor(condition: () -> Boolean) {
        // At most 300 rounds of idling and a 10 ms sleep, about three seconds, before failing.
        repeat(300) {
            idle()
            if (condition()) return
            Thread.sleep(10)
        }
        fail("timed out")
    }

    companion object {
        /** A consent result carrying a projection token whose calls all do nothing. */
        fun consentResult(): Intent {
            // lateinit lets the handler refer to the proxy itself, which equals and hashCode need.
            lateinit var impl: IMediaProjection
            // Every other call does nothing: true for boolean results, 0 for int results, null for
            // everything else, including void.
            impl = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IMediaProjection::class.java)) { _, m, args ->
                when (m.name) {
                    "equals" -> impl === args?.get(0)
                    "hashCode" -> System.identityHashCode(impl)
                    "toString" -> "fake projection"
                    else -> if (m.returnType == java.lang.Boolean.TYPE) true else if (m.returnType == Integer.TYPE) 0 else null
                }
            } as IMediaProjection
            val token = object : Binder() {
                // Returning the proxy from queryLocalInterface lets the usual Stub.asInterface
                // lookup use it directly, without a binder transaction.
                override fun queryLocalInterface(descriptor: String): IInterface = impl
            }
            // The token travels under the extra from which MediaProjectionManager reads a
            // projection.
            return Intent().putExtra(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, token)
        }
    }
}
