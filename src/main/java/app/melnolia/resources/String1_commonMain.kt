/*
 * Declares lazily built, localized string handles for settings and connection-status text, each
 * pointing at byte regions inside two packed string files: a French one and a default one. Every
 * property wraps the same shape of `StringResource`, with a French item and a qualifier-free item,
 * so at lookup time the library can choose the text that fits the active language and fall back to
 * the default. All paths share the `MD` prefix. `_collectCommonMainString1Resources` registers
 * every handle by key in a caller-supplied map, reading each one and so forcing its construction.
 */
package app.melnolia.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.LanguageQualifier
import org.jetbrains.compose.resources.ResourceItem
import org.jetbrains.compose.resources.StringResource

/**
 * Shared directory prefix for every item path below. Changing it moves all 62 items at once, in
 * both the `values-fr` and `values` folders.
 */
private const val MD: String = "composeResources/app.melnolia.resources/"

/**
 * The `StringResource` and `ResourceItem` constructors are marked `InternalResourceApi`, so each
 * declaration opts in separately; without it the calls would not compile.
 */
@OptIn(InternalResourceApi::class)
internal val Res.string.settings_resolution_high: StringResource by lazy {
      // Built on first access through `lazy` and reused after that. The last two arguments of each
      // `ResourceItem` are the offset and the size of the entry inside the `.cvr` file. Here the
      // default text occupies 84 bytes starting at 8385, and the French text occupies 92 bytes
      // starting at 10005.
      StringResource(
  id = "string:settings_resolution_high",
  key = "settings_resolution_high",
  items = setOf(
    ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 10005, 92),
    ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 8385, 84),
  )
)
}

/**
 * The offsets chain off the previous entry with a one-position gap. For the default item, 8385 +
 * 84 = 8469, and this one starts at 8470. For the French item, 10005 + 92 = 10097, and this one
 * starts at 10098. Editing one region's size therefore shifts every later offset in that file.
 */
@OptIn(InternalResourceApi::class)
internal val Res.string.settings_resolution_low: StringResource by lazy {
      StringResource(
  id = "string:settings_resolution_low",
  key = "settings_resolution_low",
  items = setOf(
    ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 10098, 91),
    ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 8470, 79),
  )
)
}

/**
 * Both languages happen to use 67 bytes here. Sizes are per file, though, and most pairs differ,
 * so a size can't be copied from one language to the other.
 */
@OptIn(InternalResourceApi::class)
internal val Res.string.settings_resolution_recommended: StringResource by lazy {
      StringResource(
  id = "string:settings_resolution_recommended",
  key = "settings_resolution_recommended",
  items = setOf(
    ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 10190, 67),
    ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 8550, 67),
  )
)
}

/**
 * The item set holds at most one item per qualifier combination. The `LanguageQualifier("fr")`
 * item is chosen for French, and the empty-qualifier item is the default.
 */
@OptIn(InternalResourceApi::class)
internal val Res.string.settings_section_about: StringResource by lazy {
      StringResource(
  id = "string:settings_section_about",
  key = "settings_section_about",
  items = setOf(
    ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 10258, 42),
    ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 8618, 38),
  )
)
}

/**
 * French size 47 against default 51; the French entry ends at 10347, and the next French entry
 * starts at 10349.
 */
@OptIn(InternalResourceApi::class)
internal val Res.string.settings_section_appearance: StringResource by lazy {
      StringResource(
  id = "string:settings_section_appearance",
  key = "settings_section_appearance",
  items = setOf(
    ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 10301, 47),
    ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 8657, 51),
  )
)
}

/**
 * The French region is 101 bytes, so it ends at 10449, and `settings_section_mirroring` begins at
 * 10451 as expected.
 */
@OptIn(InternalResourceApi::class)
internal val Res.string.settings_section_dash: StringResource by lazy {
      StringResource(
  id = "string:settings_section_dash",
  key = "settings_section_dash",
  items = setOf(
    ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 10349, 101),
    ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 8709, 81),
  )
)
}

@OptIn(InternalResourceApi::class)
internal val Res.string.settings_section_mirroring: StringResource by lazy {
      StringResource(
  id = "string:settings_section_mirroring",
  key = "settings_section_mirroring",
  items = setOf(
    ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 10451, 50),
    ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 8791, 46),
  )
)
}

