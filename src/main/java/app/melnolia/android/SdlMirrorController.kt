package app.melnolia.android

import app.melnolia.android.sdl.SdlSessionState
import app.melnolia.core.MirrorController
import app.melnolia.core.MirrorSettings
import app.melnolia.core.MirrorState
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Controller that forwards start/stop to the given hooks. */
class SdlMirrorController(
    private val onStart: (MirrorSettings) -> Unit,
    private val onStop: () -> Unit,
) : MirrorController {
    // Read-only view of the shared SDL session state.
    override val state: StateFlow<MirrorState> = SdlSessionState.state.asStateFlow()
    /**
     * Both methods only call the supplied hooks; this class never writes state, so any change has
     * to come through SdlSessionState.
     */
    override fun start(settings: MirrorSettings) = onStart(settings)
    override fun stop() = onStop()
}
