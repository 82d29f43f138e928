/*
 * Declares one lazily built StringResource per text key, plus a collector that registers them all
 * by key. Each resource holds two ResourceItem entries that point into two string tables. One
 * entry carries the French language qualifier; the other has no qualifiers, and Compose resources
 * falls back to it for any other locale. An entry is found by file path plus a byte offset and a
 * byte length, so the numbers here must match the exact byte layout of the .cvr files. Nothing is
 * built until a property is first read; the collector reads every property, so calling it builds
 * all of them.
 */
package app.melnolia.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.LanguageQualifier
import org.jetbrains.compose.resources.ResourceItem
import org.jetbrains.compose.resources.StringResource

/**
 * Path prefix shared by every item below: "${MD}values/strings.commonMain.cvr" resolves to
 * composeResources/app.melnolia.resources/values/strings.commonMain.cvr. As a private const it is
 * inlined where used and hidden outside this file, and changing it moves the French and the
 * default lookups together.
 */
private const val MD: String = "composeResources/app.melnolia.resources/"

/**
 * The lazy delegate ignores the receiver, so every read of this extension property returns one
 * shared instance, built once under the default synchronized lazy mode. The id
 * "string:bike_compatible_with", the key argument, the property name and the map key in the
 * collector must all stay spelled alike. Both items happen to use offset 10 and length 48, so
 * bytes 10 to 57 are read from whichever file is chosen.
 */
val Res.string.bike_compatible_with: StringResource by lazy {
      // Items are matched against the current environment: a locale whose language is fr picks the
      // first item, and any other locale, such as de or en, falls back to the item with the empty
      // qualifier set.
      StringResource("string:bike_compatible_with", "bike_compatible_with", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 10, 48),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 10, 48),
      ))
    }

/**
 * Here the two files diverge: the French entry is 170 bytes (59 to 228) and the default is 162 (59
 * to 220), so the next entry starts at 230 in one file and at 222 in the other; offsets are
 * counted separately per file.
 */
val Res.string.bike_examples_navilite: StringResource by lazy {
      StringResource("string:bike_examples_navilite", "bike_examples_navilite", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 59, 170),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 59, 162),
      ))
    }

/**
 * Each entry starts one byte after the previous one ends: 59 + 170 = 229 is skipped and French
 * continues at 230, while the default continues at 222 after 59 + 162 = 221. Editing any text
 * earlier in a file shifts this offset and every later offset in that file.
 */
val Res.string.bike_examples_sdl: StringResource by lazy {
      StringResource("string:bike_examples_sdl", "bike_examples_sdl", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 230, 145),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 222, 125),
      ))
    }

/**
 * Both items are 59 bytes, so the gap between the French and default offsets stays at 376 − 348 =
 * 28, unchanged from the entry above.
 */
val Res.string.bike_link_bluetooth: StringResource by lazy {
      StringResource("string:bike_link_bluetooth", "bike_link_bluetooth", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 376, 59),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 348, 59),
      ))
    }

/**
 * The French item is four bytes longer (53 against 49), which widens the offset gap at the
 * following entry from 28 to 32: 490 − 458.
 */
val Res.string.bike_link_usb: StringResource by lazy {
      StringResource("string:bike_link_usb", "bike_link_usb", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 436, 53),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 408, 49),
      ))
    }

/**
 * Here the default item is the longer one, 54 bytes against 50, so the gap shrinks back to 28 at
 * the next entry (541 − 513); lengths are per file and can differ in either direction.
 */
val Res.string.capability_full_motion: StringResource by lazy {
      StringResource("string:capability_full_motion", "capability_full_motion", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 490, 50),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 458, 54),
      ))
    }

/**
 * Equal 40-byte items: French reads 541 to 580, default reads 513 to 552.
 */
val Res.string.capability_slideshow: StringResource by lazy {
      StringResource("string:capability_slideshow", "capability_slideshow", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 541, 40),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 513, 40),
      ))
    }

/**
 * Both items are 27 bytes; French spans 582 to 608, default spans 554 to 580.
 */
val Res.string.common_back: StringResource by lazy {
      StringResource("string:common_back", "common_back", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 582, 27),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 554, 27),
      ))
    }

/**
 * The default offset 582 equals the French offset of the entry above, but the two refer to
 * different files, so equal numbers across the two lists are unrelated.
 */
val Res.string.common_cancel: StringResource by lazy {
      StringResource("string:common_cancel", "common_cancel", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 610, 33),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 582, 29),
      ))
    }

/**
 * French is 33 bytes from 644 and default is 29 from 612; the offset and length together pick the
 * bytes that are read, so a wrong length would cut this text short or run into the next entry.
 */
val Res.string.common_change: StringResource by lazy {
      StringResource("string:common_change", "common_change", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 644, 33),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 612, 29),
      ))
    }

/**
 * French is 51 bytes (678 to 728), default is 43 (642 to 684).
 */