/**
 * In the French file, 10502 + 43 = 10545, which leads to `settings_section_updates` at 10546.
 */
@OptIn(InternalResourceApi::class)
internal val Res.string.settings_section_motorcycle: StringResource by lazy {
      StringResource(
  id = "string:settings_section_motorcycle",
  key = "settings_section_motorcycle",
  items = setOf(
    ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 10502, 43),
    ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 8838, 51),
  )
)
}

@OptIn(InternalResourceApi::class)
internal val Res.string.settings_section_updates: StringResource by lazy {
      StringResource(
  id = "string:settings_section_updates",
  key = "settings_section_updates",
  items = setOf(
    ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 10546, 52),
    ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 8890, 44),
  )
)
}

@OptIn(InternalResourceApi::class)
internal val Res.string.settings_section_wifi: StringResource by lazy {
      StringResource(
  id = "string:settings_section_wifi",
  key = "settings_section_wifi",
  items = setOf(
    ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 10599, 49),
    ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 8935, 45),
  )
)
}

/**
 * Default 8981 + 55 = 9036, which leads to `settings_source_code` at 9037.
 */
@OptIn(InternalResourceApi::class)
internal val Res.string.settings_share_logs: StringResource by lazy {
      StringResource(
  id = "string:settings_share_logs",
  key = "settings_share_logs",
  items = setOf(
    ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 10649, 75),
    ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 8981, 55),
  )
)
}

@OptIn(InternalResourceApi::class)
internal val Res.string.settings_source_code: StringResource by lazy {
      StringResource(
  id = "string:settings_source_code",
  key = "settings_source_code",
  items = setOf(
    ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 10725, 44),
    ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 9037, 44),
  )
)
}

/**
 * The lazy delegate's default synchronized mode builds the object once even if several threads
 * read it at the same time.
 */
@OptIn(InternalResourceApi::class)
internal val Res.string.settings_theme_dark: StringResource by lazy {
      StringResource(
  id = "string:settings_theme_dark",
  key = "settings_theme_dark",
  items = setOf(
    ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 10770, 35),
    ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 9082, 35),
  )
)
}

@OptIn(InternalResourceApi::class)
internal val Res.string.settings_theme_light: StringResource by lazy {
      StringResource(
  id = "string:settings_theme_light",
  key = "settings_theme_light",
  items = setOf(
    ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 10806, 36),
    ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 9118, 36),
  )
)
}

@OptIn(InternalResourceApi::class)
internal val Res.string.settings_theme_system: StringResource by lazy {
      StringResource(
  id = "string:settings_theme_system",
  key = "settings_theme_system",
  items = setOf(
    ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 10843, 41),
    ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 9155, 37),
  )
)
}

/**
 * In the default file, 9193 + 64 = 9257, which matches `settings_title` at 9258.
 */
@OptIn(InternalResourceApi::class)
internal val Res.string.settings_third_party_notices: StringResource by lazy {
      StringResource(
  id = "string:settings_third_party_notices",
  key = "settings_third_party_notices",
  items = setOf(
    ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 10885, 60),
    ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 9193, 64),
  )
)
}

@OptIn(InternalResourceApi::class)
internal val Res.string.settings_title: StringResource by lazy {
      StringResource(
  id = "string:settings_title",
  key = "settings_title",
  items = setOf(
    ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 10946, 34),
    ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 9258, 34),
  )
)
}

/**
 * Only the offset and size are recorded here; any format arguments are resolved from the stored
 * text at lookup time.
 */
@OptIn(InternalResourceApi::class)
internal val Res.string.settings_update_available: StringResource by lazy {
      StringResource(
  id = "string:settings_update_available",
  key = "settings_update_available",
  items = setOf(
    ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 10981, 81),
    ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 9293, 69),
  )
)
}

@OptIn(InternalResourceApi::class)
internal val Res.string.settings_update_get: StringResource by lazy {
      StringResource(
  id = "string:settings_update_get",
  key = "settings_update_get",
  items = setOf(
    ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 11063, 39),
    ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 9363, 31),
  )
)
}

