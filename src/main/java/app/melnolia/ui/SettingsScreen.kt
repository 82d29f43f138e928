/*
 * Draws the whole settings page as one scrolling column built only from parameters. Every value is
 * shown as passed in, and every change is reported through a callback, so the only thing held here
 * is which picker dialog is open. Choice rows set that picker, and the when block after the column
 * turns it into a ChoiceDialog, which clears it again on pick or dismiss. The value-to-label pair
 * lists are built once at the top so that each row and its dialog show the same labels. Section,
 * Hint, LinkRow, ChoiceRow and Stepper are small private layout helpers for this screen.
 */
package app.melnolia.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.unit.dp
import app.melnolia.core.AppInfo
import app.melnolia.core.DashApp
import app.melnolia.core.DashDpi
import app.melnolia.core.DashMarginColor
import app.melnolia.core.DashMargins
import app.melnolia.core.DashResolution
import app.melnolia.core.ThemeMode
import app.melnolia.core.UpdateInfo
import app.melnolia.resources.Res
import app.melnolia.resources.common_change
import app.melnolia.resources.common_not_selected
import app.melnolia.resources.margin_color_black
import app.melnolia.resources.margin_color_white
import app.melnolia.resources.margin_color_yamaha_blue
import app.melnolia.resources.settings_app_to_display
import app.melnolia.resources.settings_app_unavailable
import app.melnolia.resources.settings_bike_switch_hint
import app.melnolia.resources.settings_dash_body
import app.melnolia.resources.settings_dash_bottom_margin
import app.melnolia.resources.settings_dash_hint
import app.melnolia.resources.settings_dash_left_margin
import app.melnolia.resources.settings_dash_off
import app.melnolia.resources.settings_dash_on
import app.melnolia.resources.settings_dash_rerun_setup
import app.melnolia.resources.settings_image_quality
import app.melnolia.resources.settings_map_layout_fits
import app.melnolia.resources.settings_map_layout_size
import app.melnolia.resources.settings_margin_color
import app.melnolia.resources.settings_margin_decrease
import app.melnolia.resources.settings_margin_increase
import app.melnolia.resources.settings_max_frame_rate
import app.melnolia.resources.settings_mirroring_hint
import app.melnolia.resources.settings_no_apps
import app.melnolia.resources.settings_report_issue
import app.melnolia.resources.settings_resolution_high
import app.melnolia.resources.settings_resolution_low
import app.melnolia.resources.settings_resolution_recommended
import app.melnolia.resources.settings_section_about
import app.melnolia.resources.settings_section_appearance
import app.melnolia.resources.settings_section_dash
import app.melnolia.resources.settings_section_mirroring
import app.melnolia.resources.settings_section_motorcycle
import app.melnolia.resources.settings_section_updates
import app.melnolia.resources.settings_section_wifi
import app.melnolia.resources.settings_share_logs
import app.melnolia.resources.settings_source_code
import app.melnolia.resources.settings_theme_dark
import app.melnolia.resources.settings_theme_light
import app.melnolia.resources.settings_theme_system
import app.melnolia.resources.settings_title
import app.melnolia.resources.settings_update_available
import app.melnolia.resources.settings_version
import app.melnolia.resources.settings_wifi_connect_body
import app.melnolia.resources.settings_wifi_connect_title
import app.melnolia.resources.settings_wifi_hint
import app.melnolia.resources.settings_wifi_not_scanned
import app.melnolia.resources.settings_wifi_scan
import app.melnolia.resources.settings_wifi_scan_title
import kotlin.math.roundToInt
import org.jetbrains.compose.resources.stringResource

/**
 * Alias through which the fixed labels, icons and dialog titles below are referenced.
 */
private typealias SettingsLambdas = ComposableSingletonsSettingsScreen

/** Margin step of the −/+ buttons, in dash pixels. */
private const val MARGIN_STEP = 2

/**
 * Which ChoiceDialog is open; a null picker state below means none is.
 */
private enum class Picker { Layout, MarginColor, App }

