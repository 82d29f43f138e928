package app.melnolia.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import app.melnolia.core.DashSetup
import app.melnolia.core.DashStage
import app.melnolia.resources.Res
import app.melnolia.resources.dash_done
import app.melnolia.resources.dash_done_body
import app.melnolia.resources.dash_done_title
import app.melnolia.resources.dash_get_started
import app.melnolia.resources.dash_maybe_later
import app.melnolia.resources.dash_next
import app.melnolia.resources.dash_open_settings
import app.melnolia.resources.dash_open_settings_again
import app.melnolia.resources.dash_pair
import app.melnolia.resources.dash_pair_body
import app.melnolia.resources.dash_pair_title
import app.melnolia.resources.dash_pairing_connected
import app.melnolia.resources.dash_pairing_error
import app.melnolia.resources.dash_pairing_failed
import app.melnolia.resources.dash_pairing_progress
import app.melnolia.resources.dash_step_paircode
import app.melnolia.resources.dash_welcome_body
import app.melnolia.resources.dash_welcome_title
import app.melnolia.resources.dash_wireless_debugging_body
import app.melnolia.resources.dash_wireless_debugging_title
import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.painterResource
import org.jetbrains.compose.resources.stringResource

private typealias DashLambdas = ComposableSingletonsDashOnboarding

/**
 * Dash setup wizard: welcome → wireless debugging → pairing (code or the notification assistant)
 * → done. The pairing step follows [DashSetup.state] and moves on once it reads Connected.
 * The heroes, code label and close icon come from ComposableSingletonsDashOnboarding.
 */
@Composable
fun DashOnboarding(
    setup: DashSetup,
    onDisable: () -> Unit,
    onReady: () -> Unit,
    onBack: () -> Unit,
) {
    // 0 welcome, 1 wireless debugging, 2 pair, 3 done.
    var step by rememberSaveable { mutableStateOf(0) }
    var openedSettings by rememberSaveable { mutableStateOf(false) }
    var code by rememberSaveable { mutableStateOf("") }
    val state by setup.state.collectAsState()

    LaunchedEffect(step, state.stage) {
        if (step == 2 && state.stage == DashStage.Connected) step = 3
    }

    when (step) {
        0 -> {
            val start = stringResource(Res.string.dash_get_started)
            val later = stringResource(Res.string.dash_maybe_later)
            DashStep(
                onBack, DashLambdas.bikeHero,
                stringResource(Res.string.dash_welcome_title), stringResource(Res.string.dash_welcome_body),
            ) {
                Button(onClick = { step = 1 }, modifier = Modifier.fillMaxWidth()) { Text(start) }
                TextButton(onClick = onDisable, modifier = Modifier.fillMaxWidth()) { Text(later) }
            }
        }
        1 -> {
            val open = stringResource(
                if (openedSettings) Res.string.dash_open_settings_again else Res.string.dash_open_settings,
            )
            val next = stringResource(Res.string.dash_next)
            DashStep(
                onBack, DashLambdas.toggleScreenshot,
                stringResource(Res.string.dash_wireless_debugging_title),
                stringResource(Res.string.dash_wireless_debugging_body),
            ) {
                OutlinedButton(
                    onClick = {
                        openedSettings = true
                        setup.openWirelessDebuggingSettings()
                    },
                    modifier = Modifier.fillMaxWidth(),
                ) { Text(open) }
                Button(onClick = { step = 2 }, modifier = Modifier.fillMaxWidth()) { Text(next) }
            }
        }
        2 -> {
            // The assistant posts the notification whose inline reply takes the code as well.
            LaunchedEffect(Unit) { setup.startPairingAssistant() }
            val pair = stringResource(Res.string.dash_pair)
            val open = stringResource(Res.string.dash_open_settings_again)
            val status = when (state.stage) {
                DashStage.Pairing, DashStage.Connecting -> stringResource(Res.string.dash_pairing_progress)
                DashStage.Connected -> stringResource(Res.string.dash_pairing_connected)
                DashStage.Error -> state.message?.let { "${stringResource(Res.string.dash_pairing_error)}: $it" }
                    ?: stringResource(Res.string.dash_pairing_failed)
                else -> null
            }
            DashStep(
                onBack, DashLambdas.dialogScreenshot,
                stringResource(Res.string.dash_pair_title), stringResource(Res.string.dash_pair_body),
            ) {
                ScreenshotHero(Res.drawable.dash_step_paircode)
                OutlinedTextField(
                    value = code,
                    onValueChange = { code = it.filter(Char::isDigit) },
                    label = DashLambdas.codeLabel,
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                    modifier = Modifier.fillMaxWidth(),
                )
                Button(
                    onClick = { setup.pair(code) },
                    enabled = code.isNotEmpty() && state.stage != DashStage.Pairing,
                    modifier = Modifier.fillMaxWidth(),
                ) { Text(pair) }
                if (status != null) {
                    Text(status, color = if (state.stage == DashStage.Error) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary)
                }
                TextButton(onClick = setup::openWirelessDebuggingSettings, modifier = Modifier.fillMaxWidth()) { Text(open) }
            }
        }
        else -> {
            val done = stringResource(Res.string.dash_done)
            DashStep(
                onBack, DashLambdas.doneHero,
                stringResource(Res.string.dash_done_title), stringResource(Res.string.dash_done_body),
            ) {
                Button(onClick = onReady, modifier = Modifier.fillMaxWidth()) { Text(done) }
            }
        }
    }
}

/** One wizard page: close button, hero, title, body, then the page's [actions]. */
@Composable
private fun DashStep(
    onClose: () -> Unit,
    hero: @Composable () -> Unit,
    title: String,
    body: String,
    actions: @Composable ColumnScope.() -> Unit = DashLambdas.noActions,
) {
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        IconButton(onClick = onClose, modifier = Modifier.align(Alignment.End), content = DashLambdas.closeIcon)
        Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) { hero() }
        Text(title, style = MaterialTheme.typography.headlineSmall)
        Text(body, style = MaterialTheme.typography.bodyMedium)
        actions()
    }
}

/** Large themed icon at the top of a page. */
@Composable
fun IconHero(icon: ImageVector) {
    Icon(icon, contentDescription = null, modifier = Modifier.size(72.dp), tint = MaterialTheme.colorScheme.primary)
}

/** Screenshot of a system screen the page refers to. */
@Composable
fun ScreenshotHero(image: DrawableResource) {
    Image(
        painterResource(image),
        contentDescription = null,
        modifier = Modifier.fillMaxWidth().heightIn(max = 260.dp),
        contentScale = ContentScale.Fit,
    )
}