val Res.string.common_not_selected: StringResource by lazy {
      StringResource("string:common_not_selected", "common_not_selected", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 678, 51),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 642, 43),
      ))
    }

/**
 * The widest gap so far between the two lengths, 16 bytes: French is 56 from 730, default is 40
 * from 686.
 */
val Res.string.dash_close_setup: StringResource by lazy {
      StringResource("string:dash_close_setup", "dash_close_setup", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 730, 56),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 686, 40),
      ))
    }

/**
 * Another case where the default item is longer: 55 bytes at 727 against 51 at 787.
 */
val Res.string.dash_code_label: StringResource by lazy {
      StringResource("string:dash_code_label", "dash_code_label", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 787, 51),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 727, 55),
      ))
    }

/**
 * Offsets do not follow the declaration order here. In French, dash_done sits at 1402, after
 * dash_done_body (839) and dash_done_title (1358), because the title ends at 1358 + 43 − 1 = 1400.
 * Byte positions must come from the file, not from the alphabetical list in this code.
 */
val Res.string.dash_done: StringResource by lazy {
      StringResource("string:dash_done", "dash_done", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 1402, 29),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1226, 25),
      ))
    }

/**
 * The largest item so far: 518 bytes in French (839 to 1356) and 398 in the default file (783 to
 * 1180). It directly follows dash_code_label, which ends at 837 and at 781.
 */
val Res.string.dash_done_body: StringResource by lazy {
      StringResource("string:dash_done_body", "dash_done_body", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 839, 518),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 783, 398),
      ))
    }

/**
 * Sits between the body and dash_done in both files: French 1358 to 1400, default 1182 to 1224,
 * with dash_done then at 1402 and 1226.
 */
val Res.string.dash_done_title: StringResource by lazy {
      StringResource("string:dash_done_title", "dash_done_title", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 1358, 43),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1182, 43),
      ))
    }

/**
 * Resumes after dash_done. In French, 1402 + 29 − 1 = 1430, so this entry starts at 1432; in the
 * default file, 1226 + 25 − 1 = 1250, so it starts at 1252.
 */
val Res.string.dash_get_started: StringResource by lazy {
      StringResource("string:dash_get_started", "dash_get_started", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 1432, 36),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1252, 40),
      ))
    }

/**
 * French is 36 bytes at 1469, default is 40 at 1293.
 */
val Res.string.dash_maybe_later: StringResource by lazy {
      StringResource("string:dash_maybe_later", "dash_maybe_later", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 1469, 36),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1293, 40),
      ))
    }

/**
 * French spans 1506 to 1534, default spans 1334 to 1358.
 */
val Res.string.dash_next: StringResource by lazy {
      StringResource("string:dash_next", "dash_next", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 1506, 29),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1334, 25),
      ))
    }

/**
 * Again out of declaration order: dash_open_settings_again comes first in both files (French 1536
 * to 1599, default 1360 to 1419), and this entry follows at 1601 and 1421.
 */
val Res.string.dash_open_settings: StringResource by lazy {
      StringResource("string:dash_open_settings", "dash_open_settings", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 1601, 58),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1421, 46),
      ))
    }

/**
 * French is 64 bytes and default is 60; placed right after dash_next, which ends at 1534 and 1358.
 */
val Res.string.dash_open_settings_again: StringResource by lazy {
      StringResource("string:dash_open_settings_again", "dash_open_settings_again", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 1536, 64),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1360, 60),
      ))
    }

/**
 * Stored after dash_pairing_progress, not after dash_open_settings: progress ends at 2409 + 49 − 1
 * = 2457 in French and at 2049 + 45 − 1 = 2093 in the default file, which gives 2459 and 2095
 * here.
 */
val Res.string.dash_pair: StringResource by lazy {
      StringResource("string:dash_pair", "dash_pair", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 2459, 29),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 2095, 25),
      ))
    }

/**
 * French is 494 bytes from 1660 and default is 350 from 1468; each starts right after
 * dash_open_settings.
 */
val Res.string.dash_pair_body: StringResource by lazy {
      StringResource("string:dash_pair_body", "dash_pair_body", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 1660, 494),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1468, 350),
      ))
    }

/**
 * French spans 2155 to 2205, default spans 1819 to 1865.
 */
val Res.string.dash_pair_title: StringResource by lazy {
      StringResource("string:dash_pair_title", "dash_pair_title", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 2155, 51),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1819, 47),
      ))
    }

/**
 * Equal lengths of 50 bytes, so the gap between the two offsets stays at 2207 − 1867 = 340 into
 * the next entry.
 */
val Res.string.dash_pairing_connected: StringResource by lazy {
      StringResource("string:dash_pairing_connected", "dash_pairing_connected", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 2207, 50),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1867, 50),
      ))
    }

/**
 * Also equal at 38 bytes: French spans 2258 to 2295, default spans 1918 to 1955.
 */
