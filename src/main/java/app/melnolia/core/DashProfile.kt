package app.melnolia.core

/**
 * Profil de tableau de bord : identifiant, libellé, modèles couverts et, pour une entrée validée,
 * la configuration sur laquelle elle a été testée.
 */
data class DashProfile(
    val id: String,
    /** Libellé affiché du tableau de bord. */
    val label: String,
    /** Modèles couverts. */
    val models: String,
    val validated: Boolean,
    /** Matériel sur lequel ce profil a été validé. */
    val validatedOn: String? = null,
    /** Port Wi-Fi du tableau de bord, si connu. */
    val wifiPort: Int? = null,
    /** Hôte Wi-Fi du tableau de bord, si connu. */
    val wifiHost: String? = null,
)
