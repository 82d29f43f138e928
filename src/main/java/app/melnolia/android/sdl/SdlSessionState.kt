/*
 * Holds one process-wide MirrorState flow, starting at Idle, for any component to read or set.
 */
package app.melnolia.android.sdl

import app.melnolia.core.MirrorState
import kotlinx.coroutines.flow.MutableStateFlow

/** Process-wide state of the SDL mirror session. */
object SdlSessionState {
    val state = MutableStateFlow<MirrorState>(MirrorState.Idle)
}