/**
 * Settings: mirroring, appearance, dash (when [dashAvailable]), Wi-Fi (when [showWifiToggle]),
 * motorcycle, updates (when [updateInfo] is set) and about, between the [optionsTop] and
 * [optionsBottom] slots. Values are shown as given; the callbacks store them. Fixed labels and
 * icons come from ComposableSingletonsSettingsScreen.
 */
@Composable
fun SettingsScreen(
    bitrateMbps: Int,
    onBitrateChange: (Int) -> Unit,
    fps: Int,
    onFpsChange: (Int) -> Unit,
    themeMode: ThemeMode,
    onThemeChange: (ThemeMode) -> Unit,
    dashAvailable: Boolean,
    dashEnabled: Boolean,
    dashResolution: DashResolution,
    onDashResolutionChange: (DashResolution) -> Unit,
    dashDpi: Int,
    onDashDpiChange: (Int) -> Unit,
    dashMargins: DashMargins,
    onDashMarginsChange: (DashMargins) -> Unit,
    dashMarginColor: DashMarginColor,
    onDashMarginColorChange: (DashMarginColor) -> Unit,
    dashApps: List<DashApp>,
    selectedDashApp: String?,
    onSelectDashApp: (String) -> Unit,
    onOpenDashOnboarding: () -> Unit,
    onDisableDash: () -> Unit,
    currentBikeName: String,
    onChangeBike: () -> Unit,
    updateInfo: UpdateInfo?,
    onShareLogs: (() -> Unit)?,
    showWifiToggle: Boolean,
    wifiEnabled: Boolean,
    wifiStatus: String?,
    onWifiToggle: (Boolean) -> Unit,
    onWifiScan: () -> Unit,
    onBack: () -> Unit,
    optionsTop: (@Composable () -> Unit)?,
    optionsBottom: (@Composable () -> Unit)?,
) {
    // Opens the update, source code and issue links.
    val uriHandler = LocalUriHandler.current
    // Uses plain remember rather than rememberSaveable, so an open dialog is dropped when the
    // screen is recreated, for example on rotation.
    var picker by remember { mutableStateOf<Picker?>(null) }
    val title = stringResource(Res.string.settings_title)
    // Theme pairs follow enum order, and the when is exhaustive, so a new ThemeMode entry fails to
    // compile until it gets a label.
    val themes = ThemeMode.entries.map {
        it to stringResource(
            when (it) {
                ThemeMode.SYSTEM -> Res.string.settings_theme_system
                ThemeMode.LIGHT -> Res.string.settings_theme_light
                ThemeMode.DARK -> Res.string.settings_theme_dark
            },
        )
    }
    // Shared by the layout row and its dialog; the list covers every DashResolution entry, so the
    // first lookup below always finds the current value.
    val resolutions = DashResolution.entries.map {
        it to stringResource(
            when (it) {
                DashResolution.LOW -> Res.string.settings_resolution_low
                DashResolution.RECOMMENDED -> Res.string.settings_resolution_recommended
                DashResolution.HIGH -> Res.string.settings_resolution_high
            },
        )
    }
    // Built the same way for margin colors, so the row and the dialog show the same label for
    // dashMarginColor.
    val colors = DashMarginColor.entries.map {
        it to stringResource(
            when (it) {
                DashMarginColor.Black -> Res.string.margin_color_black
                DashMarginColor.White -> Res.string.margin_color_white
                DashMarginColor.YamahaBlue -> Res.string.margin_color_yamaha_blue
            },
        )
    }
    // App choices are keyed by package name, which is the value passed to onSelectDashApp and
    // compared with selectedDashApp.
    val apps = dashApps.map { it.packageName to it.label }
    // There are three outcomes: no selection gives the not-selected text, a package found in
    // dashApps gives its label, and a package missing from the list gives the unavailable text.
    val appLabel = when (selectedDashApp) {
        null -> stringResource(Res.string.common_not_selected)
        else -> apps.firstOrNull { it.first == selectedDashApp }?.second
            ?: stringResource(Res.string.settings_app_unavailable)
    }
    val rerun = stringResource(Res.string.settings_dash_rerun_setup)
    val change = stringResource(Res.string.common_change)
    val scan = stringResource(Res.string.settings_wifi_scan)
    val marginDec = stringResource(Res.string.settings_margin_decrease)
    val marginInc = stringResource(Res.string.settings_margin_increase)
    // Built once and shared by both margin steppers; the content descriptions give the −/+ buttons
    // their accessible names.
    val marginDecIcon: @Composable () -> Unit = { Icon(Icons.Filled.Remove, contentDescription = marginDec) }
    val marginIncIcon: @Composable () -> Unit = { Icon(Icons.Filled.Add, contentDescription = marginInc) }

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 20.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack, content = SettingsLambdas.backIcon)
            Text(title, style = MaterialTheme.typography.titleLarge)
        }
        // Content supplied by the caller, shown above the first section; null shows nothing.
        optionsTop?.invoke()

        Section(stringResource(Res.string.settings_section_mirroring))
        // The label shows the value passed in, not the slider's own position, so it changes only
        // after the caller feeds the new value back.
        Text("${stringResource(Res.string.settings_image_quality)} · $bitrateMbps Mbps")
        // A 10..60 range with 9 steps gives 11 stops 5 Mbps apart (10, 15, …, 60); roundToInt
        // turns the snapped float into the Int sent to onBitrateChange, so 25.0 becomes 25.
        Slider(
            value = bitrateMbps.toFloat(),
            onValueChange = { onBitrateChange(it.roundToInt()) },
            valueRange = 10f..60f,
            steps = 9,
        )
        Text("${stringResource(Res.string.settings_max_frame_rate)} · $fps fps")
        // A 5..30 range with 4 steps gives 6 stops 5 fps apart: 5, 10, 15, 20, 25 and 30.
        Slider(value = fps.toFloat(), onValueChange = { onFpsChange(it.roundToInt()) }, valueRange = 5f..30f, steps = 4)
        Hint(stringResource(Res.string.settings_mirroring_hint))

        Section(stringResource(Res.string.settings_section_appearance))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // One chip per ThemeMode, and the chip equal to themeMode shows as selected. Tapping
            // any chip, even the selected one, calls onThemeChange.
            themes.forEach { (mode, label) ->
                FilterChip(selected = mode == themeMode, onClick = { onThemeChange(mode) }, label = { Text(label) })
            }
        }

        // The whole dash block is hidden when dashAvailable is false, including the rows that open
        // the layout, color and app pickers.
        if (dashAvailable) {
            Section(stringResource(Res.string.settings_section_dash))
            Text(stringResource(Res.string.settings_dash_body))
            Text(
                stringResource(if (dashEnabled) Res.string.settings_dash_on else Res.string.settings_dash_off),
                color = MaterialTheme.colorScheme.primary,
            )
            // When the dash is enabled, this offers rerunning setup or disabling it; otherwise
            // there is a single set-up button. Both setup buttons call onOpenDashOnboarding.
            if (dashEnabled) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    TextButton(onClick = onOpenDashOnboarding) { Text(rerun) }
                    OutlinedButton(onClick = onDisableDash, content = SettingsLambdas.dashDisableLabel)
                }
            } else {
                Button(onClick = onOpenDashOnboarding, content = SettingsLambdas.dashSetUpLabel)
            }
            Hint(stringResource(Res.string.settings_dash_hint))
            // Shows the label of the current resolution; a tap opens the Layout dialog.
            ChoiceRow(
                stringResource(Res.string.settings_map_layout_size),
                resolutions.first { it.first == dashResolution }.second,
            ) { picker = Picker.Layout }
            Hint(stringResource(Res.string.settings_map_layout_fits))
            // Each tap sends the current DPI plus or minus DashDpi.STEP; this screen applies no
            // range of its own.
            Stepper(
                "DPI", "$dashDpi",
                onDec = { onDashDpiChange(dashDpi - DashDpi.STEP) }, decIcon = SettingsLambdas.dpiDecreaseIcon,
                onInc = { onDashDpiChange(dashDpi + DashDpi.STEP) }, incIcon = SettingsLambdas.dpiIncreaseIcon,
            )
            // Each tap replaces only the changed side through copy. For example, left 10 and
            // bottom 4 with a tap on − sends left 8 and bottom 4.
            Stepper(
                stringResource(Res.string.settings_dash_left_margin), "${dashMargins.left}",
                onDec = { onDashMarginsChange(dashMargins.copy(left = dashMargins.left - MARGIN_STEP)) }, decIcon = marginDecIcon,
                onInc = { onDashMarginsChange(dashMargins.copy(left = dashMargins.left + MARGIN_STEP)) }, incIcon = marginIncIcon,
            )
            Stepper(
                stringResource(Res.string.settings_dash_bottom_margin), "${dashMargins.bottom}",
                onDec = { onDashMarginsChange(dashMargins.copy(bottom = dashMargins.bottom - MARGIN_STEP)) }, decIcon = marginDecIcon,
                onInc = { onDashMarginsChange(dashMargins.copy(bottom = dashMargins.bottom + MARGIN_STEP)) }, incIcon = marginIncIcon,
            )
            ChoiceRow(
                stringResource(Res.string.settings_margin_color),
                colors.first { it.first == dashMarginColor }.second,
            ) { picker = Picker.MarginColor }
            // The value text comes from appLabel, so a saved app missing from dashApps still gets
            // a row that opens the dialog.
            ChoiceRow(stringResource(Res.string.settings_app_to_display), appLabel) { picker = Picker.App }
        }

        if (showWifiToggle) {
            Section(stringResource(Res.string.settings_section_wifi))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // weight(1f) gives the texts the remaining width, so the switch sits at the end of
                // the row.
                Column(Modifier.weight(1f)) {
                    Text(stringResource(Res.string.settings_wifi_connect_title))
                    Hint(stringResource(Res.string.settings_wifi_connect_body))
                }
                Switch(checked = wifiEnabled, onCheckedChange = onWifiToggle)
            }
            Hint(stringResource(Res.string.settings_wifi_hint))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(stringResource(Res.string.settings_wifi_scan_title))
                    // A null or whitespace-only status falls back to the not-scanned text.
                    Hint(wifiStatus?.takeIf { it.isNotBlank() } ?: stringResource(Res.string.settings_wifi_not_scanned))
                }
                OutlinedButton(onClick = onWifiScan) { Text(scan) }
            }
        }

        // The bike row always shows; Change only calls onChangeBike.
        Section(stringResource(Res.string.settings_section_motorcycle))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(currentBikeName)
                Hint(stringResource(Res.string.settings_bike_switch_hint))
            }
            TextButton(onClick = onChangeBike) { Text(change) }
        }

        // updateInfo is a parameter, so this null check smart-casts it for the version text and
        // the link below.
        if (updateInfo != null) {
            Section(stringResource(Res.string.settings_section_updates))
            Text(stringResource(Res.string.settings_update_available, updateInfo.version))
            Button(onClick = { uriHandler.openUri(updateInfo.url) }, content = SettingsLambdas.updateGetLabel)
        }

        Section(stringResource(Res.string.settings_section_about))
        Text(stringResource(Res.string.settings_version, AppInfo.VERSION))
        LinkRow(stringResource(Res.string.settings_source_code)) { uriHandler.openUri(REPO_URL) }
        // The share-logs row appears only when a handler is given, and that handler is the click
        // action itself.
        if (onShareLogs != null) LinkRow(stringResource(Res.string.settings_share_logs), onShareLogs)
        // The issue link is the repository address with /issues appended.
        LinkRow(stringResource(Res.string.settings_report_issue)) { uriHandler.openUri("$REPO_URL/issues") }
        // Content supplied by the caller, placed at the very bottom, after the about links.
        optionsBottom?.invoke()
    }

    // Shows at most one dialog, matching picker. Each case resets picker to null on dismiss, which
    // removes the dialog on the next recomposition.
    when (picker) {
        // The empty text is null because the enum list always has entries.
        Picker.Layout -> ChoiceDialog(
            SettingsLambdas.mapLayoutSizeTitle, SettingsLambdas.mapLayoutSizeCancel, resolutions, dashResolution, null,
            onPick = onDashResolutionChange, onDismiss = { picker = null },
        )
        Picker.MarginColor -> ChoiceDialog(
            SettingsLambdas.marginColorTitle, SettingsLambdas.marginColorCancel, colors, dashMarginColor, null,
            onPick = onDashMarginColorChange, onDismiss = { picker = null },
        )
        // Only the app dialog gets an empty text, since dashApps may be an empty list; a
        // selectedDashApp that is not in the list leaves every radio unmarked.
        Picker.App -> ChoiceDialog(
            SettingsLambdas.appToDisplayTitle, SettingsLambdas.appToDisplayCancel, apps, selectedDashApp,
            stringResource(Res.string.settings_no_apps),
            onPick = onSelectDashApp, onDismiss = { picker = null },
        )
        null -> {}
    }
}

