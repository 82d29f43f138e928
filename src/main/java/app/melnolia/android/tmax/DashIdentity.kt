/*
 * Keeps the current DashFacts in a StateFlow and mirrors every change into private
 * SharedPreferences as a JSON string, so load can bring it back at the next start. newSession and
 * update both change the flow atomically and then save. describe formats the current or given
 * facts through DashProfiles for logging. load replaces the flow wholesale with the saved value,
 * so calling it after a session has begun would overwrite newer facts.
 */
package app.melnolia.android.tmax

import android.content.Context
import app.melnolia.core.DashFacts
import app.melnolia.core.DashProfiles
import app.melnolia.core.Logger
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import org.json.JSONObject

/**
 * Process-lifetime holder for the connected dash's identity and capabilities, persisted so the
 * last known values can be shown at startup.
 *
 * Reset per transport episode: the previous dash facts are cleared, but USB hardware identity is
 * retained when the new transport is USB.
 */
object DashIdentity {
    private const val PREFS = "tmax_dash_identity"
    private const val KEY_LAST = "last"

    val facts = MutableStateFlow(DashFacts())

    /** Restore the last known facts at process start. */
    fun load(ctx: Context) {
        // If nothing has been saved, the default DashFacts stays. Unparseable JSON is ignored by
        // runCatching, and the flow is left unchanged.
        val raw = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getString(KEY_LAST, null) ?: return
        runCatching { facts.value = fromJson(JSONObject(raw)) }
    }

    /** A new transport episode begins: clear stale dash-reported facts, keep USB hardware
     *  identity if the transport is USB. */
    fun newSession(ctx: Context, transport: String) {
        // Every other field resets to its DashFacts default. Only the exact string "USB" carries
        // the three usb fields over from the previous value; any other transport clears them.
        facts.update {
            DashFacts(
                transport = transport,
                usbManufacturer = if (transport == "USB") it.usbManufacturer else null,
                usbModel = if (transport == "USB") it.usbModel else null,
                usbVersion = if (transport == "USB") it.usbVersion else null,
            )
        }
        save(ctx)
    }

    /** Merge a dash-reported change. */
    fun update(ctx: Context, block: (DashFacts) -> DashFacts) {
        // MutableStateFlow.update retries block when values race, so block may run more than once
        // and should only compute the new value.
        facts.update(block)
        save(ctx)
        Logger.d("tmax dash: ${describe()}")
    }

    /** Compact, single-line identity summary for diagnostics. */
    fun describe(f: DashFacts = facts.value): String {
        // With no argument this reads facts.value at call time.
        val profile = DashProfiles.match(f)
        return "profile=${profile.id} validated=${profile.validated} hw=${DashProfiles.hardwareLabel(f)} " +
            "fw=${f.softwareVersion} vehicle=${f.make}/${f.model}/${f.modelYear}/${f.trim} " +
            "video=${DashProfiles.resolutionLabel(f)} max=${f.maxBitrateKbps}kbps fps=${f.preferredFps} " +
            "formats=${f.videoFormats} sdl=${DashProfiles.sdlLabel(f)} " +
            "transport=${f.transport} usb=${f.usbManufacturer}/${f.usbModel}/${f.usbVersion}"
    }

    private fun save(ctx: Context) {
        // applicationContext avoids holding the caller. apply() updates the in-memory prefs at
        // once and writes to disk in the background.
        ctx.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit().putString(KEY_LAST, toJson(facts.value).toString()).apply()
    }

    /**
     * Android's JSONObject.put drops the key when the value is null, so unset fields are absent
     * from the JSON. fromJson then reads them back as null, because isNull is true for missing
     * keys.
     */
    private fun toJson(f: DashFacts) = JSONObject().apply {
        put("transport", f.transport)
        put("usbManufacturer", f.usbManufacturer); put("usbModel", f.usbModel)
        put("usbVersion", f.usbVersion); put("make", f.make); put("model", f.model)
        put("modelYear", f.modelYear); put("trim", f.trim)
        put("softwareVersion", f.softwareVersion); put("hardwareVersion", f.hardwareVersion)
        put("sdlVersion", f.sdlVersion)
        put("rpcVersion", f.rpcVersion); put("protocolVersion", f.protocolVersion)
        put("videoWidth", f.videoWidth); put("videoHeight", f.videoHeight)
        put("maxBitrateKbps", f.maxBitrateKbps); put("preferredFps", f.preferredFps)
        put("videoFormats", f.videoFormats)
    }

    /**
     * An empty string also reads back as null, so "" and an absent value are the same after a
     * round trip.
     */
    private fun JSONObject.stringOrNull(key: String): String? =
        if (isNull(key)) null else optString(key).ifEmpty { null }
    /**
     * A present value that is not numeric reads as 0 via optInt. For example "30" gives 30, but
     * "abc" gives 0.
     */
    private fun JSONObject.intOrNull(key: String): Int? =
        if (isNull(key) || !has(key)) null else optInt(key)

    /**
     * These keys must match toJson's. A new DashFacts field needs an entry in both.
     */
    private fun fromJson(o: JSONObject) = DashFacts(
        transport = o.stringOrNull("transport"),
        usbManufacturer = o.stringOrNull("usbManufacturer"),
        usbModel = o.stringOrNull("usbModel"),
        usbVersion = o.stringOrNull("usbVersion"),
        make = o.stringOrNull("make"),
        model = o.stringOrNull("model"),
        modelYear = o.stringOrNull("modelYear"),
        trim = o.stringOrNull("trim"),
        softwareVersion = o.stringOrNull("softwareVersion"),
        hardwareVersion = o.stringOrNull("hardwareVersion"),
        sdlVersion = o.stringOrNull("sdlVersion"),
        rpcVersion = o.stringOrNull("rpcVersion"),
        protocolVersion = o.stringOrNull("protocolVersion"),
        videoWidth = o.intOrNull("videoWidth"),
        videoHeight = o.intOrNull("videoHeight"),
        maxBitrateKbps = o.intOrNull("maxBitrateKbps"),
        preferredFps = o.intOrNull("preferredFps"),
        videoFormats = o.stringOrNull("videoFormats"),
    )
}
