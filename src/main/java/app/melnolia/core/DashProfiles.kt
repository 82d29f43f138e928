package app.melnolia.core

import java.util.Locale

object DashProfiles {
    /** Fabricants USB (en minuscules) reconnus comme unités Yamaha CCU. */
    private val CCU_USB = setOf("communication control unit", "yamaha-linkbox")

    /** Yamaha CCU Garmin (Motorize), modèles 2022–2024 ou année inconnue. */
    val CCU_MOTORIZE = DashProfile(
        id = "yamaha-ccu-motorize",
        label = "Yamaha CCU Garmin (Motorize), 2022–2024",
        models = "TMAX / TMAX Tech MAX 2022–2024, Tracer 9 GT / GT+",
        validated = true,
        validatedOn = "TMAX 560 Tech MAX 2023, CCU 2.40 — Galaxy S25, Galaxy S24 Ultra (USB et Wi-Fi)",
        wifiPort = 12345,
        wifiHost = "192.168.0.1",
    )

    /** Yamaha 2025 et après (application MyRide). */
    val MYRIDE_2025 = DashProfile(
        id = "yamaha-myride-2025",
        label = "Yamaha 2025 et après (application MyRide)",
        models = "TMAX / TMAX Tech MAX 2025+, autres modèles 2025+",
        validated = false,
    )

    /** Tableau de bord non reconnu. */
    val GENERIC_SDL = DashProfile(
        id = "generic-sdl",
        label = "Tableau de bord SDL non répertorié",
        models = "—",
        validated = false,
    )

    val ALL = listOf(CCU_MOTORIZE, MYRIDE_2025, GENERIC_SDL)

    fun match(f: DashFacts): DashProfile {
        // Only the first four characters are parsed, so "2023-05" gives 2023. A non-numeric start
        // gives null, which leads to CCU_MOTORIZE.
        val year = f.modelYear?.trim()?.take(4)?.toIntOrNull()
        // A null usbManufacturer is never in CCU_USB, so it cannot mark a Yamaha on its own.
        val yamaha = f.make?.contains("yamaha", ignoreCase = true) == true ||
            f.usbManufacturer?.trim()?.lowercase() in CCU_USB
        // Any non-Yamaha dashboard gets the generic profile, whatever its year.
        if (!yamaha) return GENERIC_SDL
        // Yamaha 2025+ : profil MyRide.
        if (year != null && year >= 2025) return MYRIDE_2025
        // Yamaha jusqu'à 2024, ou année inconnue : CCU Garmin.
        return CCU_MOTORIZE
    }

    /** Version logicielle du tableau de bord, si non vide. */
    fun firmwareLabel(f: DashFacts): String? =
        f.softwareVersion?.trim()?.takeIf { it.isNotEmpty() }

    /**
     * Identification matérielle du tableau de bord : version matérielle si présente,
     * sinon fabricant + modèle + version USB.
     */
    fun hardwareLabel(f: DashFacts): String? {
        // A blank hardwareVersion is skipped in favour of the USB fields.
        f.hardwareVersion?.trim()?.takeIf { it.isNotEmpty() }?.let { return it }
        val parts = listOfNotNull(
            f.usbManufacturer,
            f.usbModel,
            f.usbVersion?.let { "v$it" },
        )
        // Null when all three USB fields are null.
        return parts.joinToString(" ").takeIf { parts.isNotEmpty() }
    }

    /** Résolution « W×H » si les deux sont connues. */
    fun resolutionLabel(f: DashFacts): String? =
        if (f.videoWidth != null && f.videoHeight != null) "${f.videoWidth}×${f.videoHeight}" else null

    /** Versions de protocole, RPC et SDL Core ; une version SDL vide ou contenant « { » est ignorée. */
    fun sdlLabel(f: DashFacts): String? {
        val parts = listOfNotNull(
            f.protocolVersion?.let { "protocole $it" },
            f.rpcVersion?.let { "RPC $it" },
            f.sdlVersion
                ?.takeUnless { it.isBlank() || '{' in it }
                ?.let { "SDL Core $it" },
        )
        // Null when nothing is known. If only rpcVersion 8.0 is set, the result is "RPC 8.0".
        return parts.joinToString(" · ").takeIf { parts.isNotEmpty() }
    }

    /**
     * Each field is trimmed and lowercased, with null becoming empty, so facts that are all null
     * give "||||".
     */
    fun key(f: DashFacts): String = listOf(
        f.make,
        f.model,
        f.modelYear,
        f.hardwareVersion ?: f.usbManufacturer,
        f.usbVersion,
    ).joinToString("|") { it?.trim()?.lowercase() ?: "" }
}
