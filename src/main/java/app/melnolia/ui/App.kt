/*
 * Builds the app's root screen. Until a head unit profile is chosen, it shows onboarding. After
 * that, it creates a MirrorController for the profile and switches between dash onboarding,
 * settings and home, with modal dialogs drawn on top. Theme, the selected bike, the dash-enabled
 * flag and the dash-card options are read from SettingsStore when first remembered and written
 * back on each change. Bitrate, fps and the dialog flags live only in saveable UI state. Mirror
 * starts pass through a one-time experimental confirmation, and dash starts are checked against
 * the app catalog before onStartDash runs. Host flows (cast mode, Wi-Fi link, open-settings
 * request) are collected as state and shape the status shown on the home screen.
 */
package app.melnolia.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.LocalUriHandler
import app.melnolia.core.AppInfo
import app.melnolia.core.CastMode
import app.melnolia.core.DashAppCatalog
import app.melnolia.core.DashDpi
import app.melnolia.core.DashMarginColor
import app.melnolia.core.DashMargins
import app.melnolia.core.DashResolution
import app.melnolia.core.DashSetup
import app.melnolia.core.MirrorController
import app.melnolia.core.MirrorSettings
import app.melnolia.core.MirrorState
import app.melnolia.core.SettingsStore
import app.melnolia.core.ThemeMode
import app.melnolia.core.UpdateChecker
import app.melnolia.core.UpdateInfo
import app.melnolia.core.WifiLink
import app.melnolia.core.headunit.HeadUnitProfile
import app.melnolia.core.headunit.HeadUnitRegistry
import app.melnolia.resources.Res
import app.melnolia.resources.error_dash_app_unavailable
import app.melnolia.resources.error_dash_select_app
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.stringResource

const val REPO_URL = "https://github.com/example-dev/melnolia"

/**
 * Shared UI, platform-agnostic. Mirroring is driven by the [MirrorController]
 * that [controllerFor] creates for the selected head unit.
 *
 * [castMode] reports which cast transport is running; while one is active, a
 * dash app error does not replace the mirror status on the home screen.
 * [onShareLogs] is handed to the settings screen when non-null.
 *
 * [wifiLink], when non-null, exposes the USB/Wi-Fi toggle and scan button in
 * settings for USB head units.
 *
 * [openSettingsRequest] lets the host open the settings screen; the request is
 * reset once handled.
 *
 * [settingsTop]/[settingsBottom] are optional content slots for the settings
 * screen, null by default.
 *
 * [homePromo] is an optional section rendered on the home screen; null by
 * default.
 */
