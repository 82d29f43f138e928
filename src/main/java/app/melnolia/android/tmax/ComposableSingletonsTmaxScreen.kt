/*
 * Holds one composable lambda per button label on the T-Max screen. Each lambda draws a single
 * Text and reads its string with stringResource while it composes, so the label follows the
 * current resources.
 */
package app.melnolia.android.tmax

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import app.melnolia.R

// Static button labels used by the T-Max screen.
object ComposableSingletonsTmaxScreen {

    /**
     * The RowScope receiver lets these lambdas be passed straight in as the content slot of
     * Row-based composables such as Material3 buttons. Because each one is a val in an object, it
     * is created once and then reused.
     */
    internal val wazeLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.tmax_waze))
    }

    internal val mapsLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.tmax_maps))
    }

    internal val wizardOpenLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.tmax_wz_open))
    }

    internal val garminCheckLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.tmax_garmin_check))
    }

    internal val garminStopNowLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.tmax_garmin_stop_now))
    }

    internal val garminOpenInfoLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.tmax_garmin_open_info))
    }

    internal val exportLogsLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.tmax_export_logs))
    }
}
