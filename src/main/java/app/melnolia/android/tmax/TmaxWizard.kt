/*
 * Walks the rider through four setup steps kept in a remembered step counter, and shows only the
 * current step's controls above a Previous/Skip and Next/Finish row. Step 2 reuses the panel's
 * runGarminCheck and stopGarminAndRefresh with its own remembered state. Step 3 calls
 * openGrantScreen, and step 4 passes the typed network to saveBikeWifi. Finish and a confirmed
 * skip both call onClose, which TmaxScreen uses to swap the wizard back out for the panel.
 */
package app.melnolia.android.tmax

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.net.wifi.WifiNetworkSuggestion
import android.os.Build
import android.provider.Settings
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import app.melnolia.R
import app.melnolia.core.Logger
import kotlinx.coroutines.launch

private typealias WizardLambdas = ComposableSingletonsTmaxWizard

/**
 * The last step number: the counter runs from 1 to STEPS, with Next shown below it and Finish at
 * it.
 */
private const val STEPS = 4

/** Opens the grant screen of the first [EcoScreen] permission still missing: overlay, then write-settings. */
private fun openGrantScreen(ctx: Context) {
    // Overlay is tested first, so with both permissions missing one tap opens only the overlay
    // screen and a later tap the write-settings one. With both granted, the when returns and
    // nothing opens.
    val action = when {
        !EcoScreen.canDrawOverlay(ctx) -> Settings.ACTION_MANAGE_OVERLAY_PERMISSION
        !EcoScreen.canWriteSettings(ctx) -> Settings.ACTION_MANAGE_WRITE_SETTINGS
        else -> return
    }
    runCatching {
        // FLAG_ACTIVITY_NEW_TASK lets this start from any Context, not only an Activity, and the
        // package: URI aims the settings screen at this app. A missing settings activity is logged
        // instead of thrown.
        ctx.startActivity(Intent(action, Uri.parse("package:${ctx.packageName}")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }.onFailure { Logger.e("tmax wizard: cannot open $action", it) }
}

/**
 * Hands the bike's network to the system so that the phone joins it: the SDL session's Wi-Fi link
 * reaches the dash at the profile's host on whatever Wi-Fi the phone is on.
 */
@Suppress("DEPRECATION")
private fun saveBikeWifi(ctx: Context, ssid: String, password: String) {
    // Without a Wi-Fi service the function returns silently: nothing is saved and nothing is
    // logged.
    val wifi = ctx.getSystemService(WifiManager::class.java) ?: return
    runCatching {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Android 10 (Q) the network goes in as a suggestion. The returned status code is
            // only logged, never checked.
            val status = wifi.addNetworkSuggestions(listOf(WifiNetworkSuggestion.Builder().setSsid(ssid).setWpa2Passphrase(password).build()))
            Logger.d("tmax wizard: bike Wi-Fi $ssid suggested, status=$status")
        } else {
            // The legacy configuration expects SSID and key wrapped in double quotes. addNetwork
            // returns -1 when it fails, and that id then goes to enableNetwork, whose true asks to
            // connect at once.
            val id = wifi.addNetwork(WifiConfiguration().apply { SSID = "\"$ssid\""; preSharedKey = "\"$password\"" })
            Logger.d("tmax wizard: bike Wi-Fi $ssid added, id=$id enabled=${wifi.enableNetwork(id, true)}")
        }
    }.onFailure { Logger.e("tmax wizard: cannot save bike Wi-Fi $ssid", it) }
}

/**
 * TMAX setup, one step at a time: step 1 tells what follows, step 2 runs the panel's Garmin check
 * and offers its stop, step 3 grants what [EcoScreen] needs (overlay, write-settings)
 * or opens the app's settings, step 4 saves the bike's Wi-Fi on the phone. Step 1 can skip the
 * whole setup after a confirmation; finish or skip calls [onClose].
 */
@Composable
fun TmaxWizard(onClose: () -> Unit, modifier: Modifier = Modifier) {
    val ctx = LocalContext.current
    // Held only in composition, so closing the wizard and opening it again restarts at step 1.
    var step by remember { mutableIntStateOf(1) }
    var confirmSkip by remember { mutableStateOf(false) }
    Column(modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("$step / $STEPS", style = MaterialTheme.typography.titleMedium)
        if (step == 1) Text(stringResource(R.string.tmax_wz1_text))
        if (step == 2) {
            // These values are remembered inside the step-2 branch, so moving to another step
            // drops the report and message. Coming back re-enters the LaunchedEffect and runs the
            // check again.
            val scope = rememberCoroutineScope()
            val checking = remember { mutableStateOf(false) }
            val report = remember { mutableStateOf<GarminGuard.Report?>(null) }
            val garminMsg = remember { mutableStateOf("") }
            // The panel's check runs as the step opens; its stop runs it again.
            LaunchedEffect(Unit) { runGarminCheck(scope, checking, ctx, report) }
            Text(stringResource(R.string.tmax_wz2_text))
            OutlinedButton(
                onClick = { scope.launch { stopGarminAndRefresh(ctx, garminMsg, scope, checking, report, ::runGarminCheck) } },
                content = ComposableSingletonsTmaxScreen.garminStopNowLabel,
            )
            GarminReport(report.value, garminMsg.value)
        }
        if (step == 3) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(onClick = { openGrantScreen(ctx) }, content = WizardLambdas.grantLabel)
                OutlinedButton(onClick = { GarminGuard.openAppInfo(ctx, ctx.packageName) }, content = WizardLambdas.appSettingsLabel)
            }
        }
        if (step == 4) {
            // Like step 2's state, the typed SSID and password are lost whenever the user leaves
            // step 4.
            var ssid by remember { mutableStateOf("") }
            var password by remember { mutableStateOf("") }
            OutlinedTextField(ssid, { ssid = it }, label = WizardLambdas.ssidLabel, singleLine = true)
            OutlinedTextField(
                password, { password = it }, label = WizardLambdas.passwordLabel, singleLine = true,
                visualTransformation = PasswordVisualTransformation(),
            )
            // The SSID is trimmed, and the button stays disabled while the SSID is blank. The
            // password is passed exactly as typed.
            Button(onClick = { saveBikeWifi(ctx, ssid.trim(), password) }, enabled = ssid.isNotBlank(), content = WizardLambdas.wifiSaveLabel)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // On step 1 the left button becomes Skip, which only raises the confirmation. On the
            // last step the right button calls onClose instead of advancing, so step stays within
            // 1..STEPS.
            if (step > 1) OutlinedButton(onClick = { step-- }, content = WizardLambdas.previousLabel)
            else OutlinedButton(onClick = { confirmSkip = true }, content = WizardLambdas.skipLabel)
            if (step < STEPS) Button(onClick = { step++ }, content = WizardLambdas.nextLabel)
            else Button(onClick = onClose, content = WizardLambdas.finishLabel)
        }
    }
    if (confirmSkip) {
        // confirmButton keeps the user in the wizard and tapping outside does the same. Only
        // dismissButton clears the flag and calls onClose.
        AlertDialog(
            onDismissRequest = { confirmSkip = false },
            confirmButton = { TextButton(onClick = { confirmSkip = false }, content = WizardLambdas.skipBackLabel) },
            dismissButton = { TextButton(onClick = { confirmSkip = false; onClose() }, content = WizardLambdas.skipAnywayLabel) },
            title = WizardLambdas.skipTitle,
            text = WizardLambdas.skipText,
        )
    }
}
