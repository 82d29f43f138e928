package app.melnolia.core.headunit

import app.melnolia.resources.Res
import app.melnolia.resources.bike_examples_navilite
import app.melnolia.resources.bike_examples_sdl
import app.melnolia.resources.bike_link_bluetooth
import app.melnolia.resources.bike_link_usb
import app.melnolia.resources.capability_full_motion
import app.melnolia.resources.capability_slideshow

/** The head-unit families the app supports. */
object HeadUnitRegistry {
    /** SDL dashes: USB, full-motion H.264 video. */
    val SDL = HeadUnitProfile(
        id = "sdl",
        name = "SDL",
        examples = Res.string.bike_examples_sdl,
        link = Res.string.bike_link_usb,
        capability = Res.string.capability_full_motion,
        requiresUsb = true,
    )

    /** NaviLite dashes: Bluetooth, slideshow of JPEG frames. */
    val NAVILITE = HeadUnitProfile(
        id = "navilite",
        name = "NaviLite",
        examples = Res.string.bike_examples_navilite,
        link = Res.string.bike_link_bluetooth,
        capability = Res.string.capability_slideshow,
        requiresUsb = false,
    )

    fun all(): List<HeadUnitProfile> = listOf(SDL, NAVILITE)

    /** Null for an id no family carries. */
    fun byId(id: String): HeadUnitProfile? = all().firstOrNull { it.id == id }
}
