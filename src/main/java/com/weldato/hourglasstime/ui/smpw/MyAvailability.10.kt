/*
 * Provides Compose UI pieces for a user's weekday availability and absences. onAvailabilityToggled
 * turns a weekday switch change into a new Availability and hands it to a callback. SmpwAbsences
 * lists the existing absences as swipe-to-delete rows. AddAbsences builds a draft Absence in local
 * state and reports it only when Save is pressed. Inside AddAbsences, the showDatePicker and
 * isStartSelected flags decide whether the form dialog or the date picker dialog is shown, and
 * which of the draft's two dates the picker edits.
 */
package com.weldato.hourglasstime.ui.smpw

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.models.Absence
import com.weldato.hourglasstime.models.SmpwUserAvailability
import com.weldato.hourglasstime.ui.AbsenceDateValidator
import com.weldato.hourglasstime.ui.common.HGListItem
import com.weldato.hourglasstime.ui.common.SwipeAction
import com.weldato.hourglasstime.ui.common.SwipeActionIcon
import com.weldato.hourglasstime.ui.common.SwipeToRevealActions
import com.weldato.hourglasstime.ui.smpw.SmpwUiState.Ready.Availability
import com.weldato.hourglasstime.ui.smpw.SmpwUiState.Ready.Availability.AvailabilityDayOfWeek
import com.weldato.hourglasstime.ui.utils.localizedDateRange
import com.weldato.hourglasstime.ui.utils.millis
import com.weldato.hourglasstime.ui.utils.toDate
import com.weldato.hourglasstime.ui.utils.toLocalDate
import com.weldato.hourglasstime.ui.utils.toLocalizedDate
import java.time.LocalDate

/**
 * Returns nothing. The updated Availability goes out through onUpdateAvailability. When
 * availabilityDayOfWeek is null, no callback is made at all.
 */
internal fun onAvailabilityToggled(
    availabilityDayOfWeek: AvailabilityDayOfWeek?,
    onUpdateAvailability: (Availability) -> Unit,
    availability: Availability,
    userAvailability: SmpwUserAvailability?,
    isEnabled: Boolean
) {
    availabilityDayOfWeek?.let {
        // Enabling always takes the add path, using the weekday's smpwZoneDefault, even if a
        // userAvailability already exists. Disabling removes the entry only when userAvailability
        // is non-null; otherwise no callback is made.
        if (isEnabled) {
            // Add availability for weekday
            onUpdateAvailability(availability.onAddUserAvailability(it.smpwZoneDefault))
        } else if (userAvailability != null) {
            // remove availability for weekday as it's disabled
            onUpdateAvailability(
                availability.onRemoveUserAvailability(userAvailability)
            )
        }
    }
}

/**
 * Draws one swipe row per absence, in list order. An empty absences list draws nothing. Swiping to
 * the delete action sends the Availability returned by onRemoveUserAbsence to onUpdateAbsences;
 * this function does not change any list itself.
 */
@Composable
internal fun SmpwAbsences(
    availability: Availability,
    onUpdateAbsences: (Availability) -> Unit
) {
    availability.absences.forEachIndexed { i, it ->
        SwipeToRevealActions(
            modifier = Modifier.fillMaxWidth(),
            endActions = listOf(
                SwipeAction(
                    icon = SwipeActionIcon.Vector(imageVector = Icons.Default.Delete),
                    background = MaterialTheme.colorScheme.error,
                    iconTintColor = MaterialTheme.colorScheme.onError,
                    contentDescription = stringResource(R.string.general_delete),
                    onAction = remember(
                        onUpdateAbsences,
                        availability,
                        it
                    ) {
                        {
                            // The remember keys are the callback, the availability and this row's
                            // item, so the lambda is rebuilt whenever any of them changes. It
                            // captures this row's item, so deleting removes that row's absence and
                            // not another's.
                            onUpdateAbsences(
                                availability.onRemoveUserAbsence(
                                    it.absence
                                )
                            )
                        }
                    }
                )
            )
        ) {
            // The headline is the localized range from startDate to endDate. The trailing warning
            // icon appears only when the row's isConflict is true.
            HGListItem(
                painter = painterResource(id = R.drawable.baseline_airplanemode_active_24),
                headline = localizedDateRange(
                    it.absence.startDate,
                    it.absence.endDate
                ),
                trailingContent = {
                    if (it.isConflict) {
                        Icon(
                            imageVector = Icons.Default.Warning,
                            contentDescription = null
                        )
                    }
                }
            )
        }
        // Dividers go only between rows. For example, with 3 absences, indices 0 and 1 get a
        // divider and index 2 does not; a single absence gets none.
        if (i < (availability.absences.size - 1)) {
            HorizontalDivider()
        }
    }
}