val Res.string.dash_pairing_error: StringResource by lazy {
      StringResource("string:dash_pairing_error", "dash_pairing_error", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 2258, 38),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1918, 38),
      ))
    }

/**
 * French is 111 bytes against 91; the 20-byte difference raises the gap from 340 to 360 at
 * dash_pairing_progress (2409 − 2049).
 */
val Res.string.dash_pairing_failed: StringResource by lazy {
      StringResource("string:dash_pairing_failed", "dash_pairing_failed", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 2297, 111),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 1957, 91),
      ))
    }

/**
 * French is 49 bytes and default is 45; dash_pair is stored after this entry, not before it.
 */
val Res.string.dash_pairing_progress: StringResource by lazy {
      StringResource("string:dash_pairing_progress", "dash_pairing_progress", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 2409, 49),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 2049, 45),
      ))
    }

/**
 * Follows dash_pair: in French, 2459 + 29 − 1 = 2487, so this starts at 2489; in the default file,
 * 2095 + 25 − 1 = 2119, so it starts at 2121. The lengths are 305 and 237.
 */
val Res.string.dash_welcome_body: StringResource by lazy {
      StringResource("string:dash_welcome_body", "dash_welcome_body", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 2489, 305),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 2121, 237),
      ))
    }

/**
 * French is 70 bytes, default is 54.
 */
val Res.string.dash_welcome_title: StringResource by lazy {
      StringResource("string:dash_welcome_title", "dash_welcome_title", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 2795, 70),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 2359, 54),
      ))
    }

/**
 * French is 344 bytes (2866 to 3209), default is 276 (2414 to 2689).
 */
val Res.string.dash_wireless_debugging_body: StringResource by lazy {
      StringResource("string:dash_wireless_debugging_body", "dash_wireless_debugging_body", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 2866, 344),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 2414, 276),
      ))
    }

/**
 * French spans 3211 to 3287, default spans 2691 to 2763.
 */
val Res.string.dash_wireless_debugging_title: StringResource by lazy {
      StringResource("string:dash_wireless_debugging_title", "dash_wireless_debugging_title", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 3211, 77),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 2691, 73),
      ))
    }

/**
 * French is 51 bytes at 3289, default is 47 at 2765.
 */
val Res.string.dialog_experimental_ack: StringResource by lazy {
      StringResource("string:dialog_experimental_ack", "dialog_experimental_ack", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 3289, 51),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 2765, 47),
      ))
    }

/**
 * French is 452 bytes against 364 in the default file. That 88-byte difference adds to the gap
 * carried by every later French offset over its default counterpart.
 */
val Res.string.dialog_experimental_body: StringResource by lazy {
      StringResource("string:dialog_experimental_body", "dialog_experimental_body", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 3341, 452),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 2813, 364),
      ))
    }

/**
 * French spans 3794 to 3858, default spans 3178 to 3238.
 */
val Res.string.dialog_experimental_title: StringResource by lazy {
      StringResource("string:dialog_experimental_title", "dialog_experimental_title", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 3794, 65),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 3178, 61),
      ))
    }

/**
 * Identical 70-byte lengths: French spans 3860 to 3929, default spans 3240 to 3309.
 */
val Res.string.dialog_update_body: StringResource by lazy {
      StringResource("string:dialog_update_body", "dialog_update_body", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 3860, 70),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 3240, 70),
      ))
    }

/**
 * French is 45 bytes, default is 41.
 */
val Res.string.dialog_update_get: StringResource by lazy {
      StringResource("string:dialog_update_get", "dialog_update_get", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 3931, 45),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 3311, 41),
      ))
    }

/**
 * French is 39 bytes, default is 35.
 */
val Res.string.dialog_update_later: StringResource by lazy {
      StringResource("string:dialog_update_later", "dialog_update_later", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 3977, 39),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 3353, 35),
      ))
    }

/**
 * French spans 4017 to 4075, default spans 3389 to 3439.
 */
val Res.string.dialog_update_title: StringResource by lazy {
      StringResource("string:dialog_update_title", "dialog_update_title", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 4017, 59),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 3389, 51),
      ))
    }

/**
 * French is 158 bytes (4077 to 4234), default is 122 (3441 to 3562).
 */
val Res.string.error_dash_app_unavailable: StringResource by lazy {
      StringResource("string:error_dash_app_unavailable", "error_dash_app_unavailable", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 4077, 158),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 3441, 122),
      ))
    }

/**
 * French is 153 bytes and default is 121; both start right after the entry above in their own
 * file.
 */
val Res.string.error_dash_select_app: StringResource by lazy {
      StringResource("string:error_dash_select_app", "error_dash_select_app", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 4236, 153),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 3564, 121),
      ))
    }

/**
 * Steps 1 to 5 are separate entries laid out in order. Step 1 is 220 bytes in French (4390 to
 * 4609) and 160 in the default file (3686 to 3845).
 */
