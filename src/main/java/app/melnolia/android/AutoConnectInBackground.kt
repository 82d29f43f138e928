/*
 * Returns whether autoConnectDevice succeeded, passing the application context throughout.
 */
package app.melnolia.android

internal suspend fun autoConnectInBackground(activity: AdbBootstrapActivity): Boolean {
    return MelnoliaAdb.getInstance(activity.applicationContext).autoConnectDevice(activity.applicationContext)
}
