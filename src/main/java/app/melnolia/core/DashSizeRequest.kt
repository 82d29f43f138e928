package app.melnolia.core

/**
 * Dimensions de l'écran du tableau de bord, avec un numéro de [revision].
 */
data class DashSizeRequest(val revision: Int, val width: Int, val height: Int)