@Composable
fun App(
    controllerFor: (HeadUnitProfile) -> MirrorController,
    updateChecker: UpdateChecker? = null,
    settingsStore: SettingsStore? = null,
    dashSetup: DashSetup? = null,
    dashAppCatalog: DashAppCatalog? = null,
    onStartDash: ((MirrorSettings) -> Unit)? = null,
    onStopDash: (() -> Unit)? = null,
    castMode: StateFlow<CastMode> = MutableStateFlow(CastMode.NONE),
    onShareLogs: (() -> Unit)? = null,
    wifiLink: WifiLink? = null,
    settingsTop: (@Composable () -> Unit)? = null,
    settingsBottom: (@Composable () -> Unit)? = null,
    homePromo: (@Composable () -> Unit)? = null,
    openSettingsRequest: MutableStateFlow<Boolean>? = null,
) {
    // Theme state is held outside MelnoliaTheme so that onboarding is themed too. It falls back to
    // SYSTEM when no store is given and is read once, at first composition.
    var themeMode by remember {
        mutableStateOf(settingsStore?.themeMode() ?: ThemeMode.SYSTEM)
    }
    MelnoliaTheme(themeMode) {
    // A null id means no head unit is chosen, which routes to onboarding. Change bike in settings
    // sets it back to null on purpose.
    var selectedBikeId by remember { mutableStateOf(settingsStore?.selectedBikeId()) }
    var showBikePicker by remember { mutableStateOf(false) }
    // If the lookup yields null, for example for a stored id that the registry no longer knows,
    // the user lands on onboarding again instead of failing.
    val profile = selectedBikeId?.let(HeadUnitRegistry::byId)
    if (profile == null) {
        val profiles = HeadUnitRegistry.all()
        // hideWelcome follows showBikePicker, so arriving here from Change bike skips the welcome
        // part, while a first run shows it.
        OnboardingScreen(
            profiles = profiles,
            onSelect = { p ->
                settingsStore?.setSelectedBikeId(p.id)
                selectedBikeId = p.id
                showBikePicker = false
            },
            hideWelcome = showBikePicker,
        )
        // Returning from the theme lambda here keeps everything below, including controller
        // creation, from running without a profile.
        return@MelnoliaTheme
    }

    // Keyed on the profile id: picking another bike creates a fresh controller through
    // controllerFor, while recompositions with the same id reuse the existing one.
    val controller = remember(profile.id) { controllerFor(profile) }
    // Mirror status comes from the controller's state flow and is the default for the home screen
    // when no dash app error is showing.
    val mirrorState by controller.state.collectAsState()
    val activeCast by castMode.collectAsState()
    // Defaults are 40 Mbps and 15 fps. They survive configuration changes through rememberSaveable
    // but are not written to SettingsStore, so a new process starts from these values again.
    var bitrateMbps by rememberSaveable { mutableStateOf(40) }
    var fps by rememberSaveable { mutableStateOf(15) }
    var showSettings by rememberSaveable { mutableStateOf(false) }
    var showDashOnboarding by rememberSaveable { mutableStateOf(false) }
    var dashEnabled by remember { mutableStateOf(settingsStore?.dashEnabled() ?: false) }
    // Dash-card options are seeded from the platform SettingsStore and written
    // back on every change.
    var dashResolution by remember { mutableStateOf(settingsStore?.dashResolution() ?: DashResolution.DEFAULT) }
    var dashDpi by remember { mutableStateOf(settingsStore?.dashDpi() ?: DashDpi.DEFAULT) }
    var dashMargins by remember { mutableStateOf(settingsStore?.dashMargins() ?: DashMargins()) }
    var dashMarginColor by remember { mutableStateOf(settingsStore?.dashMarginColor() ?: DashMarginColor.Black) }
    var selectedAppPackage by remember { mutableStateOf(settingsStore?.dashAppPackage()) }
    // The app list is taken once per catalog instance. Apps installed or removed later do not
    // appear until a different catalog is passed in.
    val apps = remember(dashAppCatalog) { dashAppCatalog?.availableApps().orEmpty() }
    // The error is kept as a string resource and resolved only when the home screen shows it.
    var appError by remember { mutableStateOf<StringResource?>(null) }
    val currentUpdateChecker = updateChecker
    // The experimental-feature warning is shown before the first mirror start
    // of the current app run; once accepted, later starts skip it.
    var showStartConfirm by rememberSaveable { mutableStateOf(false) }
    // Saveable, so a rotation after accepting does not bring back the warning.
    var experimentalAccepted by rememberSaveable { mutableStateOf(false) }
    var updateInfo by remember { mutableStateOf<UpdateInfo?>(null) }
    var updateDismissed by rememberSaveable { mutableStateOf(false) }
    val uriHandler = LocalUriHandler.current

    // Without a WifiLink, Wi-Fi counts as off and the status is null. The subtitle then shows USB
    // for USB head units.
    val wifiEnabled = wifiLink?.enabled?.collectAsState()?.value ?: false
    val wifiStatus = wifiLink?.status?.collectAsState()?.value

    // Keyed on the checker instance: a different checker re-runs the query, and a null checker
    // clears updateInfo.
    LaunchedEffect(currentUpdateChecker) {
        updateInfo = currentUpdateChecker?.newerThan(AppInfo.VERSION)
    }

    // Open the settings screen when requested by the shell.
    val openSettings = openSettingsRequest?.collectAsState()?.value ?: false
    // Resetting the shared flow to false after handling lets a later true request open settings
    // again. The re-keyed run on false does nothing.
    LaunchedEffect(openSettings) {
        if (openSettings) {
            showSettings = true
            openSettingsRequest?.value = false
        }
    }

    // Inner screens (dash onboarding, settings) claim the system back first.
    BackHandler(enabled = showSettings || showDashOnboarding) {
        // Dash onboarding is opened from settings and drawn in its place, so one back press closes
        // it first, and a second one leaves settings.
        if (showDashOnboarding) showDashOnboarding = false else showSettings = false
    }

    // The flag alone is not enough; without a DashSetup the onboarding is never composed, and
    // settings or home is shown instead.
    if (showDashOnboarding && dashSetup != null) {
        DashOnboarding(
            setup = dashSetup,
            onDisable = {
                dashEnabled = false
                settingsStore?.setDashEnabled(false)
                showDashOnboarding = false
            },
            onReady = {
                dashEnabled = true
                settingsStore?.setDashEnabled(true)
                showDashOnboarding = false
            },
            onBack = { showDashOnboarding = false },
        )
    } else if (showSettings) {
        // The DPI callback stores the snapped value, not the raw one, and the margins callback
        // stores the clamped left and bottom values. The screen and the store therefore always get
        // the normalized numbers. Selecting a dash app also clears any pending dash app error.
        SettingsScreen(
            bitrateMbps = bitrateMbps,
            onBitrateChange = { bitrateMbps = it },
            fps = fps,
            onFpsChange = { fps = it },
            themeMode = themeMode,
            onThemeChange = {
                themeMode = it
                settingsStore?.setThemeMode(it)
            },
            dashAvailable = dashSetup != null,
            dashEnabled = dashEnabled,
            dashResolution = dashResolution,
            onDashResolutionChange = {
                dashResolution = it
                settingsStore?.setDashResolution(it)
            },
            dashDpi = dashDpi,
            onDashDpiChange = {
                dashDpi = DashDpi.snap(it)
                settingsStore?.setDashDpi(dashDpi)
            },
            dashMargins = dashMargins,
            onDashMarginsChange = {
                dashMargins = DashMargins.clamped(it.left, it.bottom)
                settingsStore?.setDashMargins(dashMargins)
            },
            dashMarginColor = dashMarginColor,
            onDashMarginColorChange = {
                dashMarginColor = it
                settingsStore?.setDashMarginColor(it)
            },
            dashApps = apps,
            selectedDashApp = selectedAppPackage,
            onSelectDashApp = {
                selectedAppPackage = it
                settingsStore?.setDashAppPackage(it)
                appError = null
            },
            onOpenDashOnboarding = { showDashOnboarding = true },
            onDisableDash = {
                dashEnabled = false
                settingsStore?.setDashEnabled(false)
            },
            currentBikeName = profile.localizedName(),
            onChangeBike = {
                showSettings = false
                showBikePicker = true
                selectedBikeId = null
            },
            updateInfo = updateInfo,
            onShareLogs = onShareLogs,
            showWifiToggle = wifiLink != null && profile.requiresUsb,
            wifiEnabled = wifiEnabled,
            wifiStatus = wifiStatus,
            onWifiToggle = { wifiLink?.setEnabled(it) },
            onWifiScan = { wifiLink?.scan() },
            onBack = { showSettings = false },
            optionsTop = settingsTop,
            optionsBottom = settingsBottom,
        )
    } else {
        // The dash app error takes precedence over the mirror controller's
        // state only while no cast transport is active.
        val displayState = appError?.let { res ->
            if (activeCast == CastMode.NONE) MirrorState.Error(stringResource(res)) else null
        } ?: mirrorState
        // For example, a head unit that does not require USB reads "Name · Bluetooth", and a USB
        // unit with the Wi-Fi link enabled reads "Name · Wi-Fi".
        val subtitle = buildString {
            append(profile.localizedName())
            append(" · ")
            when {
                !profile.requiresUsb -> append("Bluetooth")
                wifiEnabled -> append("Wi-Fi")
                else -> append("USB")
            }
        }

        // Dash is offered only for head units that don't need USB.
        val dashAllowed = onStartDash != null && !profile.requiresUsb

        // The home screen gets displayState, not mirrorState, so a dash app error can replace the
        // controller's status while no cast is running.
        HomeScreen(
            state = displayState,
            bikeSubtitle = subtitle,
            updateInfo = updateInfo,
            onOpenSettings = { showSettings = true },
            onStart = {
                if (experimentalAccepted) {
                    // A plain mirror start passes only bitrate, fps and dash resolution. DPI,
                    // margins and margin color go only into the dash start settings below.
                    controller.start(MirrorSettings(bitrateMbps, fps, dashResolution))
                } else {
                    showStartConfirm = true
                }
            },
            onStop = controller::stop,
            castMode = activeCast,
            dashAllowed = dashAllowed,
            dashEnabled = dashEnabled,
            onStartDash = {
                if (selectedAppPackage == null) {
                    // No app was ever chosen, so the error asks the user to pick one, and
                    // onStartDash is not called.
                    appError = Res.string.error_dash_select_app
                } else if (apps.any { it.packageName == selectedAppPackage }) {
                    // Clearing the error first lets the mirror state show again once the dash
                    // start begins.
                    appError = null
                    onStartDash?.invoke(
                        MirrorSettings(
                            bitrateMbps = bitrateMbps,
                            fps = fps,
                            dashResolution = dashResolution,
                            dashDpi = dashDpi,
                            dashMargins = dashMargins,
                            dashMarginColor = dashMarginColor,
                        ),
                    )
                } else {
                    // The stored package is no longer in the catalog list, for example after the
                    // app was uninstalled, so the start is refused.
                    appError = Res.string.error_dash_app_unavailable
                }
            },
            onStopDash = { onStopDash?.invoke() },
            homePromo = homePromo,
        )
    }

    // Modal dialogs, shown over whichever screen is active.
    when {
        // The start confirmation is checked first, so while it is open the update dialog waits,
        // and at most one dialog shows at a time.
        showStartConfirm ->
            ExperimentalDialog(
                onConfirm = {
                    showStartConfirm = false
                    experimentalAccepted = true
                    controller.start(MirrorSettings(bitrateMbps, fps, dashResolution))
                },
            )
        // A newer release is offered once per app session; the dismiss flag
        // is not persisted.
        updateInfo != null && !updateDismissed -> {
            // The branch condition has already checked updateInfo, so the local copy gives the
            // dialog a plain non-null value to render.
            val info = updateInfo!!
            UpdateDialog(
                info = info,
                onDownload = {
                    uriHandler.openUri(updateInfo!!.url)
                    updateDismissed = true
                },
                onDismiss = { updateDismissed = true },
            )
        }
    }
    }
}