val Res.string.guide_step_1: StringResource by lazy {
      StringResource("string:guide_step_1", "guide_step_1", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 4390, 220),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 3686, 160),
      ))
    }

/**
 * French spans 4611 to 4790, default spans 3847 to 3974.
 */
val Res.string.guide_step_2: StringResource by lazy {
      StringResource("string:guide_step_2", "guide_step_2", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 4611, 180),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 3847, 128),
      ))
    }

/**
 * French is 100 bytes, default is 84.
 */
val Res.string.guide_step_3: StringResource by lazy {
      StringResource("string:guide_step_3", "guide_step_3", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 4792, 100),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 3976, 84),
      ))
    }

/**
 * French is 176 bytes, default is 112.
 */
val Res.string.guide_step_4: StringResource by lazy {
      StringResource("string:guide_step_4", "guide_step_4", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 4893, 176),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 4061, 112),
      ))
    }

/**
 * Ends at 5193 in French and at 4265 in the default file, just before guide_title.
 */
val Res.string.guide_step_5: StringResource by lazy {
      StringResource("string:guide_step_5", "guide_step_5", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 5070, 124),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 4174, 92),
      ))
    }

/**
 * Equal 39-byte items at 5195 and 4267.
 */
val Res.string.guide_title: StringResource by lazy {
      StringResource("string:guide_title", "guide_title", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 5195, 39),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 4267, 39),
      ))
    }

/**
 * Equal 61-byte items: French spans 5235 to 5295, default spans 4307 to 4367.
 */
val Res.string.home_discover_iaf: StringResource by lazy {
      StringResource("string:home_discover_iaf", "home_discover_iaf", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 5235, 61),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 4307, 61),
      ))
    }

/**
 * French is 106 bytes, default is 82.
 */
val Res.string.home_setup_virtual_display: StringResource by lazy {
      StringResource("string:home_setup_virtual_display", "home_setup_virtual_display", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 5297, 106),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 4369, 82),
      ))
    }

/**
 * French is 67 bytes at 5404, default is 51 at 4452.
 */
val Res.string.home_start_dash: StringResource by lazy {
      StringResource("string:home_start_dash", "home_start_dash", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 5404, 67),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 4452, 51),
      ))
    }

/**
 * French spans 5472 to 5528, default spans 4504 to 4556.
 */
val Res.string.home_start_mirror: StringResource by lazy {
      StringResource("string:home_start_mirror", "home_start_mirror", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 5472, 57),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 4504, 53),
      ))
    }

/**
 * French is 62 bytes, default is 50.
 */
val Res.string.home_stop_dash: StringResource by lazy {
      StringResource("string:home_stop_dash", "home_stop_dash", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 5530, 62),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 4558, 50),
      ))
    }

/**
 * French is 56 bytes, default is 48.
 */
val Res.string.home_stop_mirror: StringResource by lazy {
      StringResource("string:home_stop_mirror", "home_stop_mirror", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 5593, 56),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 4609, 48),
      ))
    }

/**
 * French is 84 bytes at 5650, default is 60 at 4658.
 */
val Res.string.home_tagline: StringResource by lazy {
      StringResource("string:home_tagline", "home_tagline", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 5650, 84),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 4658, 60),
      ))
    }

/**
 * French is 72 bytes, default is 64.
 */
val Res.string.home_update_reminder: StringResource by lazy {
      StringResource("string:home_update_reminder", "home_update_reminder", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 5735, 72),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 4719, 64),
      ))
    }

/**
 * Declared after home_update_reminder and stored after it as well: French at 5808, default at
 * 4784.
 */
val Res.string.home_virtual_display: StringResource by lazy {
      StringResource("string:home_virtual_display", "home_virtual_display", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 5808, 52),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 4784, 48),
      ))
    }

/**
 * Equal 34-byte items. This entry and the next two have the same length in both files, so the
 * offset gap holds at 5861 − 4833 = 1028 across all three.
 */
val Res.string.margin_color_black: StringResource by lazy {
      StringResource("string:margin_color_black", "margin_color_black", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 5861, 34),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 4833, 34),
      ))
    }

/**
 * French spans 5896 to 5929, default spans 4868 to 4901.
 */
val Res.string.margin_color_white: StringResource by lazy {
      StringResource("string:margin_color_white", "margin_color_white", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 5896, 34),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 4868, 34),
      ))
    }

/**
 * 56 bytes in each file, starting at 5931 and at 4903.
 */
val Res.string.margin_color_yamaha_blue: StringResource by lazy {
      StringResource("string:margin_color_yamaha_blue", "margin_color_yamaha_blue", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 5931, 56),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 4903, 56),
      ))
    }

/**
 * French is 165 bytes and default is 161; the gap at this entry is still 5988 − 4960 = 1028.
 */
