package app.melnolia.android.tmax

import android.app.AppOpsManager
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Process
import android.provider.Settings

import app.melnolia.android.MelnoliaAdb
import app.melnolia.core.Logger
import app.melnolia.core.TmaxVideo

import com.smartdevicelink.util.ServiceFinder

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Detects installed Garmin apps and whether they are likely contending for the SDL router.
 */
object GarminGuard {

    private const val SDL_ROUTER_ACTION = "com.smartdevicelink.router.service"
    private const val SDL_ROUTER_VERSION_META = "sdl_router_version"
    private const val SDL_CUSTOM_ROUTER_META = "sdl_custom_router"

    val GARMIN_PACKAGES = listOf(
        "com.garmin.android.apps.motorize",     // Motorize
        "com.garmin.android.apps.streetcross",  // StreetCross
    )

    /** Whether a package is, or smells like, a Garmin app (any com.garmin.* counts). */
    fun isGarmin(pkg: String?): Boolean =
        pkg != null && (pkg in GARMIN_PACKAGES || pkg.startsWith("com.garmin."))

    /**
     * Every package that exports a SmartDeviceLink router service, one row per package.
     */
    fun sdlApps(ctx: Context): List<SdlApp> {
        val pm = ctx.packageManager
        // A failed query is treated as no routers installed.
        val routers = runCatching {
            @Suppress("DEPRECATION")
            pm.queryIntentServices(
                Intent(SDL_ROUTER_ACTION),
                PackageManager.GET_META_DATA,
            )
        }.getOrElse { emptyList() }

        // A package with several router services yields several rows; distinctBy keeps the first.
        return routers.mapNotNull { ri ->
            val si = ri.serviceInfo ?: return@mapNotNull null
            val pkg = si.packageName
            val meta = si.metaData
            SdlApp(
                packageName = pkg,
                label = runCatching {
                    // Falls back to the package name when the label can't be read.
                    pm.getApplicationLabel(pm.getApplicationInfo(pkg, 0)).toString()
                }.getOrElse { pkg },
                routerVersion = meta?.getInt(SDL_ROUTER_VERSION_META, 0) ?: 0,
                customRouter = meta?.getBoolean(SDL_CUSTOM_ROUTER_META, false) ?: false,
                lastUpdateTime = runCatching {
                    pm.getPackageInfo(pkg, 0).lastUpdateTime
                }.getOrDefault(0L),
                isGarmin = isGarmin(pkg),
                isSelf = pkg == ctx.packageName,
            )
        }.distinctBy { it.packageName }
    }

    /** Which Garmin products are actually installed. */
    fun installedGarmin(ctx: Context): List<String> = GARMIN_PACKAGES.filter { pkg ->
        runCatching { ctx.packageManager.getPackageInfo(pkg, 0) }.isSuccess
    }

    /**
     * Which app wins the router election as decided by TmaxVideo.electRouter.
     * null when no router service is discoverable.
     */
    fun elected(apps: List<SdlApp>): SdlApp? {
        val winner = TmaxVideo.electRouter(apps.map {
            TmaxVideo.RouterCandidate(it.packageName, it.routerVersion, it.customRouter, it.lastUpdateTime)
        })
        // Maps the winner back by package name. A null winner matches nothing and yields null.
        return apps.find { it.packageName == winner?.packageName }
    }

    data class Report(
        val garminInstalled: List<SdlApp>,   // Garmin products present, as SdlApp rows
        val sdlApps: List<SdlApp>,           // every app with a router service
        val electedRouter: SdlApp?,          // who would win the router election right now
        val runningRouters: List<String>?,   // packages whose router service was found running; null = lookup failed or timed out
        val garminServiceLikelyRunning: Boolean?, // usage-access event inference; null = unavailable
        val adbChannelReady: Boolean,        // loopback ADB shell is ready, so force-stop can be attempted
    ) {
        /**
         * Only running routers owned by installed Garmin packages count. A null lookup counts as
         * not running.
         */
        val garminRouterRunning: Boolean get() = runningRouters?.any { pkg -> garminInstalled.any { it.packageName == pkg } } == true
        /**
         * No conflict without a Garmin install, whatever the other signals say.
         */
        val conflictLikely: Boolean
            get() = garminInstalled.isNotEmpty() && (
                garminRouterRunning ||
                    garminServiceLikelyRunning == true ||
                    electedRouter?.isGarmin == true
                )
    }

    fun report(ctx: Context, probeAdb: Boolean = true): Report {
        val all = sdlApps(ctx)
        // The filter and map apply to installedGarmin only. They add placeholder rows (label =
        // package, version 0) for Garmin apps that have no router service.
        val garminInstalled = all.filter { it.isGarmin } + installedGarmin(ctx)
            .filterNot { pkg -> all.any { it.packageName == pkg } }
            .map { pkg -> SdlApp(pkg, pkg, 0, false, 0L, true, false) }
        val r = Report(
            garminInstalled = garminInstalled,
            sdlApps = all,
            electedRouter = elected(all),
            runningRouters = runningRouters(ctx),
            garminServiceLikelyRunning = garminServiceLikelyRunning(ctx),
            adbChannelReady = probeAdb && adbChannelReady(ctx),
        )
        Logger.d("tmax: garmin report — ${describe(r)}")
        return r
    }

