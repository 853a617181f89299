/*
 * Holds one visit's fields in remembered Compose state, filled once from editingVisit or from the
 * current date and time, and hands them to onSave as separate values rather than as a visit.
 * Saving progress, errors and pending tags come from the caller, and the tag Edit button only asks
 * the caller to open its editor. The state is remembered without keys, so a different editingVisit
 * passed while the dialog stays composed does not reset the fields.
 */
package com.weldato.hourglasstime.ui.territories.address

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimeInput
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.models.DelegateUser
import com.weldato.hourglasstime.models.HGTag
import com.weldato.hourglasstime.models.TerritoryAddressStatus
import com.weldato.hourglasstime.models.TerritoryAddressVisit
import com.weldato.hourglasstime.ui.common.HGHorizontalTagsView
import com.weldato.hourglasstime.ui.common.LabelWithDatePicker
import java.time.LocalDate
import kotlinx.datetime.LocalTime
import kotlinx.datetime.toJavaLocalDate

/**
 * The form for one visit: date, time, status, who visited (when the user reports for others),
 * notes, and the address tags to save with it. A new visit starts now, by the signed-in user.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TerritoryAddressVisitDialog(
    editingVisit: TerritoryAddressVisit?,
    delegateUsers: List<DelegateUser>,
    authenticatedUserId: Int,
    onSave: (notes: String?, date: LocalDate, time: LocalTime?, status: TerritoryAddressStatus, userId: Int) -> Unit,
    onDismiss: () -> Unit,
    isSaving: Boolean,
    error: String?,
    pendingTags: List<HGTag>,
    canEditTags: Boolean,
    onEditTags: () -> Unit,
) {
    // Taken once, so the time input doesn't move to a later time on recomposition.
    val now = remember { java.time.LocalTime.now() }
    // Kept nullable; while it is null, Save is disabled and onSave is never called.
    var date by remember { mutableStateOf<LocalDate?>(editingVisit?.visitedAt?.toJavaLocalDate() ?: LocalDate.now()) }
    // A visit without a time still opens at the current hour and minute, and saving always sends a
    // time.
    val timeState = rememberTimePickerState(
        initialHour = editingVisit?.visitedTime?.hour ?: now.hour,
        initialMinute = editingVisit?.visitedTime?.minute ?: now.minute
    )
    var status by remember { mutableStateOf(editingVisit?.status ?: TerritoryAddressStatus.NotHome) }
    // When editing, the visit's own user is kept even if no chip below matches it.
    var userId by remember { mutableStateOf(editingVisit?.userId ?: authenticatedUserId) }
    var notes by remember { mutableStateOf(editingVisit?.notes ?: "") }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Text(stringResource(R.string.schedules_territory_address_visits), style = MaterialTheme.typography.titleLarge)
        LabelWithDatePicker(
            label = stringResource(R.string.general_date),
            value = date,
            contentDescription = stringResource(R.string.general_date),
            onSelect = { date = it }
        )
        TimeInput(state = timeState)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Unknown is left out; a visit that is already Unknown shows no selected chip and is
            // saved as Unknown unless another status is picked.
            TerritoryAddressStatus.entries.filter { it != TerritoryAddressStatus.Unknown }.forEach { option ->
                FilterChip(
                    selected = status == option,
                    onClick = { status = option },
                    label = { Text(stringResource(option.stringResourceId)) }
                )
            }
        }
        // Only a user who reports for others chooses who made the visit.
        if (delegateUsers.size > 1) {
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                delegateUsers.forEach { user ->
                    FilterChip(
                        selected = userId == user.id,
                        onClick = { userId = user.id },
                        label = { Text(user.displayName) }
                    )
                }
            }
        }
        OutlinedTextField(
            value = notes,
            onValueChange = { notes = it },
            label = { Text(stringResource(R.string.userinfo_emergency_notes)) },
            modifier = Modifier.fillMaxWidth()
        )
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(R.string.tags_title), modifier = Modifier.weight(1f))
            // Without edit rights the heading stays and only the button is hidden.
            if (canEditTags) {
                TextButton(onClick = onEditTags) { Text(stringResource(R.string.general_edit)) }
            }
        }
        if (pendingTags.isNotEmpty()) HGHorizontalTagsView(tags = pendingTags)
        error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The spinner shows beside the buttons while Save is disabled.
            if (isSaving) CircularProgressIndicator()
            TextButton(onClick = onDismiss) { Text(stringResource(R.string.general_cancel)) }
            // Copied to a local val so the null check in onClick applies to the same value that is
            // passed on.
            val chosenDate = date
            Button(
                onClick = {
                    if (chosenDate != null) {
                        // Blank notes are sent as null, so three spaces give null. Only the hour
                        // and minute are taken, so seconds are always zero.
                        onSave(notes.ifBlank { null }, chosenDate, LocalTime(timeState.hour, timeState.minute), status, userId)
                    }
                },
                enabled = !isSaving && chosenDate != null
            ) {
                Text(stringResource(R.string.general_save))
            }
        }
    }
}