val Res.string.onboarding_connect_bluetooth_body: StringResource by lazy {
      StringResource("string:onboarding_connect_bluetooth_body", "onboarding_connect_bluetooth_body", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 5988, 165),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 4960, 161),
      ))
    }

/**
 * French is 151 bytes (6154 to 6304), default is 123 (5122 to 5244).
 */
val Res.string.onboarding_connect_subtitle: StringResource by lazy {
      StringResource("string:onboarding_connect_subtitle", "onboarding_connect_subtitle", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 6154, 151),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 5122, 123),
      ))
    }

/**
 * French is 56 bytes, default is 52.
 */
val Res.string.onboarding_connect_title: StringResource by lazy {
      StringResource("string:onboarding_connect_title", "onboarding_connect_title", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 6306, 56),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 5246, 52),
      ))
    }

/**
 * French is 195 bytes from 6363, default is 155 from 5299.
 */
val Res.string.onboarding_connect_usb_body: StringResource by lazy {
      StringResource("string:onboarding_connect_usb_body", "onboarding_connect_usb_body", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 6363, 195),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 5299, 155),
      ))
    }

/**
 * Equal 39 bytes at 6559 and 5455.
 */
val Res.string.onboarding_continue: StringResource by lazy {
      StringResource("string:onboarding_continue", "onboarding_continue", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 6559, 39),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 5455, 39),
      ))
    }

/**
 * French spans 6599 to 6776, default spans 5495 to 5640.
 */
val Res.string.onboarding_more_bikes_body: StringResource by lazy {
      StringResource("string:onboarding_more_bikes_body", "onboarding_more_bikes_body", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 6599, 178),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 5495, 146),
      ))
    }

/**
 * French is 71 bytes, default is 63.
 */
val Res.string.onboarding_more_bikes_title: StringResource by lazy {
      StringResource("string:onboarding_more_bikes_title", "onboarding_more_bikes_title", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 6778, 71),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 5642, 63),
      ))
    }

/**
 * French is 186 bytes, default is 134.
 */
val Res.string.onboarding_select_subtitle: StringResource by lazy {
      StringResource("string:onboarding_select_subtitle", "onboarding_select_subtitle", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 6850, 186),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 5706, 134),
      ))
    }

/**
 * The default is longer again: 63 bytes at 5841 against 59 at 7037.
 */
val Res.string.onboarding_select_title: StringResource by lazy {
      StringResource("string:onboarding_select_title", "onboarding_select_title", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 7037, 59),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 5841, 63),
      ))
    }

/**
 * Equal 31 bytes at 7097 and 5905.
 */
val Res.string.onboarding_skip: StringResource by lazy {
      StringResource("string:onboarding_skip", "onboarding_skip", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 7097, 31),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 5905, 31),
      ))
    }

/**
 * French is 331 bytes (7129 to 7459) and default is 295 (5937 to 6231), one of the longest items
 * in either file.
 */
val Res.string.onboarding_trademark_notice: StringResource by lazy {
      StringResource("string:onboarding_trademark_notice", "onboarding_trademark_notice", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 7129, 331),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 5937, 295),
      ))
    }

/**
 * French is 219 bytes, default is 203.
 */
val Res.string.onboarding_welcome_body: StringResource by lazy {
      StringResource("string:onboarding_welcome_body", "onboarding_welcome_body", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 7461, 219),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 6233, 203),
      ))
    }

/**
 * French is 116 bytes, default is 92.
 */
val Res.string.onboarding_welcome_title: StringResource by lazy {
      StringResource("string:onboarding_welcome_title", "onboarding_welcome_title", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 7681, 116),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 6437, 92),
      ))
    }

/**
 * Equal 51 bytes at 7798 and 6530.
 */
val Res.string.settings_app_to_display: StringResource by lazy {
      StringResource("string:settings_app_to_display", "settings_app_to_display", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 7798, 51),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 6530, 51),
      ))
    }

/**
 * French is 88 bytes, default is 80.
 */
val Res.string.settings_app_unavailable: StringResource by lazy {
      StringResource("string:settings_app_unavailable", "settings_app_unavailable", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 7850, 88),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 6582, 80),
      ))
    }

/**
 * French is 85 bytes from 7939, default is 65 from 6663.
 */
val Res.string.settings_bike_switch_hint: StringResource by lazy {
      StringResource("string:settings_bike_switch_hint", "settings_bike_switch_hint", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 7939, 85),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 6663, 65),
      ))
    }

/**
 * French is 50 bytes, default is 38.
 */
val Res.string.settings_changelog: StringResource by lazy {
      StringResource("string:settings_changelog", "settings_changelog", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 8025, 50),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 6729, 38),
      ))
    }

/**
 * French spans 8076 to 8217, default spans 6768 to 6869.
 */
val Res.string.settings_dash_body: StringResource by lazy {
      StringResource("string:settings_dash_body", "settings_dash_body", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 8076, 142),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 6768, 102),
      ))
    }

/**
 * French is 59 bytes, default is 55.
 */
