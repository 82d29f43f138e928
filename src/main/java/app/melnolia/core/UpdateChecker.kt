package app.melnolia.core

/**
 * Pluggable update source.
 */
interface UpdateChecker {
    /** Newest available release if strictly newer than [currentVersion], else null. */
    suspend fun newerThan(currentVersion: String): UpdateInfo?
}
