package app.melnolia.android

import androidx.compose.runtime.MutableState

internal fun pairAdbDevice(
    activity: AdbBootstrapActivity,
    hostDelegate: MutableState<String>,
    pairPortDelegate: MutableState<String>,
    codeDelegate: MutableState<String>,
) {
    val ad = MelnoliaAdb.getInstance(activity.applicationContext)
    // A blank or non-numeric pairing port makes toInt throw before pairing is attempted.
    ad.pairDevice(
        hostDelegate.value.trim(),
        pairPortDelegate.value.trim().toInt(),
        codeDelegate.value.trim(),
    )
}