val Res.string.settings_dash_bottom_margin: StringResource by lazy {
      StringResource("string:settings_dash_bottom_margin", "settings_dash_bottom_margin", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 8219, 59),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 6871, 55),
      ))
    }

/**
 * French is 45 bytes, default is 41.
 */
val Res.string.settings_dash_disable: StringResource by lazy {
      StringResource("string:settings_dash_disable", "settings_dash_disable", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 8279, 45),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 6927, 41),
      ))
    }

/**
 * French is 314 bytes (8325 to 8638), default is 238 (6969 to 7206).
 */
val Res.string.settings_dash_hint: StringResource by lazy {
      StringResource("string:settings_dash_hint", "settings_dash_hint", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 8325, 314),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 6969, 238),
      ))
    }

/**
 * Equal 49 bytes at 8640 and 7208.
 */
val Res.string.settings_dash_left_margin: StringResource by lazy {
      StringResource("string:settings_dash_left_margin", "settings_dash_left_margin", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 8640, 49),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 7208, 49),
      ))
    }

/**
 * Stored before settings_dash_on in both files: French spans 8690 to 8730, default spans 7258 to
 * 7286.
 */
val Res.string.settings_dash_off: StringResource by lazy {
      StringResource("string:settings_dash_off", "settings_dash_off", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 8690, 41),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 7258, 29),
      ))
    }

/**
 * French is 36 bytes, default is 28.
 */
val Res.string.settings_dash_on: StringResource by lazy {
      StringResource("string:settings_dash_on", "settings_dash_on", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 8732, 36),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 7288, 28),
      ))
    }

/**
 * French is 101 bytes, default is 73.
 */
val Res.string.settings_dash_rerun_setup: StringResource by lazy {
      StringResource("string:settings_dash_rerun_setup", "settings_dash_rerun_setup", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 8769, 101),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 7317, 73),
      ))
    }

/**
 * French is 44 bytes at 8871, default is 36 at 7391.
 */
val Res.string.settings_dash_set_up: StringResource by lazy {
      StringResource("string:settings_dash_set_up", "settings_dash_set_up", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 8871, 44),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 7391, 36),
      ))
    }

/**
 * The decrease and increase items each have 61 French bytes and 57 default bytes, so their starts
 * are 62 apart in French (8978 − 8916) and 58 apart in the default file (7486 − 7428).
 */
val Res.string.settings_dpi_decrease: StringResource by lazy {
      StringResource("string:settings_dpi_decrease", "settings_dpi_decrease", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 8916, 61),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 7428, 57),
      ))
    }

/**
 * French spans 8978 to 9038, default spans 7486 to 7542.
 */
val Res.string.settings_dpi_increase: StringResource by lazy {
      StringResource("string:settings_dpi_increase", "settings_dpi_increase", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 8978, 61),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 7486, 57),
      ))
    }

/**
 * French is 54 bytes, default is 50.
 */
val Res.string.settings_image_quality: StringResource by lazy {
      StringResource("string:settings_image_quality", "settings_image_quality", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 9040, 54),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 7544, 50),
      ))
    }

/**
 * Equal 28 bytes at 9095 and 7595.
 */
val Res.string.settings_made_by: StringResource by lazy {
      StringResource("string:settings_made_by", "settings_made_by", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 9095, 28),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 7595, 28),
      ))
    }

/**
 * Equal 38 bytes at 9124 and 7624.
 */
val Res.string.settings_made_with: StringResource by lazy {
      StringResource("string:settings_made_with", "settings_made_with", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 9124, 38),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 7624, 38),
      ))
    }

/**
 * French is 112 bytes, default is 92.
 */
val Res.string.settings_map_layout_fits: StringResource by lazy {
      StringResource("string:settings_map_layout_fits", "settings_map_layout_fits", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 9163, 112),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 7663, 92),
      ))
    }

/**
 * French spans 9276 to 9331, default spans 7756 to 7807.
 */
val Res.string.settings_map_layout_size: StringResource by lazy {
      StringResource("string:settings_map_layout_size", "settings_map_layout_size", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 9276, 56),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 7756, 52),
      ))
    }

/**
 * French is 53 bytes, default is 45.
 */
val Res.string.settings_margin_color: StringResource by lazy {
      StringResource("string:settings_margin_color", "settings_margin_color", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 9333, 53),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 7809, 45),
      ))
    }

/**
 * Same lengths as the increase entry below, 56 and 52, so their offsets differ by 57 in French and
 * by 53 in the default file.
 */
val Res.string.settings_margin_decrease: StringResource by lazy {
      StringResource("string:settings_margin_decrease", "settings_margin_decrease", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 9387, 56),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 7855, 52),
      ))
    }

/**
 * French spans 9444 to 9499, default spans 7908 to 7959.
 */
val Res.string.settings_margin_increase: StringResource by lazy {
      StringResource("string:settings_margin_increase", "settings_margin_increase", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 9444, 56),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 7908, 52),
      ))
    }

