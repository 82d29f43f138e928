package app.melnolia.core

/** Version metadata for a newer release. */
data class UpdateInfo(val version: String, val notes: String, val url: String)
