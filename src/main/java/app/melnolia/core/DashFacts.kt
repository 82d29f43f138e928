package app.melnolia.core

/** Version-and-handshake facts read from the connected vehicle. */
data class DashFacts(
    val transport: String? = null,
    val usbManufacturer: String? = null,
    val usbModel: String? = null,
    val usbVersion: String? = null,
    val make: String? = null,
    val model: String? = null,
    val modelYear: String? = null,
    val trim: String? = null,
    val softwareVersion: String? = null,
    val hardwareVersion: String? = null,
    val sdlVersion: String? = null,
    val rpcVersion: String? = null,
    val protocolVersion: String? = null,
    val videoWidth: Int? = null,
    val videoHeight: Int? = null,
    val maxBitrateKbps: Int? = null,
    val preferredFps: Int? = null,
    val videoFormats: String? = null,
)
