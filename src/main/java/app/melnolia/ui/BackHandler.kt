package app.melnolia.ui

import androidx.compose.runtime.Composable

/** System back for the shared UI; hands on to the activity's back dispatcher. */
@Composable
fun BackHandler(enabled: Boolean = true, onBack: () -> Unit) {
    androidx.activity.compose.BackHandler(enabled, onBack)
}
