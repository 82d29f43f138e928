/*
 * Holds composable label lambdas that each draw one Text from a string resource; those with a
 * RowScope receiver fit Material3 button content slots, the rest fit receiver-less slots such as
 * text field labels.
 */
package app.melnolia.android

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.melnolia.R

/**
 * As an object, each lambda is built once, and every use passes that same instance.
 */
object AdbBootstrapActivitySingletons {
    internal val startPairingLabel: @Composable RowScope.() -> Unit =
        { Text(stringResource(R.string.adbb_btn0)) }

    internal val pairDiscoveredLabel: @Composable RowScope.() -> Unit =
        { Text(stringResource(R.string.adbb_pair_disc)) }

    /**
     * With no receiver, this cannot fill a slot that requires RowScope content.
     */
    internal val hostLabel: @Composable () -> Unit =
        { Text(stringResource(R.string.adbb_host)) }

    internal val pairingPortLabel: @Composable () -> Unit =
        { Text(stringResource(R.string.adbb_port)) }

    internal val codeLabel: @Composable () -> Unit =
        { Text(stringResource(R.string.adbb_code)) }

    internal val pairLabel: @Composable RowScope.() -> Unit =
        { Text(stringResource(R.string.adbb_btn1)) }

    internal val connectLabel: @Composable RowScope.() -> Unit =
        { Text(stringResource(R.string.adbb_btn2)) }

    internal val shellCheckLabel: @Composable RowScope.() -> Unit =
        { Text(stringResource(R.string.adbb_btn3)) }

    internal val packageLabel: @Composable () -> Unit =
        { Text(stringResource(R.string.adbb_pkg)) }

    internal val spawnLabel: @Composable RowScope.() -> Unit =
        { Text(stringResource(R.string.adbb_btn4)) }

    /**
     * stringResource resolves during composition, so the text follows the current configuration.
     */
    internal val readFramesLabel: @Composable RowScope.() -> Unit =
        { Text(stringResource(R.string.adbb_btn5)) }
}
