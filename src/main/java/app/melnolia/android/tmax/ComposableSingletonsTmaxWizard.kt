/*
 * Keeps the T-Max setup wizard's labels and texts as composable lambdas, each created once in a
 * singleton. Each one draws a single Text from a string resource while it composes. Most of them
 * take a RowScope receiver so they can serve as button content. Four take no receiver, so they
 * match plain composable slots.
 */
package app.melnolia.android.tmax

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import app.melnolia.R

// Static labels and texts used by the T-Max setup wizard.
object ComposableSingletonsTmaxWizard {

    internal val grantLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.tmax_wz3_btn))
    }

    internal val appSettingsLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.tmax_wz3_settings))
    }

    /**
     * This lambda has no receiver, so it fits composable slots typed () -> Unit, such as a text
     * field label, rather than a button's RowScope content.
     */
    internal val ssidLabel: @Composable () -> Unit = {
        Text(stringResource(R.string.tmax_wz4_ssid))
    }

    internal val passwordLabel: @Composable () -> Unit = {
        Text(stringResource(R.string.tmax_wz4_pwd))
    }

    internal val wifiSaveLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.tmax_wz4_btn))
    }

    internal val previousLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.tmax_wz_prev))
    }

    internal val skipLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.tmax_wz1_skip))
    }

    internal val nextLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.tmax_wz_next))
    }

    internal val finishLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.tmax_wz_finish))
    }

    internal val skipBackLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.tmax_wz1_skip_back))
    }

    internal val skipAnywayLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.tmax_wz1_skip_anyway))
    }

    /**
     * Like ssidLabel, this lambda and skipText have no RowScope receiver. That means they suit
     * title or body slots that take a plain composable.
     */
    internal val skipTitle: @Composable () -> Unit = {
        Text(stringResource(R.string.tmax_wz1_skip_t))
    }

    internal val skipText: @Composable () -> Unit = {
        Text(stringResource(R.string.tmax_wz1_skip_b))
    }
}
