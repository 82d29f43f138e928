/*
 * Runs a three-page onboarding flow inside one composable, keeping the page number and the
 * selected bike id in saved state so that both survive recreation. Page 0 greets the user. Page 1
 * lists every given profile as a card and marks the one whose id matches the saved id. Page 2
 * shows connection instructions for that profile and passes it to onSelect. The selected profile
 * is looked up again from profiles on every recomposition, so page 2 can only show while the saved
 * id still matches an entry.
 */
package app.melnolia.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.melnolia.core.headunit.HeadUnitProfile
import app.melnolia.resources.Res
import app.melnolia.resources.bike_compatible_with
import app.melnolia.resources.onboarding_connect_bluetooth_body
import app.melnolia.resources.onboarding_connect_subtitle
import app.melnolia.resources.onboarding_connect_title
import app.melnolia.resources.onboarding_connect_usb_body
import app.melnolia.resources.onboarding_more_bikes_body
import app.melnolia.resources.onboarding_more_bikes_title
import app.melnolia.resources.onboarding_select_subtitle
import app.melnolia.resources.onboarding_select_title
import app.melnolia.resources.onboarding_trademark_notice
import app.melnolia.resources.onboarding_welcome_body
import app.melnolia.resources.onboarding_welcome_title
import org.jetbrains.compose.resources.stringResource

/**
 * Alias through which the continue and skip button contents are referenced below.
 */
private typealias OnboardingLambdas = ComposableSingletonsOnboardingScreen

/**
 * First run and "change bike": welcome (skipped when [hideWelcome]), bike family selection, then
 * how to connect the chosen family; the last continue hands the profile to [onSelect].
 * The continue and skip labels come from ComposableSingletonsOnboardingScreen.
 */
@Composable
fun OnboardingScreen(
    profiles: List<HeadUnitProfile>,
    onSelect: (HeadUnitProfile) -> Unit,
    hideWelcome: Boolean,
) {
    // 0 welcome, 1 bike selection, 2 connect.
    var page by rememberSaveable { mutableStateOf(if (hideWelcome) 1 else 0) }
    // Only the id is saved, not the profile, so a restored selection is always resolved against
    // the current profiles list; null means nothing has been picked yet.
    var selectedId by rememberSaveable { mutableStateOf<String?>(null) }
    // This is null when nothing is picked or when the saved id is no longer in profiles, and a
    // null here forces the selection page below.
    val selected = profiles.firstOrNull { it.id == selectedId }

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The branch order matters. Page 0 is checked first, and the selection branch also catches
        // page 2 when no profile resolves, so the else branch sees selected as non-null.
        when {
            page == 0 -> {
                Text(stringResource(Res.string.onboarding_welcome_title), style = MaterialTheme.typography.headlineMedium)
                Text(stringResource(Res.string.onboarding_welcome_body))
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                    // Skip and continue do the same thing here: both move to the selection page.
                    TextButton(onClick = { page = 1 }, content = OnboardingLambdas.skipLabel)
                    Button(onClick = { page = 1 }, content = OnboardingLambdas.continueLabel)
                }
            }
            // For example, with page 2 saved and id "x" no longer among profiles, selected is
            // null, so this page shows again with no card marked and continue disabled.
            page == 1 || selected == null -> {
                Text(stringResource(Res.string.onboarding_select_title), style = MaterialTheme.typography.headlineMedium)
                Text(stringResource(Res.string.onboarding_select_subtitle))
                // One card per profile, in list order; tapping a card only records its id and does
                // not advance.
                profiles.forEach { p ->
                    val chosen = p.id == selectedId
                    // The selected card gets a 2 dp primary-colored border instead of a 1 dp
                    // outline; this border is the only cue for the current choice.
                    OutlinedCard(
                        onClick = { selectedId = p.id },
                        modifier = Modifier.fillMaxWidth(),
                        border = BorderStroke(
                            if (chosen) 2.dp else 1.dp,
                            if (chosen) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outlineVariant,
                        ),
                    ) {
                        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                            // The name, examples, link and capability texts all come from the
                            // profile; link and capability share one line joined by a middle dot.
                            Text(p.localizedName(), style = MaterialTheme.typography.titleMedium)
                            Text(stringResource(Res.string.bike_compatible_with), style = MaterialTheme.typography.labelMedium)
                            Text(stringResource(p.examples), style = MaterialTheme.typography.bodyMedium)
                            Text(
                                "${stringResource(p.link)} · ${stringResource(p.capability)}",
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.primary,
                            )
                        }
                    }
                }
                // These footer texts show under the list whether or not a card is selected.
                Text(stringResource(Res.string.onboarding_more_bikes_title), style = MaterialTheme.typography.titleSmall)
                Text(stringResource(Res.string.onboarding_more_bikes_body), style = MaterialTheme.typography.bodyMedium)
                Text(
                    stringResource(Res.string.onboarding_trademark_notice),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // Disabled until a profile resolves, so this button never moves to page 2 with a
                // null selection.
                Button(
                    onClick = { page = 2 },
                    enabled = selected != null,
                    modifier = Modifier.fillMaxWidth(),
                    content = OnboardingLambdas.continueLabel,
                )
            }
            else -> {
                Text(stringResource(Res.string.onboarding_connect_title), style = MaterialTheme.typography.headlineMedium)
                Text(stringResource(Res.string.onboarding_connect_subtitle))
                // The instruction body is chosen by the profile's requiresUsb flag: the USB text
                // when it is true, the Bluetooth text otherwise.
                Text(
                    stringResource(
                        if (selected.requiresUsb) Res.string.onboarding_connect_usb_body
                        else Res.string.onboarding_connect_bluetooth_body,
                    ),
                )
                // This is the flow's only way out: it hands the resolved profile to the caller,
                // and page stays at 2 here.
                Button(onClick = { onSelect(selected) }, modifier = Modifier.fillMaxWidth(), content = OnboardingLambdas.continueLabel)
            }
        }
    }
}
