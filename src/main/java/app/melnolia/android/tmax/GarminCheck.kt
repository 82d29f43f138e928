package app.melnolia.android.tmax

import android.content.Context

/**
 * Builds the Garmin report. Never throws: any failure yields null.
 */
fun garminCheck(ctx: Context): GarminGuard.Report? = runCatching {
    // Any exception from report becomes null, which callers treat as no report.
    GarminGuard.report(ctx)
}.getOrNull()
