package app.melnolia.core

/** Current build version. */
const val BUILD_VERSION_NAME = "0.3.0-alpha"
