package app.melnolia.core

/** Android returns the version string built into this release. */
fun platformAppVersion(): String = "0.3.0-alpha"
