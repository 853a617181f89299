/*
 * Builds the profile screen as one LazyColumn fed by UserProfileViewModel's uiState. Every setting
 * change goes straight to a model method and is read back through that state. Whether the sign-out
 * and calendar dialogs show is held in local rememberSaveable flags, while the Google-link error
 * dialog follows the model's linkGoogleStatus. Absences open on AbsenceScreen with an existing
 * absence or model.blankAbsence(), and the edited result comes back through resultRecipient to
 * model.updateAbsence. Turning on the calendar switch asks for calendar permission, lists the
 * device calendars from the ContentResolver and stores the chosen calendar id.
 */
package com.weldato.hourglasstime.ui.home

import android.content.ContentResolver
import android.provider.CalendarContract
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.weldato.hourglasstime.NavGraphs
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.destinations.AbsenceScreenDestination
import com.weldato.hourglasstime.destinations.DonateScreenDestination
import com.weldato.hourglasstime.destinations.MyContactInfoScreenDestination
import com.weldato.hourglasstime.destinations.MyEmergencyContactsInfoScreenDestination
import com.weldato.hourglasstime.destinations.SignInViewScreenDestination
import com.weldato.hourglasstime.models.AsyncWork
import com.weldato.hourglasstime.ui.common.HGListItem
import com.weldato.hourglasstime.ui.common.NavigationIconBack
import com.weldato.hourglasstime.ui.common.NumericDropdown
import com.weldato.hourglasstime.ui.common.Screen
import com.weldato.hourglasstime.ui.common.hgTopAppBarColors
import com.weldato.hourglasstime.ui.login.SignInGoogleButton
import com.weldato.hourglasstime.ui.theme.HGTheme
import com.weldato.hourglasstime.ui.utils.CalendarRequestPermissionsWhenNeeded
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import com.ramcosta.composedestinations.result.NavResult
import com.ramcosta.composedestinations.result.ResultRecipient
import org.koin.compose.viewmodel.koinViewModel

/**
 * The user's profile: contact data, absences, the app's settings on this device, the Google link,
 * donating and signing out. Absences edited on the absence screen come back through resultRecipient.
 */
