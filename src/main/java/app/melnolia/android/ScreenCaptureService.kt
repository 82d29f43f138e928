package app.melnolia.android

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.os.IBinder
import app.melnolia.android.sdl.ProjectionHolder
import app.melnolia.core.Logger

/**
 * Screen capture for the NaviLite mirror: Android lets the consent kept in [ProjectionHolder] become
 * a projection only inside a foreground service of the media projection type. [onReady] runs once
 * the projection is held; like the SDL session's, it is kept for the next start.
 */
class ScreenCaptureService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        startMirrorForeground(CHANNEL, ID)
        ProjectionHolder.projection = runCatching {
            getSystemService(MediaProjectionManager::class.java).getMediaProjection(ProjectionHolder.resultCode, ProjectionHolder.resultData!!)
        }.onFailure { Logger.e("navilite: screen capture could not start", it) }.getOrNull()
        onReady?.invoke()
        onReady = null
        return START_NOT_STICKY
    }

    companion object {
        private const val CHANNEL = "navilite_capture"
        private const val ID = 4202
        @Volatile var onReady: (() -> Unit)? = null
    }
}

/** Runs [this] service in the foreground as the media projection type, with its ongoing notification. */
internal fun Service.startMirrorForeground(channel: String, id: Int) {
    getSystemService(NotificationManager::class.java).createNotificationChannel(
        NotificationChannel(channel, "Dash mirror", NotificationManager.IMPORTANCE_LOW),
    )
    val n = Notification.Builder(this, channel).setSmallIcon(android.R.drawable.ic_media_play)
        .setContentTitle("Mirroring to the dash").setOngoing(true).build()
    if (Build.VERSION.SDK_INT >= 29) startForeground(id, n, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION)
    else startForeground(id, n)
}