/**
 * French is 67 bytes, default is 51.
 */
val Res.string.settings_max_frame_rate: StringResource by lazy {
      StringResource("string:settings_max_frame_rate", "settings_max_frame_rate", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 9501, 67),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 7961, 51),
      ))
    }

/**
 * French is 211 bytes (9569 to 9779), default is 175 (8013 to 8187).
 */
val Res.string.settings_mirroring_hint: StringResource by lazy {
      StringResource("string:settings_mirroring_hint", "settings_mirroring_hint", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 9569, 211),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 8013, 175),
      ))
    }

/**
 * French is 88 bytes, default is 76.
 */
val Res.string.settings_modified_by: StringResource by lazy {
      StringResource("string:settings_modified_by", "settings_modified_by", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 9781, 88),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 8189, 76),
      ))
    }

/**
 * French is 76 bytes, default is 68.
 */
val Res.string.settings_no_apps: StringResource by lazy {
      StringResource("string:settings_no_apps", "settings_no_apps", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 9870, 76),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 8266, 68),
      ))
    }

/**
 * The highest offsets in this list: French spans 9947 to 10003, default spans 8335 to 8383.
 */
val Res.string.settings_report_issue: StringResource by lazy {
      StringResource("string:settings_report_issue", "settings_report_issue", setOf(
          ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 9947, 57),
          ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 8335, 49),
      ))
    }

/**
 * Fills a caller-owned map with the 100 resources above, keyed by the bare key without the
 * "string:" prefix. It never clears the map, and put replaces any earlier value under the same
 * key. Reading each property inside the call runs its lazy initializer, so all 100 objects exist
 * once the call returns. Callers must opt in to InternalResourceApi, and internal visibility keeps
 * the function inside this module.
 */
