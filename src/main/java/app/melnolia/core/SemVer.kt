package app.melnolia.core

/** Minimal semantic-version comparison. Handles a leading "v" and "-alpha"/"-beta" style tails. */
object SemVer {
    /** True if [candidate] is a strictly newer version than [current]. */
    fun isNewer(candidate: String, current: String): Boolean = compare(candidate, current) > 0

    private fun compare(a: String, b: String): Int {
        val (na, sa) = parse(a); val (nb, sb) = parse(b)
        for (i in 0 until maxOf(na.size, nb.size)) {
            // Missing parts count as 0, so "1.2" equals "1.2.0"; non-numeric parts also parse as
            // 0.
            val x = na.getOrElse(i) { 0 }; val y = nb.getOrElse(i) { 0 }
            if (x != y) return x.compareTo(y)
        }
        // With equal numbers, a release without a suffix outranks any pre-release, and suffixes
        // compare as plain strings.
        return when { sa == sb -> 0; sa.isEmpty() -> 1; sb.isEmpty() -> -1; else -> sa.compareTo(sb) }
    }

    private fun parse(v: String): Pair<List<Int>, String> {
        val base = v.trim().removePrefix("v").removePrefix("V")
        val dash = base.indexOf('-')
        val core = if (dash >= 0) base.substring(0, dash) else base
        val suffix = if (dash >= 0) base.substring(dash + 1) else ""
        val nums = core.split('.').map { it.toIntOrNull() ?: 0 }
        return nums to suffix
    }
}
