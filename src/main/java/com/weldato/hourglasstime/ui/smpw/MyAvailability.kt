/*
 * Renders the availability screen as a scrolling list of sections: waitlist, frequency limits,
 * weekly availability, communications, scheduling notes, emergency contact and absences. Edits
 * never change the state directly; each one builds a new `SmpwUiState` from the current `uiState`
 * and hands it to `onUpdateUiState`, and the caller feeds that state back in on the next
 * composition. User field edits go into `pendingSmpwUser`, which is displayed in place of the
 * stored `smpwUser` whenever it is set. After the list, dialogs are chosen from the save request
 * status and from separate shift-assignment and waitlist error fields, each of which is dismissed
 * by clearing or refreshing its part of the state.
 */
package com.weldato.hourglasstime.ui.smpw

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.models.Absence
import com.weldato.hourglasstime.models.SmpwUser
import com.weldato.hourglasstime.models.SmpwZoneWaitlist
import com.weldato.hourglasstime.ui.common.ErrorDialog
import com.weldato.hourglasstime.ui.common.SaveDialog
import com.weldato.hourglasstime.ui.common.WaitingOverlay
import com.weldato.hourglasstime.ui.theme.HGTheme

// -----------------------------------------------------------------------------
// My Availability
// -----------------------------------------------------------------------------
@Composable
fun MyAvailability(
    uiState: SmpwUiState.Ready.Availability,
    onUpdateUiState: (SmpwUiState) -> Unit,
    onSaveAvailability: (SmpwUiState.Ready.Availability.SaveAvailabilityRequest) -> Unit,
    onUpdateWaitlist: (
        waitlistsToCreate: List<SmpwZoneWaitlist>,
        waitlistsToDelete: List<SmpwZoneWaitlist>
    ) -> Unit
) {
    // The pending copy wins whenever it exists, so staged but unsaved edits are what the fields
    // show; with no pending copy the stored user is shown unchanged.
    val smpwUser = uiState.pendingSmpwUser ?: uiState.smpwUser

    // Keyed on `uiState` so the lambda is rebuilt whenever the state changes; a lambda kept from
    // an older state would copy that old state and drop any change made since.
    val updateUser = remember(onUpdateUiState, uiState) {
        { updated: SmpwUser ->
            updatePendingUser(onUpdateUiState, uiState, updated)
        }
    }

    // Held only in local composition state, not in `uiState`, so opening the absence dialog never
    // passes through `onUpdateUiState`; being plain `remember`, it resets if the composable leaves
    // the composition.
    var showAbsences by remember { mutableStateOf(false) }

    // Main content
    LazyColumn(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(HGTheme.localPaddings.default),
    ) {
        // Waitlist section, only when there are closed scheduling zones
        if (uiState.hasClosedSchedulingZones) {
            // Stable string keys let `LazyColumn` keep each section's item state when this
            // optional first item appears or disappears.
            item(key = "smpw-waitlist") {
                WaitlistCard(
                    uiState = uiState,
                    onUpdateWaitlist = onUpdateWaitlist
                )
            }
        }

        item(key = "smpw-frequency") {
            // Receives the displayed user (pending or stored), so the limit fields reflect staged
            // edits.
            frequencySection(
                pendingSmpwUser = smpwUser,
                onUpdateUiState = onUpdateUiState,
                uiState = uiState
            )
        }

        item(key = "smpw-availability") {
            // Gets the whole state rather than a user, so the section can derive and return full
            // new states itself.
            availabilitySection(
                uiState = uiState,
                onUpdateUiState = onUpdateUiState
            )
        }

        item(key = "smpw-communications") {
            Column(modifier = Modifier.fillMaxWidth()) {
                Text(
                    text = stringResource(R.string.smpw_communications),
                    style = MaterialTheme.typography.titleMedium,
                    modifier = Modifier.padding(HGTheme.localPaddings.default),
                )

                // Communication edits come back as a whole `SmpwUser` and go through `updateUser`,
                // ending up in `pendingSmpwUser`.
                SmpwCommunications(
                    user = smpwUser,
                    onUpdateCommunications = updateUser
                )
            }
        }

        item(key = "smpw-scheduling-notes") {
            Column(modifier = Modifier.fillMaxWidth()) {
                Text(
                    text = stringResource(R.string.smpw_scheduling_notes),
                    style = MaterialTheme.typography.titleMedium,
                    modifier = Modifier.padding(HGTheme.localPaddings.default),
                )

                // Each keystroke copies the displayed user with the new text; for notes "ab" and a
                // typed "c", the pending user gets "abc" and the next composition shows it here.
                OutlinedTextField(
                    value = smpwUser.schedulingNotes,
                    onValueChange = remember(updateUser, smpwUser) {
                        { notes: String ->
                            schedulingNotesChanged(updateUser, smpwUser, notes)
                        }
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(HGTheme.localPaddings.default),
                    maxLines = 6,
                    minLines = 4,
                )
            }
        }

        item(key = "smpw-emergency-contact-info") {
            Column(modifier = Modifier.fillMaxWidth()) {
                Text(
                    text = stringResource(R.string.smpw_emergency_contact_info),
                    style = MaterialTheme.typography.titleMedium,
                    modifier = Modifier.padding(HGTheme.localPaddings.default),
                )

                // Same round trip as the notes field, but writing `emergencyContactInfo`.
                OutlinedTextField(
                    value = smpwUser.emergencyContactInfo,
                    onValueChange = remember(updateUser, smpwUser) {
                        { emergencyContactInfo: String ->
                            emergencyContactInfoChanged(updateUser, smpwUser, emergencyContactInfo)
                        }
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(HGTheme.localPaddings.default),
                    maxLines = 6,
                    minLines = 4,
                )
            }
        }

        item(key = "smpw-absences") {
            // Gets a setter instead of the flag itself, so the add button can open the dialog that
            // is composed outside the list.
            absencesSection(
                uiState = uiState,
                onUpdateUiState = onUpdateUiState,
                setAbsencesVisible = {showAbsences = it}
            )
        }
    }

    if (showAbsences) {
        // Composed outside the `LazyColumn` so it is not tied to a list item and stays shown
        // however the list scrolls.
        AddAbsences(
            smpwUserId = uiState.smpwUser.id,
            onDismiss = { showAbsences = false },
            onSave = remember(uiState, onUpdateUiState) {
                { newAbsence: Absence ->
                    absenceAdded(
                        onUpdateUiState = onUpdateUiState,
                        uiState = uiState,
                        setShowAbsences = { showAbsences = it },
                        absence = newAbsence
                    )
                }
            },
        )
    }

    // Save request status dialogs
    when {
        // The branch order matters: after this null check the request is smart-cast to non-null,
        // and an error is tested before `isSaving`, so a failed request shows its error even if it
        // is still marked as saving.
        uiState.saveAvailabilityRequest == null -> {
            // No save request, don't show dialog
        }

        // The error message falls back to a generic string when the exception carries no message.
        uiState.saveAvailabilityRequest.error != null -> {
            ErrorDialog(
                error = uiState.saveAvailabilityRequest.error?.message
                    ?: stringResource(R.string.general_unknown_error),
                onDismiss = remember(onUpdateUiState, uiState) {
                    {
                       // Clearing the request sends the `when` back to its empty branch;
                       // `pendingSmpwUser` is left as it was, so the staged edits stay on screen
                       // for another attempt.
                       dismissSaveError(onUpdateUiState, uiState)
                    }
                },
            )
        }

        // While saving, only the overlay is shown, with no dismiss action.
        uiState.saveAvailabilityRequest.isSaving -> {
            WaitingOverlay()
        }

        else -> {
            // Reached only when a request exists with no error and is no longer saving, that is, a
            // finished save.
            SaveDialog(
                null,
                onDismiss = remember(onUpdateUiState, uiState) {
                    {
                        dismissSaveDialog(onUpdateUiState, uiState)
                    }
                },
            )
        }
    }

    // Shift assignment error dialog
    if (uiState.shiftAssignError != null) {
        // Checked apart from the save dialogs, so this error can appear at the same time as a save
        // dialog.
        ErrorDialog(
            error = uiState.shiftAssignError.message
                ?: stringResource(R.string.general_unknown_error),
            onDismiss = remember(onUpdateUiState, uiState) {
                {
                    dismissShiftAssignError(onUpdateUiState, uiState)
                }
            },
        )
    }

    // Waitlist error dialog
    if (uiState.waitlistError != null) {
        // Independent as well: a waitlist error can stack with the other dialogs, and each is
        // cleared on its own.
        ErrorDialog(
            error = uiState.waitlistError.message
                ?: stringResource(R.string.general_unknown_error),
            onDismiss = remember(onUpdateUiState, uiState) {
                {
                    dismissWaitlistError(onUpdateUiState, uiState)
                }
            },
        )
    }

}

// Section: title and the daily, weekly and monthly limits of the (pending) user.
@Composable
private fun frequencySection(
    pendingSmpwUser: SmpwUser,
    onUpdateUiState: (SmpwUiState) -> Unit,
    uiState: SmpwUiState.Ready.Availability,
) {
    Column(modifier = Modifier.fillMaxWidth()) {
        Text(
            text = stringResource(R.string.schedules_public_witnessing_frequency),
            style = MaterialTheme.typography.titleMedium,
            modifier = Modifier.padding(HGTheme.localPaddings.default),
        )

        // Each limit change is turned into a new state by the matching `uiState` method and passed
        // straight to `onUpdateUiState`, without going through `updateUser`.
        SmpwFrequency(
            user = pendingSmpwUser,
            onChangeDaily = { onUpdateUiState(uiState.onChangeDaily(it)) },
            onChangeWeekly = { onUpdateUiState(uiState.onChangeWeekly(it)) },
            onChangeMonthly = { onUpdateUiState(uiState.onChangeMonthly(it)) },
        )
    }
}

// Section: title and the weekly availability days.
@Composable
private fun availabilitySection(
    uiState: SmpwUiState.Ready.Availability,
    onUpdateUiState: (SmpwUiState) -> Unit,
) {
    Column(modifier = Modifier.fillMaxWidth()) {
        Text(
            text = stringResource(R.string.smpw_availability),
            style = MaterialTheme.typography.titleMedium,
            modifier = Modifier.padding(HGTheme.localPaddings.default),
        )

        SmpwAvailability(uiState, onUpdateUiState)
    }
}

// Section: title with the add button, which opens the add-absence dialog, and the absences.
@Composable
private fun absencesSection(
    uiState: SmpwUiState.Ready.Availability,
    onUpdateUiState: (SmpwUiState) -> Unit,
    setAbsencesVisible: (Boolean) -> Unit,
) {
    Column(modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            Text(
                text = stringResource(R.string.schedules_absence_title),
                style = MaterialTheme.typography.titleMedium,
                modifier = Modifier.padding(HGTheme.localPaddings.default),
            )
            // The click only flips the parent's `showAbsences` flag through the setter; the dialog
            // itself is composed by `MyAvailability`.
            IconButton(
                onClick = { setAbsencesVisible(true) },
                content = `ComposableSingletons$MyAvailability`.`lambda$1519947806`,
            )
        }

        // Absences are shown from and changed through the full state, like the weekly
        // availability.
        SmpwAbsences(uiState, onUpdateUiState)
    }
}

/**
 * Replaces only `pendingSmpwUser` and leaves the stored `smpwUser` untouched, so the stored values
 * remain available next to the staged ones.
 */
private fun updatePendingUser(
    onUpdateUiState: (SmpwUiState) -> Unit,
    uiState: SmpwUiState.Ready.Availability,
    updated: SmpwUser,
) = onUpdateUiState(uiState.copy(pendingSmpwUser = updated))

/**
 * Copies from the user as it was when the field's lambda was remembered, which is why that lambda
 * is keyed on `smpwUser`.
 */
private fun schedulingNotesChanged(updateUser: (SmpwUser) -> Unit, smpwUser: SmpwUser, notes: String) =
    updateUser(smpwUser.copy(schedulingNotes = notes))

/**
 * Same pattern as the notes handler, for the emergency contact text.
 */
private fun emergencyContactInfoChanged(updateUser: (SmpwUser) -> Unit, smpwUser: SmpwUser, emergencyContactInfo: String) =
    updateUser(smpwUser.copy(emergencyContactInfo = emergencyContactInfo))

// Stages the new absence and closes the dialog.
private fun absenceAdded(
    onUpdateUiState: (SmpwUiState) -> Unit,
    uiState: SmpwUiState.Ready.Availability,
    setShowAbsences: (Boolean) -> Unit,
    absence: Absence,
) {
    // The new state is sent before the dialog is hidden, so the absence is already staged when the
    // dialog closes.
    onUpdateUiState(uiState.onAddUserAbsence(absence))
    setShowAbsences(false)
}

/**
 * Drops the whole request, error included, and changes nothing else in the state.
 */
private fun dismissSaveError(onUpdateUiState: (SmpwUiState) -> Unit, uiState: SmpwUiState.Ready.Availability) =
    onUpdateUiState(uiState.copy(saveAvailabilityRequest = null))

// After a finished save the data is loaded again, so the saved edits show as stored ones.
private fun dismissSaveDialog(onUpdateUiState: (SmpwUiState) -> Unit, uiState: SmpwUiState.Ready.Availability) =
    onUpdateUiState(uiState.onRefreshAll())

/**
 * Clears only the shift-assignment error; any save request or waitlist error stays shown.
 */
private fun dismissShiftAssignError(onUpdateUiState: (SmpwUiState) -> Unit, uiState: SmpwUiState.Ready.Availability) =
    onUpdateUiState(uiState.copy(shiftAssignError = null))

/**
 * Clears only the waitlist error, leaving the other dialog states as they are.
 */
private fun dismissWaitlistError(onUpdateUiState: (SmpwUiState) -> Unit, uiState: SmpwUiState.Ready.Availability) =
    onUpdateUiState(uiState.copy(waitlistError = null))