    /** Compact one-line summary of a report. */
    fun describe(r: Report): String = buildString {
        append("garmin=").append(r.garminInstalled.map { it.packageName })
        append(" sdlApps=").append(r.sdlApps.map { "${it.packageName}(v${it.routerVersion}${if (it.customRouter) ",custom" else ""})" })
        append(" elected=").append(r.electedRouter?.packageName)
        append(" running=").append(r.runningRouters)
        append(" garminFgs=").append(r.garminServiceLikelyRunning)
        append(" adb=").append(r.adbChannelReady)
        append(" conflictLikely=").append(r.conflictLikely)
    }

    /**
     * Force-stops every installed Garmin package through the loopback ADB shell and returns the
     * packages that were stopped. Installation and data stay untouched.
     */
    fun forceStopViaAdb(ctx: Context): List<String> {
        // Covers both the known Garmin packages and any com.garmin.* app exposing a router, each
        // stopped once.
        val targets = (installedGarmin(ctx) + sdlApps(ctx).filter { it.isGarmin }.map { it.packageName }).distinct()
        if (targets.isEmpty()) return emptyList()
        if (!adbChannelReady(ctx)) {
            Logger.d("tmax: Garmin force-stop skipped — ADB channel not set up (Settings → Dash setup)")
            return emptyList()
        }
        val adb = MelnoliaAdb.getInstance(ctx.applicationContext)
        return buildList {
            for (pkg in targets) {
                // Each package is tried separately: a failure is logged and skipped, and only
                // successful stops are returned. Shell output is not inspected.
                runCatching {
                    adb.runShell("am force-stop $pkg")
                    Logger.d("tmax: force-stopped $pkg via shell (installation and data untouched)")
                }.onFailure { Logger.e("tmax: force-stop $pkg failed", it) }
                    .onSuccess { add(pkg) }
            }
        }
    }

    /** Opens Android's app-info screen for [pkg]. */
    fun openAppInfo(ctx: Context, pkg: String) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:$pkg"))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        runCatching { ctx.startActivity(intent) }
            .onFailure { Logger.e("tmax: cannot open app info for $pkg", it) }
    }

    /** Loopback-ADB readiness check; connects to 127.0.0.1:5555 when not already connected. */
    fun adbChannelReady(ctx: Context): Boolean = runCatching {
        val adb = MelnoliaAdb.getInstance(ctx.applicationContext)
        // Re-checked after connectDevice, so a false return while a connection did come up still
        // counts as ready.
        adb.isLoopbackConnected() || adb.connectDevice("127.0.0.1", 5555) || adb.isLoopbackConnected()
    }.getOrElse { false }

    /**
     * Asks ServiceFinder which SDL router services are running and waits up to `timeoutMs` for the
     * answer. Blocks, so call it off the main thread. Returns null when the lookup failed or timed out.
     */
    fun runningRouters(ctx: Context, timeoutMs: Long = 2500L): List<String>? {
        val latch = CountDownLatch(1)
        var result: List<String>? = null
        return runCatching {
            // The callback may arrive on another thread. If it doesn't come within timeoutMs,
            // result is still null and null is returned.
            ServiceFinder(ctx, ctx.packageName) { apps ->
                result = apps.map { it.packageName }
                latch.countDown()
            }
            latch.await(timeoutMs, TimeUnit.MILLISECONDS)
            result
        }.onFailure { Logger.e("tmax: ServiceFinder failed", it) }.getOrNull()
    }

    /**
     * Infers from the last six hours of usage events (Android 10+) whether a Garmin foreground
     * service is running. Null when the events can't be read, or when no Garmin event was seen
     * and usage access isn't granted.
     */
    fun garminServiceLikelyRunning(ctx: Context): Boolean? {
        // The foreground-service event types only exist from API 29.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return null
        val usm = ctx.getSystemService(UsageStatsManager::class.java) ?: return null
        val now = System.currentTimeMillis()
        // The window is 6 × 60 × 60 × 1000 = 21,600,000 ms back from now. A failed query gives
        // null rather than false.
        val events = runCatching { usm.queryEvents(now - 6L * 60L * 60L * 1000L, now) }.getOrNull()
            ?: return null
        var seenGarminEvent = false
        var likelyRunning = false
        // One Event instance is reused; getNextEvent fills it in place on each pass.
        val event = UsageEvents.Event()
        while (events.hasNextEvent()) {
            events.getNextEvent(event)
            if (isGarmin(event.packageName)) {
                seenGarminEvent = true
                when (event.eventType) {
                    // Later events overwrite earlier ones, so a start followed by a stop ends as
                    // false.
                    UsageEvents.Event.FOREGROUND_SERVICE_START -> likelyRunning = true
                    UsageEvents.Event.FOREGROUND_SERVICE_STOP -> likelyRunning = false
                }
            }
        }
        // A Garmin event means the last foreground-service start or stop decides. With none seen,
        // an empty stream only proves "not running" when usage access is granted; otherwise it
        // can't be told apart from denied access, so null.
        return if (seenGarminEvent) likelyRunning else if (hasUsageAccess(ctx)) false else null
    }

    fun hasUsageAccess(ctx: Context): Boolean = runCatching {
        val ops = ctx.getSystemService(AppOpsManager::class.java)
        // A missing AppOpsManager throws here and is reported as no access.
        ops!!.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), ctx.packageName) ==
            AppOpsManager.MODE_ALLOWED
    }.getOrDefault(false)

    /** A discovered SDL router service, as seen in the live manifest. */
    data class SdlApp(
        val packageName: String,
        val label: String,
        val routerVersion: Int,
        val customRouter: Boolean,
        val lastUpdateTime: Long,
        val isGarmin: Boolean,
        val isSelf: Boolean,
    )
}
