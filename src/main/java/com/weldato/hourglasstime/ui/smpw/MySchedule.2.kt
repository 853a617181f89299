/*
 * Renders the shift finder part of a schedule screen as a Compose function. It holds no schedule
 * data of its own: everything is read from uiState, and every change goes out through a callback.
 * Location and date choices are written back by copying uiState into onUpdateUiState. A keyed
 * effect asks for schedules whenever the location or date changes, and slot assignments are
 * forwarded to onAssignShift. The date is kept as a string and parsed again on each recomposition,
 * while the date picker dialog's visibility is purely local state.
 */
package com.weldato.hourglasstime.ui.smpw

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.models.SmpwSchedule
import com.weldato.hourglasstime.ui.theme.HGTheme
import com.weldato.hourglasstime.ui.utils.OnOrAfterDateValidator
import com.weldato.hourglasstime.ui.utils.formattedLocalDate
import com.weldato.hourglasstime.ui.utils.millis
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset

// Shift finder section: location picker, date picker and the shift slots open on the chosen day.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ShiftFinderContent(
    uiState: SmpwUiState.Ready.MySchedule,
    onUpdateUiState: (SmpwUiState) -> Unit,
    onLoadLocationSchedules: (Int, String) -> Unit,
    onAssignShift: (SmpwSchedule) -> Unit,
) {
    val openLocations = uiState.openLocations
    val selectedLocation = uiState.selectedLocation
    // Dialog visibility lives only in this composition, not in uiState, so it is lost if the
    // screen leaves composition.
    var showDatePicker by remember { mutableStateOf(false) }

    // An unparsable date falls back to today.
    val date = try {
        // The parse expects ISO year-month-day text; the picker writes back picked.toString(),
        // which is that same form, so values set here always round-trip.
        LocalDate.parse(uiState.selectedDate)
    } catch (e: Exception) {
        LocalDate.now()
    }
    // Compared against the device's current day, so today itself is not past and still loads and
    // shows slots.
    val isPast = date.isBefore(LocalDate.now())
    val isFutureOrToday = !isPast

    // Keyed on the location id and the raw date string, so a change to either cancels any running
    // effect and starts a new one; equal keys after recomposition do not reload.
    LaunchedEffect(selectedLocation?.id, uiState.selectedDate) {
        // Without a selected location nothing is requested.
        val id = selectedLocation?.id ?: return@LaunchedEffect
        // Past dates never trigger a request.
        if (!isFutureOrToday) return@LaunchedEffect
        onLoadLocationSchedules(id, uiState.selectedDate)
    }

    Column(modifier = Modifier.padding(HGTheme.localPaddings.default)) {
        // With a single open location, or none selected, the else branch shows just the name, or
        // nothing when the selection is null.
        if (openLocations.size > 1 && selectedLocation != null) {
            // Remembered inside this branch, so the menu state resets whenever the branch leaves
            // composition.
            var expanded by remember { mutableStateOf(false) }
            ExposedDropdownMenuBox(
                expanded = expanded,
                onExpandedChange = { expanded = !expanded },
            ) {
                // The field is disabled and read-only, so clicks reach the box only through the
                // menu anchor, whose enabled flag is passed as true.
                OutlinedTextField(
                    value = selectedLocation.name,
                    onValueChange = {},
                    modifier = Modifier
                        .widthIn(max = 200.dp)
                        .menuAnchor(ExposedDropdownMenuAnchorType.PrimaryNotEditable, true),
                    enabled = false,
                    readOnly = true,
                    textStyle = MaterialTheme.typography.bodyMedium,
                    trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded) },
                )
                ExposedDropdownMenu(
                    expanded = expanded,
                    onDismissRequest = { expanded = false },
                ) {
                    openLocations.forEach { location ->
                        DropdownMenuItem(
                            text = { Text(location.name) },
                            onClick = {
                                onUpdateUiState(uiState.copy(selectedLocationId = location.id))
                                expanded = false
                            },
                        )
                    }
                }
            }
            Spacer(modifier = Modifier.height(HGTheme.localPaddings.default))
        } else {
            selectedLocation?.let { location ->
                Text(location.name, style = MaterialTheme.typography.bodyMedium)
                Spacer(modifier = Modifier.height(HGTheme.localPaddings.default))
            }
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(stringResource(R.string.general_date), style = MaterialTheme.typography.bodyMedium)
            TextButton(onClick = { showDatePicker = true }) {
                // Falls back to the raw stored string only when formatting yields null.
                Text(date.formattedLocalDate() ?: uiState.selectedDate)
            }
        }

        when {
            // Loading takes precedence over every other branch, including for past dates.
            uiState.locationSchedulesLoading -> {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = HGTheme.localPaddings.default),
                    contentAlignment = Alignment.Center,
                ) {
                    CircularProgressIndicator(modifier = Modifier.size(32.dp))
                }
            }

            // A past date that is not loading matches no branch, so nothing is shown below the
            // date row.
            !isPast && uiState.locationSchedules.isNotEmpty() -> {
                // Example: with myId 5 and "pair" rules (5,8), (9,5) and (8,9), the third is
                // skipped because it does not involve 5, giving the set {8, 9, 5}.
                val myId = uiState.smpwMy.self.id
                // Users paired with the current user, plus the current user.
                val pairedIds = uiState.smpwPairings
                    .filter { it.rule == "pair" && (it.userId == myId || it.otherUserId == myId) }
                    .map { if (it.userId == myId) it.otherUserId else it.userId }
                    .toSet() + myId
                // If ids repeat, associateBy keeps the last user with that id.
                val usersById = uiState.smpwUsers.associateBy { it.id }
                ShiftFinderSlots(
                    uiState.locationSchedules,
                    pairedIds,
                    usersById,
                    { updated -> onAssignShift(updated) },
                )
            }

            // Reached only when not loading and the schedule list is empty.
            !isPast -> {
                Text(
                    text = stringResource(R.string.smpw_no_shifts_available),
                    modifier = Modifier.padding(vertical = HGTheme.localPaddings.default),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
    }

    // Composed after the Column, so the dialog appears over the section rather than inside its
    // layout.
    if (showDatePicker) {
        val today = LocalDate.now()
        // The state is created with the current date as its initial selection and the current and
        // next year as its range, and is remembered while the dialog stays shown.
        val datePickerState = rememberDatePickerState(
            initialSelectedDateMillis = date.millis(),
            yearRange = today.year..today.year + 1,
            selectableDates = OnOrAfterDateValidator(today),
        )
        DatePickerDialog(
            onDismissRequest = { showDatePicker = false },
            confirmButton = {
                TextButton(onClick = {
                    datePickerState.selectedDateMillis?.let { millis ->
                        val picked = Instant.ofEpochMilli(millis).atZone(ZoneOffset.UTC).toLocalDate()
                        // Picker millis mark midnight UTC of the chosen day, so converting at UTC
                        // yields that calendar day whatever the device zone is. When nothing is
                        // selected, uiState is left unchanged and the dialog simply closes.
                        onUpdateUiState(uiState.copy(selectedDate = picked.toString()))
                    }
                    showDatePicker = false
                }) {
                    Text(stringResource(android.R.string.ok))
                }
            },
            dismissButton = {
                TextButton(onClick = { showDatePicker = false }) {
                    Text(stringResource(android.R.string.cancel))
                }
            },
        ) {
            DatePicker(state = datePickerState)
        }
    }
}