@OptIn(InternalResourceApi::class)
internal val Res.string.settings_version: StringResource by lazy {
      StringResource(
  id = "string:settings_version",
  key = "settings_version",
  items = setOf(
    ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 11103, 40),
    ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 9395, 40),
  )
)
}

/**
 * In the French file, 11144 + 102 = 11246, which leads to `settings_wifi_connect_title` at 11247.
 */
@OptIn(InternalResourceApi::class)
internal val Res.string.settings_wifi_connect_body: StringResource by lazy {
      StringResource(
  id = "string:settings_wifi_connect_body",
  key = "settings_wifi_connect_body",
  items = setOf(
    ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 11144, 102),
    ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 9436, 98),
  )
)
}

@OptIn(InternalResourceApi::class)
internal val Res.string.settings_wifi_connect_title: StringResource by lazy {
      StringResource(
  id = "string:settings_wifi_connect_title",
  key = "settings_wifi_connect_title",
  items = setOf(
    ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 11247, 59),
    ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 9535, 59),
  )
)
}

/**
 * The largest regions in this set are 266 bytes for the default text and 362 for the French text.
 * The default entry ends at 9860, so `settings_wifi_not_scanned` starts at 9862.
 */
@OptIn(InternalResourceApi::class)
internal val Res.string.settings_wifi_hint: StringResource by lazy {
      StringResource(
  id = "string:settings_wifi_hint",
  key = "settings_wifi_hint",
  items = setOf(
    ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 11307, 362),
    ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 9595, 266),
  )
)
}

/**
 * In the French file, 11670 + 61 = 11731, and the next region at 11732 belongs to
 * `settings_wifi_scan_title`, not to `settings_wifi_scan`.
 */
@OptIn(InternalResourceApi::class)
internal val Res.string.settings_wifi_not_scanned: StringResource by lazy {
      StringResource(
  id = "string:settings_wifi_not_scanned",
  key = "settings_wifi_not_scanned",
  items = setOf(
    ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 11670, 61),
    ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 9862, 53),
  )
)
}

/**
 * The offsets place this entry after `settings_wifi_scan_title` in both files: 9916 + 52 = 9968
 * leads to 9969 here. Declaration order therefore doesn't match storage order, which is harmless
 * because lookup uses offsets only.
 */
@OptIn(InternalResourceApi::class)
internal val Res.string.settings_wifi_scan: StringResource by lazy {
      StringResource(
  id = "string:settings_wifi_scan",
  key = "settings_wifi_scan",
  items = setOf(
    ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 11805, 38),
    ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 9969, 34),
  )
)
}

/**
 * Although declared after `settings_wifi_scan`, this region comes first in storage: 9916 in the
 * default file and 11732 in the French file.
 */
@OptIn(InternalResourceApi::class)
internal val Res.string.settings_wifi_scan_title: StringResource by lazy {
      StringResource(
  id = "string:settings_wifi_scan_title",
  key = "settings_wifi_scan_title",
  items = setOf(
    ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 11732, 72),
    ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 9916, 52),
  )
)
}

/**
 * Stored after `status_broadcasting_hint`. In the default file, 10004 + 96 = 10100, which leads to
 * 10101 here, and 10101 + 43 = 10144 leads to `status_connecting` at 10145.
 */
@OptIn(InternalResourceApi::class)
internal val Res.string.status_broadcasting: StringResource by lazy {
      StringResource(
  id = "string:status_broadcasting",
  key = "status_broadcasting",
  items = setOf(
    ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 11981, 51),
    ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 10101, 43),
  )
)
}

/**
 * The French region is 136 bytes starting at 11844, ending at 11979, just before
 * `status_broadcasting` at 11981.
 */
@OptIn(InternalResourceApi::class)
internal val Res.string.status_broadcasting_hint: StringResource by lazy {
      StringResource(
  id = "string:status_broadcasting_hint",
  key = "status_broadcasting_hint",
  items = setOf(
    ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 11844, 136),
    ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 10004, 96),
  )
)
}

@OptIn(InternalResourceApi::class)
internal val Res.string.status_connecting: StringResource by lazy {
      StringResource(
  id = "string:status_connecting",
  key = "status_connecting",
  items = setOf(
    ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 12033, 69),
    ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 10145, 53),
  )
)
}

