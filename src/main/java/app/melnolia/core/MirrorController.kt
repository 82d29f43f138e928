package app.melnolia.core

import kotlinx.coroutines.flow.StateFlow

/** Drives mirroring to one head unit; [state] tells the UI how far it got. */
interface MirrorController {
    val state: StateFlow<MirrorState>
    fun start(settings: MirrorSettings)
    fun stop()
}
