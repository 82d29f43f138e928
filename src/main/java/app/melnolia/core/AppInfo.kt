package app.melnolia.core

/** Release identity of the app. */
object AppInfo {
    /** Version of the app currently running. */
    val VERSION: String get() = platformAppVersion()

    /** Project repository as `owner/repo`. */
    const val REPO = "example-owner/melnolia"

}
