package app.melnolia.android.tmax

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import app.melnolia.R

// Static button labels used by the T-Max screen.
object `ComposableSingletons$TmaxScreenKt` {

    /**
     * Each label is one shared instance, so callers reuse the same lambda instead of building a
     * new one on every recomposition.
     */
    internal val `lambda$695108604`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.tmax_waze))
    }

    internal val `lambda$1714369843`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.tmax_maps))
    }

    internal val `lambda$1679075075`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.tmax_wz_open))
    }

    internal val `lambda$-1166302588`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.tmax_garmin_check))
    }

    internal val `lambda$575690525`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.tmax_garmin_stop_now))
    }

    internal val `lambda$-1078183669`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.tmax_garmin_open_info))
    }

    /**
     * stringResource resolves during composition, so every label follows the current locale.
     */
    internal val `lambda$1094278078`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.tmax_export_logs))
    }
}
