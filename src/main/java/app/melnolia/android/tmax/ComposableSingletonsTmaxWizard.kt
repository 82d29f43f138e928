package app.melnolia.android.tmax

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import app.melnolia.R

// Static labels and texts used by the T-Max setup wizard.
object `ComposableSingletons$TmaxWizardKt` {

    /**
     * The RowScope receiver matches the content slot of Material3 buttons, so these labels can be
     * passed directly as button content.
     */
    internal val `lambda$569017144`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.tmax_wz3_btn))
    }

    internal val `lambda$-947992202`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.tmax_wz3_settings))
    }

    /**
     * These have no RowScope receiver, unlike the button labels, so they fit slots that take a
     * plain composable.
     */
    internal val `lambda$1773607119`: @Composable () -> Unit = {
        Text(stringResource(R.string.tmax_wz4_ssid))
    }

    internal val `lambda$-3889992`: @Composable () -> Unit = {
        Text(stringResource(R.string.tmax_wz4_pwd))
    }

    internal val `lambda$-1295199687`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.tmax_wz4_btn))
    }

    internal val `lambda$618691937`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.tmax_wz_prev))
    }

    internal val `lambda$1022980597`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.tmax_wz1_skip))
    }

    internal val `lambda$-1627963730`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.tmax_wz_next))
    }

    internal val `lambda$1302286222`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.tmax_wz_finish))
    }

    internal val `lambda$2025679834`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.tmax_wz1_skip_back))
    }

    internal val `lambda$-1858180951`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.tmax_wz1_skip_anyway))
    }

    /**
     * Also receiver-free, so they cannot be used where RowScope content is required.
     */
    internal val `lambda$-921737490`: @Composable () -> Unit = {
        Text(stringResource(R.string.tmax_wz1_skip_t))
    }

    internal val `lambda$-1479721553`: @Composable () -> Unit = {
        Text(stringResource(R.string.tmax_wz1_skip_b))
    }
}
