/*
 * Renders a card where the user puts themselves or a paired user on a waitlist for one shift on a
 * chosen day, and lists the waitlist entries they already have. The remembered states hold the
 * chosen user, shift, note and date, and menu and dialog visibility. The date dialog, the
 * dropdowns and the add button all read and write these same holders. The date is kept as an ISO
 * string and parsed on each recomposition, and that date decides which zone defaults are offered.
 * The add button hands the state holders to submitWaitlist, and each listed entry's delete goes
 * through sendWaitlistChange, both with onUpdateWaitlist.
 */
package com.weldato.hourglasstime.ui.smpw

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SelectableDates
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.models.SmpwUser
import com.weldato.hourglasstime.models.SmpwZoneDefault
import com.weldato.hourglasstime.models.SmpwZoneWaitlist
import com.weldato.hourglasstime.ui.theme.HGTheme
import com.weldato.hourglasstime.ui.utils.formattedLocalDate
import com.weldato.hourglasstime.ui.utils.localizedTimeRange
import com.weldato.hourglasstime.ui.utils.parseTime
import java.time.LocalDate

// Card for adding the user's own waitlist entries and listing the existing ones.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun WaitlistCard(
    uiState: SmpwUiState.Ready.Availability,
    onUpdateWaitlist: (add: List<SmpwZoneWaitlist>, remove: List<SmpwZoneWaitlist>) -> Unit,
) {
    val availability = uiState
    // The user and the users paired with them can be put on the waitlist.
    val selfId = uiState.smpwUser.id
    // Only pairings whose rule is exactly "pair" and that name the user on either side count, and
    // the other side's id is kept. For example, a pairing (userId=5, otherUserId=9) with selfId 9
    // yields 5.
    val pairedIds = uiState.smpwPairings
        .filter { it.rule == "pair" && (it.userId == selfId || it.otherUserId == selfId) }
        .map { if (it.userId == selfId) it.otherUserId else it.userId }
    // Self is always first. Paired ids with no match in smpwUsers are not listed, and an id paired
    // twice still adds that user only once, because smpwUsers is filtered by membership.
    val users: List<SmpwUser> = listOf(uiState.smpwUser) + uiState.smpwUsers.filter { it.id in pairedIds }
    // Both flags read waitlistSaving. While it is set, the spinner takes the place of the add
    // button.
    val isLoading = uiState.waitlistSaving
    val isBusy = uiState.waitlistSaving
    val waitlistEntries = uiState.smpwMy.waitlist
    // These holders are remembered without keys, so a new uiState does not reset the chosen shift,
    // note or user.
    val selectedZone = remember { mutableStateOf<SmpwZoneDefault?>(null) }
    val note = remember { mutableStateOf("") }
    // Since users always holds self, this starts as self's id. The add click only submits while
    // the value is above zero.
    val selectedUserId = remember {
        mutableIntStateOf(
            users.firstOrNull()?.id ?: 0
        )
    }
    val userMenuOpen = remember { mutableStateOf(false) }

    // Opens and closes the date dialog. Only the dialog's own buttons and dismissal set it back to
    // false.
    val datePickerOpen = remember { mutableStateOf(false) }
    // The chosen day as an ISO yyyy-MM-dd string, today at first.
    val dateFallback = remember { mutableStateOf(LocalDate.now().toString()) }
    // Re-parsed on every recomposition. The string only ever comes from LocalDate.toString, so it
    // always parses.
    val date = LocalDate.parse(dateFallback.value)
    // Today counts as allowed because isBefore is false for equal dates, so a date equal to today
    // gives true.
    val isFutureDate = !date.isBefore(LocalDate.now())
    // The shifts the zone defaults offer on the chosen day of the week.
    val zoneDefaults = uiState.smpwZoneDefaults.filter { it.enabled && it.dow == date.dayOfWeek.value }

    if (datePickerOpen.value) {
        // Today's midnight in UTC epoch milliseconds is the epoch day times 86,400,000. For
        // example, epoch day 20000 gives 1,728,000,000,000. It is remembered only while the dialog
        // stays open.
        val todayMs = remember {
            LocalDate.now().toEpochDay() * 24L * 60L * 60L * 1000L
        }
        // The picker opens on the chosen date if it is not in the past, otherwise on today. The
        // null check never fails, because parse returns a value.
        val datePickerState = rememberDatePickerState(
            initialSelectedDateMillis = if (date != null && !date.isBefore(LocalDate.now())) {
                date.toEpochDay() * 24L * 60L * 60L * 1000L
            } else {
                todayMs
            },
            selectableDates = object : SelectableDates {
                // The picker passes each day as UTC midnight millis, so comparing with todayMs
                // greys out exactly the days before today.
                override fun isSelectableDate(utcTimeMillis: Long): Boolean = utcTimeMillis >= todayMs
            }
        )
        DatePickerDialog(
            onDismissRequest = { datePickerOpen.value = false },
            confirmButton = {
                TextButton(onClick = {
                    datePickerState.selectedDateMillis?.let { millis ->
                        val selected = LocalDate.ofEpochDay(millis / (24L * 60L * 60L * 1000L))
                        // The date is checked again on confirm against the current day, so a past
                        // day never reaches dateFallback even if todayMs was computed on an
                        // earlier day.
                        if (!selected.isBefore(LocalDate.now())) {
                            // The picked date is kept as an ISO yyyy-MM-dd string; a new date
                            // clears the shift, which must be picked again for that day.
                            dateFallback.value = selected.toString()
                            selectedZone.value = null
                        }
                    }
                    datePickerOpen.value = false
                }) { Text(stringResource(R.string.general_ok)) }
            },
            dismissButton = {
                TextButton(onClick = { datePickerOpen.value = false }) {
                    Text(stringResource(R.string.general_cancel))
                }
            },
        ) { DatePicker(state = datePickerState) }
    }

    // The shift dropdown has its own open flag, separate from the user menu.
    val zoneMenuOpen = remember { mutableStateOf(false) }

    Card {
        Column(modifier = Modifier.padding(HGTheme.localPaddings.default)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = stringResource(R.string.smpw_waitlist),
                    style = MaterialTheme.typography.titleMedium,
                )
                if (isLoading) {
                    CircularProgressIndicator(modifier = Modifier.size(24.dp))
                } else {
                    // The lambda is rebuilt only when availability or the callback changes. It
                    // passes the state holders rather than their values, so a click still sees the
                    // latest selections.
                    IconButton(
                        onClick = remember(availability, onUpdateWaitlist) {
                            {
                                // This guard adds to the enabled rule below, which needs a shift,
                                // a date of today or later and no save in progress.
                                if (selectedUserId.intValue > 0) submitWaitlist(
                                    availability,
                                    onUpdateWaitlist,
                                    selectedZone,
                                    dateFallback,
                                    selectedUserId,
                                    note,
                                )
                            }
                        },
                        enabled = selectedZone.value != null && isFutureDate && !isBusy,
                    ) {
                        Icon(
                            imageVector = Icons.Default.Add,
                            contentDescription = stringResource(R.string.smpw_add_to_waitlist),
                        )
                    }
                }
            }

            Spacer(modifier = Modifier.height(HGTheme.localPaddings.tiny))

            // The user picker appears only when at least one paired user was found. Otherwise self
            // stays selected.
            if (users.size > 1) {
                ExposedDropdownMenuBox(
                    expanded = userMenuOpen.value,
                    onExpandedChange = { userMenuOpen.value = !userMenuOpen.value },
                ) {
                    // The field shows the display name of the selected id, or stays empty if that
                    // id is not among users.
                    OutlinedTextField(
                        value = users.firstOrNull { it.id == selectedUserId.intValue }?.displayName ?: "",
                        onValueChange = {},
                        modifier = Modifier.fillMaxWidth().menuAnchor(),
                        readOnly = true,
                        label = { Text(stringResource(R.string.smpw_select_user_label)) },
                        trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = userMenuOpen.value) },
                    )
                    ExposedDropdownMenu(
                        expanded = userMenuOpen.value,
                        onDismissRequest = { userMenuOpen.value = false },
                    ) {
                        users.forEach { user ->
                            DropdownMenuItem(
                                text = { Text(user.displayName) },
                                onClick = remember(user) {
                                    {
                                        // This switches the user who will be put on the waitlist
                                        // and closes the menu.
                                        selectedUserId.intValue = user.id
                                        userMenuOpen.value = false
                                    }
                                },
                            )
                        }
                    }
                }
                Spacer(modifier = Modifier.height(HGTheme.localPaddings.tiny))
            }

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = stringResource(R.string.general_date),
                    style = MaterialTheme.typography.bodyMedium,
                )
                TextButton(
                    onClick = { datePickerOpen.value = true },
                ) {
                    // If formattedLocalDate returns null, the raw ISO string is shown instead.
                    Text(date!!.formattedLocalDate() ?: dateFallback.value)
                }
            }

            // The past-date warning matches the rule that disables the add button.
            if (!isFutureDate) {
                Text(
                    text = stringResource(R.string.smpw_only_future_dates_allowed),
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                )
            }

            // With no shifts, the message tells a past date apart from a day that has no enabled
            // zone defaults.
            if (zoneDefaults.isEmpty()) {
                Text(
                    text = if (isFutureDate) stringResource(R.string.smpw_no_shifts_for_day) else stringResource(R.string.smpw_select_valid_date_first),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            } else {
                ExposedDropdownMenuBox(
                    expanded = zoneMenuOpen.value,
                    onExpandedChange = { zoneMenuOpen.value = !zoneMenuOpen.value },
                ) {
                    // The field shows the chosen shift as a start–end range, or the raw time when
                    // it cannot be parsed, or stays empty when no shift is chosen.
                    OutlinedTextField(
                        value = selectedZone.value?.let { z ->
                            val s = z.time.parseTime()
                            // The end is the start plus duration minutes. For example, 09:00 with
                            // 120 gives 11:00.
                            val e = s?.plusMinutes(z.duration)
                            if (s != null && e != null) localizedTimeRange(s, e)
                            else z.time ?: ""
                        } ?: "",
                        onValueChange = {},
                        modifier = Modifier.fillMaxWidth().menuAnchor(),
                        readOnly = true,
                        label = { Text(stringResource(R.string.smpw_shift_time_label)) },
                        trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = zoneMenuOpen.value) },
                    )
                    ExposedDropdownMenu(
                        expanded = zoneMenuOpen.value,
                        onDismissRequest = { zoneMenuOpen.value = false },
                    ) {
                        zoneDefaults.forEach { z ->
                            val s = z.time.parseTime()
                            val e = s?.plusMinutes(z.duration)
                            // Each menu item uses the same range rule as the field above, so the
                            // label matches the selection.
                            val rangeDisplay = if (s != null && e != null) localizedTimeRange(s, e) else z.time
                            DropdownMenuItem(
                                text = { Text(rangeDisplay) },
                                onClick = remember(z) { {
                                    selectedZone.value = z
                                    zoneMenuOpen.value = false
                                } },
                            )
                        }
                    }
                }
            }

            Spacer(modifier = Modifier.height(HGTheme.localPaddings.tiny))

            // The note is free text shown on two to four lines. It is not cleared here after
            // adding.
            OutlinedTextField(
                value = note.value,
                onValueChange = { note.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.general_note)) },
                singleLine = false,
                maxLines = 4,
                minLines = 2,
            )

            // The list and its header appear only when the user already has waitlist entries.
            if (waitlistEntries.isNotEmpty()) {
                Spacer(modifier = Modifier.height(HGTheme.localPaddings.default))
                Text(
                    text = stringResource(R.string.smpw_my_waitlist),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelMedium,
                )
                waitlistEntries.forEach { entry ->
                    val userMap = availability.smpwUsers.associateBy { it.id }
                    WaitlistEntryRow(
                        waitlist = entry,
                        userMap = userMap,
                        selfId = selfId,
                        onDelete = remember(onUpdateWaitlist, entry) { { sendWaitlistChange(onUpdateWaitlist, entry) } },
                    )
                    // A divider follows every entry, including the last one.
                    HorizontalDivider()
                }
            }
        }
    }
}