/**
 * All edits stay in the local draft until Save, which passes the draft to onSave. Save does not
 * call onDismiss itself, so closing the dialog after saving is left to the caller.
 */
@Composable
internal fun AddAbsences(
    smpwUserId: Int,
    onDismiss: () -> Unit,
    onSave: (Absence) -> Unit
) {
    // Picks which dialog is shown; the form dialog and the date picker dialog are never composed
    // together.
    var showDatePicker by remember { mutableStateOf(false) }
    // The draft starts with id 0, the given user id, and both dates set to today as ISO strings
    // from LocalDate.toString. The remember has no keys, so a later change to smpwUserId does not
    // reach an already-created draft.
    var draft by remember { mutableStateOf(Absence(0, smpwUserId, LocalDate.now().toString(), LocalDate.now().toString(), null, true)) }
    // Tells the picker, the validator and the confirm handler whether the start or the end date is
    // being edited.
    var isStartSelected by remember { mutableStateOf(true) }
    if (!showDatePicker) {
        Dialog(
            onDismissRequest = onDismiss,
            properties = DialogProperties(),
            content = {
                Card(
                    modifier = Modifier.padding(16.dp)
                ) {
                    Column(
                        modifier = Modifier.padding(8.dp)
                    ) {
                        Row(
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Spacer(Modifier.weight(1f))
                            // The labels here and the date values in the next row both set the
                            // target date and then open the picker.
                            Text(text = stringResource(id = R.string.start_date), modifier = Modifier.clickable {
                                isStartSelected = true
                                showDatePicker = true
                            })
                            Spacer(Modifier.weight(1f))
                            Text(text = stringResource(id = R.string.end_date), modifier = Modifier.clickable {
                                isStartSelected = false
                                showDatePicker = true
                            })
                            Spacer(Modifier.weight(1f))
                        }
                        Row(
                            horizontalArrangement = Arrangement.SpaceBetween
                        ) {
                            // The draft keeps its dates as strings, so each one is parsed with
                            // toDate before it is formatted for display.
                            Text(text = draft.startDate.toDate().toLocalizedDate(), modifier = Modifier.clickable {
                                isStartSelected = true
                                showDatePicker = true
                            })
                            Text(text = draft.endDate.toDate().toLocalizedDate(), modifier = Modifier.clickable {
                                isStartSelected = false
                                showDatePicker = true
                            })
                        }
                        Row(
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // A null note shows as an empty field. Any edit stores the typed text,
                            // so clearing the field leaves an empty string, not null.
                            TextField(value = draft.note ?: "", label = {
                                Text(stringResource(id = R.string.hint_add_comment))
                            }, onValueChange = { value ->
                                draft = draft.copy(
                                    note = value
                                )
                            })
                        }
                        Row(
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            TextButton(onClick = { onDismiss() }, content = { Text(text = stringResource(id = R.string.cancel))})
                            // Passes the draft exactly as it is. The only date limits are those
                            // the picker's selectableDates enforce.
                            Button(onClick = { onSave(draft) },
                                content = { Text(text = stringResource(id = R.string.save)) }
                            )
                        }
                    }
                }
            }
        )
    } else {
        // Only this year and the next can be picked; if the current year is Y, the range is
        // Y..Y+1.
        val year = LocalDate.now().year
        // The picker starts on whichever draft date is being edited. This branch leaves
        // composition whenever the picker closes, so each opening builds a fresh state from the
        // current draft and target.
        val datePickerState = rememberDatePickerState(
            (if (isStartSelected) draft.startDate else draft.endDate).millis(),
            yearRange = year..(year + 1),
            selectableDates = AbsenceDateValidator(isStartSelected, draft)
        )
        // Dismissing the picker only returns to the form; the draft is left unchanged.
        DatePickerDialog(
            onDismissRequest = remember { { showDatePicker = false } },
            confirmButton = {
                Button(onClick = {
                    datePickerState.selectedDateMillis?.let { date ->
                        if (isStartSelected) {
                            // Picker millis are converted to a LocalDate and then to its ISO
                            // string, the same format the draft started with.
                            draft =
                                draft.copy(start = date.toLocalDate().toString())
                        } else {
                            draft =
                                draft.copy(end = date.toLocalDate().toString())
                        }
                        // The picker closes only after a date has been applied. With no selection,
                        // OK does nothing and the picker stays open.
                        showDatePicker = false
                    }
                }) { Text(stringResource(id = R.string.ok)) }
            },
            dismissButton = {
                Button(onClick = {
                    showDatePicker = false
                }) { Text(stringResource(id = R.string.cancel)) }
            },
            content = {
                DatePicker(state = datePickerState)
            }
        )
    }
}
