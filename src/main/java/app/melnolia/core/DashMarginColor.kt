/*
 * Maps stored names back to margin colors: the lookup matches the constant name, not the label,
 * and falls back to Black for null or unknown input.
 */
package app.melnolia.core

/** Curated dash margin colors. */
enum class DashMarginColor(val label: String, val argb: Int) {
    Black("Black", 0xFF000000.toInt()),
    White("White", 0xFFFFFFFF.toInt()),
    YamahaBlue("Yamaha Racing Blue", 0xFF0A2D82.toInt());

    companion object {
        fun fromName(name: String?): DashMarginColor =
            entries.firstOrNull { it.name == name } ?: Black
    }
}