@Composable
fun UserProfile(
    navigator: DestinationsNavigator,
    resultRecipient: ResultRecipient<AbsenceScreenDestination, AbsenceResult>,
) {
    val model = koinViewModel<UserProfileViewModel>()
    // collectAsStateWithLifecycle collects only while the lifecycle is at least started, so state
    // updates stop reaching the screen in the background.
    val uiState by model.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current

    // Only a returned value updates the model. A cancelled result from AbsenceScreen leaves the
    // list unchanged.
    resultRecipient.onNavResult { result ->
        if (result is NavResult.Value) model.updateAbsence(result.value)
    }

    // rememberSaveable keeps these dialogs open across rotation, unlike the dropdown menus, which
    // close.
    var showSignOut by rememberSaveable { mutableStateOf(false) }
    // This flag opens the permission request and calendar chooser at the bottom of this function.
    var showCalendars by rememberSaveable { mutableStateOf(false) }

    Screen(
        topBar = {
            TopAppBar(
                title = { Text(uiState.authenticatedUser?.displayName ?: "") },
                navigationIcon = { NavigationIconBack { navigator.popBackStack() } },
                colors = hgTopAppBarColors(),
            )
        },
        errorMessage = model.errorMessage,
    ) { contentPadding ->
        LazyColumn(contentPadding = contentPadding) {
            // The header shows the congregation as overline, the user's name as headline and the
            // group as supporting text. A null congregation or group leaves that line out.
            item {
                HGListItem(
                    painter = painterResource(R.drawable.user),
                    overline = uiState.congregationName,
                    headline = uiState.authenticatedUser?.displayName,
                    supportingText = uiState.myGroupName,
                )
            }
            // The contact rows exist only when the state allows them, so the items below shift by
            // up to two positions with those flags.
            if (uiState.canShowMyContactInfo) item {
                HGListItem(
                    modifier = Modifier.clickable { navigator.navigate(MyContactInfoScreenDestination) },
                    headline = stringResource(R.string.www_contact),
                )
            }
            if (uiState.canShowMyEmergencyContacts) item {
                HGListItem(
                    modifier = Modifier.clickable { navigator.navigate(MyEmergencyContactsInfoScreenDestination) },
                    headline = stringResource(R.string.nav_publishers_contacts_emergency),
                )
            }
            item(content = `ComposableSingletons$UserProfile`.`lambda$_1494995758`)

            // Absences
            item {
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = HGTheme.localPaddings.default),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(stringResource(R.string.schedules_absence_title), style = MaterialTheme.typography.titleMedium)
                    // Adding opens AbsenceScreen with a blank absence from the model. What is
                    // saved there comes back through resultRecipient, like edits to existing rows.
                    TextButton(
                        onClick = { navigator.navigate(AbsenceScreenDestination(model.blankAbsence())) },
                        content = `ComposableSingletons$UserProfile`.`lambda$_13103624`,
                    )
                }
            }
            // The spinner shows while loading, above any absences already listed.
            if (uiState.loading) item {
                CircularProgressIndicator(Modifier.padding(HGTheme.localPaddings.default))
            }
            // Keys from the absence id keep each row's identity when the list changes. Two
            // absences with the same id would break the list, since LazyColumn keys must be
            // unique.
            items(uiState.absences, key = { "absence_${it.id}" }) { absence ->
                AbsenceRow(absence) { navigator.navigate(AbsenceScreenDestination(absence)) }
            }
            item(content = `ComposableSingletons$UserProfile`.`lambda$_182507180`)

            // Settings of this device
            item {
                // The reminder lead time is picked from 1 to 72 and sent to setReminderHours. The
                // dropdown only changes once uiState.reminderHours comes back with the new value.
                HGListItem(
                    painter = painterResource(R.drawable.baseline_alarm_on_24),
                    headline = stringResource(R.string.schedules_reminders),
                    trailingContent = {
                        NumericDropdown(min = 1, max = 72, selected = uiState.reminderHours, onSelected = model::setReminderHours)
                    },
                )
            }
            item {
                HGListItem(
                    headline = stringResource(R.string.settings_hide_hours_home),
                    trailingContent = { Switch(checked = uiState.hideReportHours, onCheckedChange = model::setHideReportHours) },
                )
            }
            // Switching on does not change the setting yet; it only opens the calendar chooser,
            // and the setting changes when a calendar is picked. Switching off sends 0L directly.
            item {
                HGListItem(
                    headline = stringResource(R.string.settings_assignments_calendar),
                    supportingText = stringResource(R.string.mobile_calendar_usage),
                    trailingContent = {
                        Switch(
                            checked = uiState.isAssignmentsToCalendarEnabled,
                            onCheckedChange = { enabled -> if (enabled) showCalendars = true else model.onAddToCalendarChange(0L) },
                        )
                    },
                )
            }
            // The switch sends -1L to turn the requirement off and 0L to turn it on. The dropdown,
            // shown only while it is on, sends its 0–60 pick. For example, picking 5 calls
            // onBiometricAuthChange(5L).
            item {
                HGListItem(
                    painter = painterResource(R.drawable.baseline_fingerprint_24),
                    headline = stringResource(R.string.touchid_required),
                    supportingContent = if (uiState.isBiometricAuthenticationRequired) {
                        {
                            // biometricAuthenticationMinutes is a Long, narrowed with toInt for
                            // the dropdown and widened back with toLong on selection.
                            NumericDropdown(
                                min = 0,
                                max = 60,
                                selected = uiState.biometricAuthenticationMinutes.toInt(),
                                onSelected = { model.onBiometricAuthChange(it.toLong()) },
                            )
                        }
                    } else null,
                    trailingContent = {
                        Switch(
                            checked = uiState.isBiometricAuthenticationRequired,
                            onCheckedChange = { required -> model.onBiometricAuthChange(if (required) 0L else -1L) },
                        )
                    },
                )
            }
            // This switch and the next one pass the new Boolean straight to the model, so they
            // flip only once the state reflects the change.
            item {
                HGListItem(
                    headline = stringResource(R.string.settings_territory_inverted_shading),
                    trailingContent = { Switch(checked = uiState.territoryInvertedShading, onCheckedChange = model::onTerritoryShadingChange) },
                )
            }
            item {
                HGListItem(
                    headline = stringResource(R.string.settings_mobile_show_midweek_part_times),
                    trailingContent = { Switch(checked = uiState.midweekShowPartTimes, onCheckedChange = model::onMidweekShowPartTimesChange) },
                )
            }
            item(content = `ComposableSingletons$UserProfile`.`lambda$620754989`)

            // Google sign-in of this account
            item {
                // A linked account shows its login email. Otherwise a sign-in button starts
                // linking, and it is replaced by a spinner while isLinkingGoogleAccount is true,
                // so it cannot be pressed again meanwhile.
                if (uiState.hasLinkedGoogleAccount) {
                    HGListItem(
                        headline = stringResource(R.string.userauth_current_auth_method_google),
                        supportingText = uiState.authenticatedUser?.loginEmail,
                    )
                } else {
                    HGListItem(
                        headline = stringResource(R.string.login_add_google_signin),
                        trailingContent = {
                            if (uiState.isLinkingGoogleAccount) CircularProgressIndicator()
                            else SignInGoogleButton { model.linkGoogleAccount { context } }
                        },
                    )
                }
            }
            item(content = `ComposableSingletons$UserProfile`.`lambda$1129981398`)

            item {
                // Tapping opens the donate screen, with the rest of the profile left on the back
                // stack.
                HGListItem(
                    painter = painterResource(R.drawable.baseline_attach_money_24),
                    modifier = Modifier.clickable { navigator.navigate(DonateScreenDestination) },
                    headline = stringResource(R.string.www_donate_button),
                )
            }
            item(content = `ComposableSingletons$UserProfile`.`lambda$_1852497320`)

            item {
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(HGTheme.localPaddings.default),
                    horizontalArrangement = Arrangement.Center,
                ) {
                    // Pressing only raises showSignOut; nothing happens until the dialog below is
                    // confirmed.
                    Button(
                        onClick = { showSignOut = true },
                        content = `ComposableSingletons$UserProfile`.`lambda$_881558391`,
                    )
                }
            }
        }
    }

    // Signing out happens on the sign-in screen, which is opened as the only screen left.
    if (showSignOut) {
        AlertDialog(
            onDismissRequest = { showSignOut = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        showSignOut = false
                        navigator.navigate(SignInViewScreenDestination(isLogoutRequest = true)) {
                            // inclusive also removes the root graph's start screen, so back from
                            // the sign-in screen cannot return to the profile or anything before
                            // it.
                            popUpTo(NavGraphs.root) { inclusive = true }
                        }
                    },
                    content = `ComposableSingletons$UserProfile`.`lambda$168034684`,
                )
            },
            dismissButton = {
                TextButton(
                    onClick = { showSignOut = false },
                    content = `ComposableSingletons$UserProfile`.`lambda$1677135162`,
                )
            },
            title = `ComposableSingletons$UserProfile`.`lambda$_1210274283`,
            text = `ComposableSingletons$UserProfile`.`lambda$1691759604`,
        )
    }

    (uiState.linkGoogleStatus as? AsyncWork.Failure)?.let { failure ->
        AlertDialog(
            onDismissRequest = model::clearLinkGoogleStatus,
            confirmButton = {
                TextButton(
                    onClick = model::clearLinkGoogleStatus,
                    content = `ComposableSingletons$UserProfile`.`lambda$_649740410`,
                )
            },
            title = `ComposableSingletons$UserProfile`.`lambda$_1881101665`,
            text = { Text(stringResource(model.linkGoogleErrorMessageRes(failure.throwable))) },
        )
    }

    // A denied permission resets showCalendars. The setting is left as it was, since only picking
    // a calendar changes it.
    if (showCalendars) {
        // remember(resolver) runs the calendar query once per resolver instead of on every
        // recomposition of the chooser.
        CalendarRequestPermissionsWhenNeeded(onPermissionsDenied = { showCalendars = false }) { resolver ->
            CalendarChooser(
                calendars = remember(resolver) { resolver.calendars() },
                onSelected = { calendarId ->
                    model.onAddToCalendarChange(calendarId)
                    showCalendars = false
                },
                onDismiss = { showCalendars = false },
            )
        }
    }
}

