package app.melnolia.core

/**
 * Marges de la carte sur l'écran du tableau de bord (bord gauche et bord bas).
 * [clamped] les borne à [MAX_LEFT] et [MAX_BOTTOM].
 */
data class DashMargins(val left: Int = 50, val bottom: Int = 46) {
    companion object {
        const val MAX_LEFT = 70
        const val MAX_BOTTOM = 70

        /**
         * Negative values become 0 and values above 70 become 70, so (90, -5) gives (70, 0).
         */
        fun clamped(left: Int, bottom: Int) = DashMargins(
            left.coerceIn(0, MAX_LEFT),
            bottom.coerceIn(0, MAX_BOTTOM),
        )
    }
}
