package app.melnolia.core

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Reported on platforms where the mirror can't run; starting reports [reason] as an error. */
class UnsupportedController(private val reason: String) : MirrorController {
    private val _state = MutableStateFlow<MirrorState>(MirrorState.Idle)
    /**
     * Callers get a read-only view and cannot set the state.
     */
    override val state: StateFlow<MirrorState> = _state.asStateFlow()

    override fun start(settings: MirrorSettings) {
        // Every start reports the same reason. Stop returns to Idle, so a later start reports it
        // again.
        _state.value = MirrorState.Error(reason)
    }

    override fun stop() {
        _state.value = MirrorState.Idle
    }
}
