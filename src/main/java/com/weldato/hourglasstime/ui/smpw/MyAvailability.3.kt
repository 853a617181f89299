/*
 * Shows an availability screen whose single list item is an absences header, with an add button,
 * above the SmpwAbsences list, followed by popups and dialogs. Every change from the list, a popup
 * or a dialog goes up to the caller as a new availability value through onAvailabilityChange, and
 * the screen redraws when that value is passed back in. Only the add-absence popup's visibility is
 * kept locally. Each other overlay appears exactly while its nullable field in availability is
 * set.
 */
package com.weldato.hourglasstime.ui.smpw

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.ui.theme.HGTheme

@Composable
fun MyAvailability(
    availability: SmpwUiState.Ready.Availability,
    onAvailabilityChange: (SmpwUiState.Ready.Availability) -> Unit,
) {
    // This flag is remembered across recompositions, so opening the add popup does not go through
    // the caller's state.
    var showAddAbsencePopup by remember { mutableStateOf(false) }

    LazyColumn(
        modifier = Modifier.fillMaxSize()
    ) {
        // Absences section: title with an add button, followed by the list of absences
        item {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    Text(
                        modifier = Modifier.padding(HGTheme.localPaddings.default),
                        text = stringResource(id = R.string.schedules_absence_title),
                        style = MaterialTheme.typography.titleMedium
                    )

                    IconButton(onClick = {
                        showAddAbsencePopup = true }) {
                        Icon(Icons.Rounded.Add, stringResource(id = R.string.agenda_add_note))
                    }
                }

                // Edits made inside the list are forwarded to the caller unchanged.
                SmpwAbsences(availability) {
                    onAvailabilityChange(it)
                }
            }
        }
    }

    if (showAddAbsencePopup) {
        // On add, the caller first receives the value returned by onAddUserAbsence, and then the
        // popup closes. Dismissing only closes the popup and leaves availability untouched.
        SmpwAddAbsencePopup(
            onDismissRequest = { showAddAbsencePopup = false },
            onAddAbsence = {
                onAvailabilityChange(
                    availability.onAddUserAbsence(
                        absence = it
                    )
                )
                showAddAbsencePopup = false
            },
            availability = availability,
        )
    }

    // The dialog stays up for as long as airTableError is non-null. Dismissing it sends a copy
    // with the error cleared, while retry sends whatever onRefresh returns.
    availability.airTableError?.let { error ->
        SmpwErrorDialog(
            error = error,
            onDismissRequest = { onAvailabilityChange(availability.copy(airTableError = null)) },
            onRetry = { onAvailabilityChange(availability.onRefresh()) },
        )
    }

    // This popup closes by sending a copy with its selection set to null.
    availability.selectedAbsence?.let { absence ->
        SmpwAbsenceDetailsPopup(
            absence = absence,
            onDismissRequest = { onAvailabilityChange(availability.copy(selectedAbsence = null)) },
        )
    }

    // Several overlays can be composed at once, because each one checks only its own field.
    availability.selectedWeeklyAvailability?.let { weeklyAvailability ->
        SmpwWeeklyAvailabilityPopup(
            weeklyAvailability = weeklyAvailability,
            onDismissRequest = { onAvailabilityChange(availability.copy(selectedWeeklyAvailability = null)) },
        )
    }
}
