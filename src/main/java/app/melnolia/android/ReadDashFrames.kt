/*
 * Starts a DashStreamScreenSource and polls it twenty times, 400 ms apart (about eight seconds),
 * logging the sizes of the first three frames seen; it then stops the source and logs how many
 * polls returned a frame.
 */
package app.melnolia.android

import androidx.compose.runtime.MutableState
import app.melnolia.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun readDashFrames(
    activity: AdbBootstrapActivity,
    log: MutableState<String>,
) {
    appendLog(log, activity.getString(R.string.adbb_reading))
    withContext(Dispatchers.IO) {
        val src = DashStreamScreenSource(activity)
        src.start()
        var frames = 0
        // 轮询 20 次，每次间隔 400ms，只记录前 3 帧的大小
        repeat(20) {
            Thread.sleep(400)
            val f = src.latestFrame()
            if (f != null) {
                frames++
                if (frames <= 3) activity.runOnUiThread {
                    appendLog(log, "frame: ${f.size} bytes")
                }
            }
        }
        src.stop()
        // Log writes from the IO block go through runOnUiThread so the state changes on the main
        // thread.
        activity.runOnUiThread {
            appendLog(
                log,
                if (frames > 0) activity.getString(R.string.adbb_frames, frames)
                else activity.getString(R.string.adbb_no_frames)
            )
        }
    }
}