/**
 * Equal sizes of 43 bytes in both files. The default region spans 10199 to 10241, and the next one
 * starts at 10243.
 */
@OptIn(InternalResourceApi::class)
internal val Res.string.status_disconnected: StringResource by lazy {
      StringResource(
  id = "string:status_disconnected",
  key = "status_disconnected",
  items = setOf(
    ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 12103, 43),
    ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 10199, 43),
  )
)
}

/**
 * The last region listed in both files: the default ends at 10243 + 75 = 10318, and the French
 * ends at 12147 + 75 = 12222.
 */
@OptIn(InternalResourceApi::class)
internal val Res.string.status_streaming_detail: StringResource by lazy {
      StringResource(
  id = "string:status_streaming_detail",
  key = "status_streaming_detail",
  items = setOf(
    ResourceItem(setOf(LanguageQualifier("fr")), "${MD}values-fr/strings.commonMain.cvr", 12147, 75),
    ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 10243, 75),
  )
)
}

/**
 * Fills `map` with one entry per property declared above, 31 in all. Reading each `Res.string`
 * property triggers its lazy construction, so after this call every handle exists. `put` replaces
 * any value already stored under the same key, so a caller that merges several collectors into one
 * map keeps the last value written for a duplicate key.
 */
@InternalResourceApi
internal fun _collectCommonMainString1Resources(map: MutableMap<String, StringResource>) {
  // Each map key is written out by hand and must equal the `key` field of the resource it points
  // to; a mismatch would register the handle under the wrong name.
  map.put("settings_resolution_high", Res.string.settings_resolution_high)
  map.put("settings_resolution_low", Res.string.settings_resolution_low)
  map.put("settings_resolution_recommended", Res.string.settings_resolution_recommended)
  map.put("settings_section_about", Res.string.settings_section_about)
  map.put("settings_section_appearance", Res.string.settings_section_appearance)
  map.put("settings_section_dash", Res.string.settings_section_dash)
  map.put("settings_section_mirroring", Res.string.settings_section_mirroring)
  map.put("settings_section_motorcycle", Res.string.settings_section_motorcycle)
  map.put("settings_section_updates", Res.string.settings_section_updates)
  map.put("settings_section_wifi", Res.string.settings_section_wifi)
  map.put("settings_share_logs", Res.string.settings_share_logs)
  // Entries are added in declaration order, which is independent of the storage order given by the
  // offsets.
  map.put("settings_source_code", Res.string.settings_source_code)
  map.put("settings_theme_dark", Res.string.settings_theme_dark)
  map.put("settings_theme_light", Res.string.settings_theme_light)
  map.put("settings_theme_system", Res.string.settings_theme_system)
  map.put("settings_third_party_notices", Res.string.settings_third_party_notices)
  map.put("settings_title", Res.string.settings_title)
  map.put("settings_update_available", Res.string.settings_update_available)
  map.put("settings_update_get", Res.string.settings_update_get)
  map.put("settings_version", Res.string.settings_version)
  map.put("settings_wifi_connect_body", Res.string.settings_wifi_connect_body)
  map.put("settings_wifi_connect_title", Res.string.settings_wifi_connect_title)
  // This key points to the largest regions in both files; the map keeps only the handle, so the
  // text isn't read during collection.
  map.put("settings_wifi_hint", Res.string.settings_wifi_hint)
  map.put("settings_wifi_not_scanned", Res.string.settings_wifi_not_scanned)
  map.put("settings_wifi_scan", Res.string.settings_wifi_scan)
  // Registered after `settings_wifi_scan` here, even though its bytes come first in storage; the
  // map doesn't depend on that order.
  map.put("settings_wifi_scan_title", Res.string.settings_wifi_scan_title)
  map.put("status_broadcasting", Res.string.status_broadcasting)
  map.put("status_broadcasting_hint", Res.string.status_broadcasting_hint)
  map.put("status_connecting", Res.string.status_connecting)
  map.put("status_disconnected", Res.string.status_disconnected)
  // Last entry. A new string property also needs its own line in this method, or lookups by key
  // will not find it.
  map.put("status_streaming_detail", Res.string.status_streaming_detail)
}
