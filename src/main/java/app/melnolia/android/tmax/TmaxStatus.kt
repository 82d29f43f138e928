/*
 * Holds the latest status snapshot as an observable flow; set applies a transform atomically
 * through update.
 */
package app.melnolia.android.tmax

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/** StateFlow holder for the current TmaxStatusSnapshot. */
object TmaxStatus {
    val state = MutableStateFlow(TmaxStatusSnapshot())
    fun set(transform: (TmaxStatusSnapshot) -> TmaxStatusSnapshot) = state.update(transform)
}
