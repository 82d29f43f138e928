package app.melnolia.core.headunit

import org.jetbrains.compose.resources.StringResource

/**
 * One family of head units the user can pick. [examples], [link] and [capability] are the texts
 * the bike picker shows; [requiresUsb] marks the units reached over USB (or the bike's Wi-Fi)
 * rather than Bluetooth.
 */
data class HeadUnitProfile(
    val id: String,
    private val name: String,
    val examples: StringResource,
    val link: StringResource,
    val capability: StringResource,
    val requiresUsb: Boolean,
) {
    /** Family names are protocol names, the same in every language. */
    fun localizedName(): String = name
}
