package app.melnolia.android

import android.app.Application
import app.melnolia.android.sdl.BikeInputBridge
import app.melnolia.android.tmax.DashIdentity
import app.melnolia.android.tmax.EcoScreen

/** Process start: log capture from the first moment, then the state kept across runs. */
open class MelnoliaApp : Application() {
    override fun onCreate() {
        super.onCreate()
        DiagnosticLogs.start(this)
        DashIdentity.load(this)
        BikeInputBridge.init(this)
        EcoScreen.restoreIfStale(this)
    }
}
