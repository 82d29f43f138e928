/*
 * Lists the phone's launcher activities except this app's own as DashApp entries, one per package,
 * sorted by label without regard to case.
 */
package app.melnolia.android

import android.content.Context
import android.content.Intent
import app.melnolia.core.DashApp
import app.melnolia.core.DashAppCatalog

/** The phone's launchable apps, by label, that the dash can display. */
class AndroidDashAppCatalog(private val context: Context) : DashAppCatalog {
    override fun availableApps(): List<DashApp> {
        val pm = context.packageManager
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        // When a package has several launcher activities, distinctBy keeps the first entry's
        // label.
        return pm.queryIntentActivities(launcher, 0)
            .filter { it.activityInfo.packageName != context.packageName }
            .map { DashApp(it.activityInfo.packageName, it.loadLabel(pm).toString()) }
            .distinctBy { it.packageName }
            .sortedBy { it.label.lowercase() }
    }
}