/**
 * The device's calendars the assignments can be added to.
 */
@Composable
private fun CalendarChooser(calendars: List<Pair<Long, String>>, onSelected: (Long) -> Unit, onDismiss: () -> Unit) {
    // The confirm button is empty because tapping a calendar row is the choice itself. The dismiss
    // button and an outside tap both leave without choosing.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {},
        dismissButton = {
            TextButton(onClick = onDismiss, content = `ComposableSingletons$UserProfile`.`lambda$1677135162`)
        },
        title = { Text(stringResource(R.string.settings_assignments_calendar)) },
        text = {
            LazyColumn {
                // Rows are keyed by calendar id, which each row passes to onSelected.
                items(calendars, key = { it.first }) { (id, name) ->
                    HGListItem(modifier = Modifier.clickable { onSelected(id) }, headline = name)
                }
            }
        },
    )
}

/**
 * Id and display name of each calendar on the device; read only with the calendar permission.
 */
private fun ContentResolver.calendars(): List<Pair<Long, String>> =
    query(
        CalendarContract.Calendars.CONTENT_URI,
        arrayOf(CalendarContract.Calendars._ID, CalendarContract.Calendars.CALENDAR_DISPLAY_NAME),
        null,
        null,
        null,
    )?.use { cursor ->
        buildList {
            // Columns 0 and 1 follow the projection, _ID then CALENDAR_DISPLAY_NAME. A null name
            // becomes an empty string, and a null cursor gives an empty list. use closes the
            // cursor even if reading throws.
            while (cursor.moveToNext()) add(cursor.getLong(0) to (cursor.getString(1) ?: ""))
        }
    } ?: emptyList()
