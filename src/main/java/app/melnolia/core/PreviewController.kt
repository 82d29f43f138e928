package app.melnolia.core

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Controller that drives the UI without real hardware: starting reports a fixed streaming state,
 * so the app can be previewed without a phone-to-cluster link.
 */
class PreviewController(initial: MirrorState = MirrorState.Idle) : MirrorController {
    private val _state = MutableStateFlow(initial)
    override val state: StateFlow<MirrorState> = _state

    override fun start(settings: MirrorSettings) {
        // Settings are ignored, so every start reports the same fixed Streaming values whatever
        // the caller asked for.
        _state.value = MirrorState.Streaming(14.6, 9)
    }

    override fun stop() {
        _state.value = MirrorState.Idle
    }
}