@InternalResourceApi
internal fun _collectCommonMainString0Resources(map: MutableMap<String, StringResource>) {
  // Insertions follow the declaration order above; an insertion-ordered map keeps that order, a
  // hash map does not. Each map key must equal the second StringResource argument of its property,
  // or a lookup by key would return a resource whose own key differs.
  map.put("bike_compatible_with", Res.string.bike_compatible_with)
  map.put("bike_examples_navilite", Res.string.bike_examples_navilite)
  map.put("bike_examples_sdl", Res.string.bike_examples_sdl)
  map.put("bike_link_bluetooth", Res.string.bike_link_bluetooth)
  map.put("bike_link_usb", Res.string.bike_link_usb)
  map.put("capability_full_motion", Res.string.capability_full_motion)
  map.put("capability_slideshow", Res.string.capability_slideshow)
  map.put("common_back", Res.string.common_back)
  map.put("common_cancel", Res.string.common_cancel)
  map.put("common_change", Res.string.common_change)
  map.put("common_not_selected", Res.string.common_not_selected)
  map.put("dash_close_setup", Res.string.dash_close_setup)
  map.put("dash_code_label", Res.string.dash_code_label)
  // Inserted between dash_code_label and dash_done_body in line with the declarations, even though
  // its bytes come after both in each file; map order and byte order are independent.
  map.put("dash_done", Res.string.dash_done)
  map.put("dash_done_body", Res.string.dash_done_body)
  map.put("dash_done_title", Res.string.dash_done_title)
  map.put("dash_get_started", Res.string.dash_get_started)
  map.put("dash_maybe_later", Res.string.dash_maybe_later)
  map.put("dash_next", Res.string.dash_next)
  map.put("dash_open_settings", Res.string.dash_open_settings)
  map.put("dash_open_settings_again", Res.string.dash_open_settings_again)
  map.put("dash_pair", Res.string.dash_pair)
  map.put("dash_pair_body", Res.string.dash_pair_body)
  map.put("dash_pair_title", Res.string.dash_pair_title)
  map.put("dash_pairing_connected", Res.string.dash_pairing_connected)
  map.put("dash_pairing_error", Res.string.dash_pairing_error)
  map.put("dash_pairing_failed", Res.string.dash_pairing_failed)
  map.put("dash_pairing_progress", Res.string.dash_pairing_progress)
  map.put("dash_welcome_body", Res.string.dash_welcome_body)
  map.put("dash_welcome_title", Res.string.dash_welcome_title)
  map.put("dash_wireless_debugging_body", Res.string.dash_wireless_debugging_body)
  map.put("dash_wireless_debugging_title", Res.string.dash_wireless_debugging_title)
  map.put("dialog_experimental_ack", Res.string.dialog_experimental_ack)
  map.put("dialog_experimental_body", Res.string.dialog_experimental_body)
  map.put("dialog_experimental_title", Res.string.dialog_experimental_title)
  map.put("dialog_update_body", Res.string.dialog_update_body)
  map.put("dialog_update_get", Res.string.dialog_update_get)
  map.put("dialog_update_later", Res.string.dialog_update_later)
  map.put("dialog_update_title", Res.string.dialog_update_title)
  map.put("error_dash_app_unavailable", Res.string.error_dash_app_unavailable)
  map.put("error_dash_select_app", Res.string.error_dash_select_app)
  // The five guide steps are inserted one by one; nothing derives them from a counter, so each
  // step needs its own property and its own line here.
  map.put("guide_step_1", Res.string.guide_step_1)
  map.put("guide_step_2", Res.string.guide_step_2)
  map.put("guide_step_3", Res.string.guide_step_3)
  map.put("guide_step_4", Res.string.guide_step_4)
  map.put("guide_step_5", Res.string.guide_step_5)
  map.put("guide_title", Res.string.guide_title)
  map.put("home_discover_iaf", Res.string.home_discover_iaf)
  map.put("home_setup_virtual_display", Res.string.home_setup_virtual_display)
  map.put("home_start_dash", Res.string.home_start_dash)
  map.put("home_start_mirror", Res.string.home_start_mirror)
  map.put("home_stop_dash", Res.string.home_stop_dash)
  map.put("home_stop_mirror", Res.string.home_stop_mirror)
  map.put("home_tagline", Res.string.home_tagline)
  map.put("home_update_reminder", Res.string.home_update_reminder)
  map.put("home_virtual_display", Res.string.home_virtual_display)
  map.put("margin_color_black", Res.string.margin_color_black)
  map.put("margin_color_white", Res.string.margin_color_white)
  map.put("margin_color_yamaha_blue", Res.string.margin_color_yamaha_blue)
  map.put("onboarding_connect_bluetooth_body", Res.string.onboarding_connect_bluetooth_body)
  map.put("onboarding_connect_subtitle", Res.string.onboarding_connect_subtitle)
  map.put("onboarding_connect_title", Res.string.onboarding_connect_title)
  map.put("onboarding_connect_usb_body", Res.string.onboarding_connect_usb_body)
  map.put("onboarding_continue", Res.string.onboarding_continue)
  map.put("onboarding_more_bikes_body", Res.string.onboarding_more_bikes_body)
  map.put("onboarding_more_bikes_title", Res.string.onboarding_more_bikes_title)
  map.put("onboarding_select_subtitle", Res.string.onboarding_select_subtitle)
  map.put("onboarding_select_title", Res.string.onboarding_select_title)
  map.put("onboarding_skip", Res.string.onboarding_skip)
  map.put("onboarding_trademark_notice", Res.string.onboarding_trademark_notice)
  map.put("onboarding_welcome_body", Res.string.onboarding_welcome_body)
  map.put("onboarding_welcome_title", Res.string.onboarding_welcome_title)
  map.put("settings_app_to_display", Res.string.settings_app_to_display)
  map.put("settings_app_unavailable", Res.string.settings_app_unavailable)
  map.put("settings_bike_switch_hint", Res.string.settings_bike_switch_hint)
  map.put("settings_changelog", Res.string.settings_changelog)
  map.put("settings_dash_body", Res.string.settings_dash_body)
  map.put("settings_dash_bottom_margin", Res.string.settings_dash_bottom_margin)
  map.put("settings_dash_disable", Res.string.settings_dash_disable)
  map.put("settings_dash_hint", Res.string.settings_dash_hint)
  map.put("settings_dash_left_margin", Res.string.settings_dash_left_margin)
  map.put("settings_dash_off", Res.string.settings_dash_off)
  map.put("settings_dash_on", Res.string.settings_dash_on)
  map.put("settings_dash_rerun_setup", Res.string.settings_dash_rerun_setup)
  map.put("settings_dash_set_up", Res.string.settings_dash_set_up)
  map.put("settings_dpi_decrease", Res.string.settings_dpi_decrease)
  map.put("settings_dpi_increase", Res.string.settings_dpi_increase)
  map.put("settings_image_quality", Res.string.settings_image_quality)
  map.put("settings_made_by", Res.string.settings_made_by)
  map.put("settings_made_with", Res.string.settings_made_with)
  map.put("settings_map_layout_fits", Res.string.settings_map_layout_fits)
  map.put("settings_map_layout_size", Res.string.settings_map_layout_size)
  map.put("settings_margin_color", Res.string.settings_margin_color)
  map.put("settings_margin_decrease", Res.string.settings_margin_decrease)
  map.put("settings_margin_increase", Res.string.settings_margin_increase)
  map.put("settings_max_frame_rate", Res.string.settings_max_frame_rate)
  map.put("settings_mirroring_hint", Res.string.settings_mirroring_hint)
  map.put("settings_modified_by", Res.string.settings_modified_by)
  map.put("settings_no_apps", Res.string.settings_no_apps)
  // Last of the 100 insertions; the function returns Unit, so callers see its result only in the
  // map they passed in.
  map.put("settings_report_issue", Res.string.settings_report_issue)
}
