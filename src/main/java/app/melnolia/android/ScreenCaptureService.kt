package app.melnolia.android

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import app.melnolia.android.sdl.MirrorVirtualDisplay
import app.melnolia.android.sdl.ProjectionHolder
import app.melnolia.core.Logger

/**
 * Screen capture for the NaviLite mirror: Android lets the consent kept in [ProjectionHolder] become
 * a projection only inside a foreground service of the media projection type. [onReady] runs once
 * the projection is held; like the SDL session's, it is kept for the next start. [onEnd] runs when
 * the system ends the capture, which ends the service too.
 */
class ScreenCaptureService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        startMirrorForeground(CHANNEL, ID)
        heldProjection("navilite") {
            onEnd?.invoke()
            stopSelf()
        }
        onReady?.invoke()
        onReady = null
        return START_NOT_STICKY
    }

    companion object {
        private const val CHANNEL = "navilite_capture"
        private const val ID = 4202
        @Volatile var onReady: (() -> Unit)? = null
        @Volatile var onEnd: (() -> Unit)? = null
    }
}

/**
 * The held projection, or a new one from the consent in [ProjectionHolder]. Android 14 wants a
 * callback before capture: when the system ends the capture, the projection is forgotten, its
 * display released and [onStop] run.
 */
internal fun Service.heldProjection(tag: String, onStop: () -> Unit): MediaProjection? {
    ProjectionHolder.projection?.let { return it }
    val data = ProjectionHolder.resultData ?: return null
    return runCatching { getSystemService(MediaProjectionManager::class.java).getMediaProjection(ProjectionHolder.resultCode, data) }
        .onFailure { Logger.e("$tag: screen capture could not start", it) }.getOrNull()
        ?.also { mp ->
            mp.registerCallback(object : MediaProjection.Callback() {
                override fun onStop() {
                    ProjectionHolder.projection = null
                    MirrorVirtualDisplay.release()
                    onStop()
                }
            }, Handler(Looper.getMainLooper()))
            ProjectionHolder.projection = mp
        }
}

/** Runs [this] service in the foreground as the media projection type, with its ongoing notification. */
internal fun Service.startMirrorForeground(channel: String, id: Int) {
    getSystemService(NotificationManager::class.java).createNotificationChannel(
        NotificationChannel(channel, "Dash mirror", NotificationManager.IMPORTANCE_LOW),
    )
    val n = Notification.Builder(this, channel).setSmallIcon(android.R.drawable.ic_media_play)
        .setContentTitle("Mirroring to the dash").setOngoing(true).build()
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) startForeground(id, n, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION)
    else startForeground(id, n)
}
