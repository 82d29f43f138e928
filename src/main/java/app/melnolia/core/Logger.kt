package app.melnolia.core

import android.util.Log

/** App log, written to logcat under one tag so that DiagnosticLogs captures it. */
object Logger {
    private const val TAG = "Melnolia"

    fun d(message: String) {
        Log.d(TAG, message)
    }

    fun e(message: String, throwable: Throwable) {
        Log.e(TAG, message, throwable)
    }
}
