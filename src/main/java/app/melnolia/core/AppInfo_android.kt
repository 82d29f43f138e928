package app.melnolia.core

/** Android returns the version string built into this release. */
fun platformAppVersion(): String = BUILD_VERSION_NAME
