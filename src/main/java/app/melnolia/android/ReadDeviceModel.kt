/*
 * Returns the raw, untrimmed output of getprop for the product model.
 */
package app.melnolia.android

internal suspend fun readDeviceModel(activity: AdbBootstrapActivity): String {
    return MelnoliaAdb.getInstance(activity.applicationContext).runShell("getprop ro.product.model")
}