/**
 * The top padding adds to the column's 8 dp spacing to set each group apart from the one before.
 */
@Composable
private fun Section(title: String) {
    Text(
        title,
        modifier = Modifier.padding(top = 16.dp),
        style = MaterialTheme.typography.titleSmall,
        color = MaterialTheme.colorScheme.primary,
    )
}

/**
 * Secondary text in a small, muted style, used under settings.
 */
@Composable
private fun Hint(text: String) {
    Text(text, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
}

/**
 * A text button with the given label; the caller decides what the click opens.
 */
@Composable
private fun LinkRow(label: String, onClick: () -> Unit) {
    TextButton(onClick = onClick) { Text(label) }
}

/** Label and current value; a tap opens the value's picker. */
@Composable
private fun ChoiceRow(label: String, value: String, onClick: () -> Unit) {
    // The whole row is clickable, with the label at the start and the value at the end. The
    // padding sits inside the clickable area, so it enlarges the touch target.
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 8.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        Text(label)
        Text(value, color = MaterialTheme.colorScheme.primary)
    }
}

/** Label, then −, value, +. */
@Composable
private fun Stepper(
    label: String,
    value: String,
    onDec: () -> Unit,
    decIcon: @Composable () -> Unit,
    onInc: () -> Unit,
    incIcon: @Composable () -> Unit,
) {
    // The label takes the free width through weight, pushing −, the value and + to the end. Icons
    // and actions are passed in, so the same row serves both DPI and margins.
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f))
        IconButton(onClick = onDec, content = decIcon)
        Text(value)
        IconButton(onClick = onInc, content = incIcon)
    }
}

/** Single choice among [options] (value to label); [empty] is shown when there are none. */
@Composable
private fun <T> ChoiceDialog(
    title: @Composable () -> Unit,
    cancel: @Composable RowScope.() -> Unit,
    options: List<Pair<T, String>>,
    selected: T?,
    empty: String?,
    onPick: (T) -> Unit,
    onDismiss: () -> Unit,
) {
    // Dismissing by back or an outside tap only closes the dialog and never calls onPick. The
    // cancel content sits in the confirm slot, so there is no confirm step and a pick takes effect
    // at once.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = title,
        text = {
            Column {
                if (options.isEmpty() && empty != null) Text(empty)
                options.forEach { (value, label) ->
                    Row(
                        Modifier.fillMaxWidth().clickable {
                            // Reports the value first and only then closes, so onPick runs before
                            // picker is reset.
                            onPick(value)
                            onDismiss()
                        }.padding(vertical = 4.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // With onClick null, the whole row handles the click, so tapping the radio
                        // or the label does the same; the radio is marked when value equals
                        // selected.
                        RadioButton(selected = value == selected, onClick = null)
                        Text(label)
                    }
                }
            }
        },
        confirmButton = { TextButton(onClick = onDismiss, content = cancel) },
    )
}
