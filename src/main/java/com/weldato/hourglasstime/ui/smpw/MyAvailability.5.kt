/*
 * Builds the waitlist form actions for the availability screen: it submits a new entry from the
 * chosen zone slot, date, seat count and note, removes an existing entry, and provides the date
 * picker's buttons and body. All form state lives in MutableState holders owned by the caller, and
 * the small setters write into them. The confirm button stores the picked day as an ISO date
 * string and clears the zone. submitWaitlist later parses that string, and every change goes out
 * through onWaitlistChange as separate add and remove lists.
 */
package com.weldato.hourglasstime.ui.smpw

import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.weldato.hourglasstime.models.SmpwZoneDefault
import com.weldato.hourglasstime.models.SmpwZoneWaitlist
import com.weldato.hourglasstime.ui.common.hgDatePickerColors
import com.weldato.hourglasstime.ui.utils.parseTime
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

private fun setWaitlistNote(state: MutableState<String>, value: String) { state.value = value }
private fun setWaitlistZone(state: MutableState<SmpwZoneDefault?>, value: SmpwZoneDefault?) { state.value = value }
private fun setZoneMenuOpen(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun setWaitlistDate(state: MutableState<String>, value: String) { state.value = value }
private fun setDatePickerOpen(state: MutableState<Boolean>, value: Boolean) { state.value = value }

// Adds a waitlist entry for the selected zone slot on the chosen date, then clears the note.
internal fun submitWaitlist(
    availability: SmpwUiState.Ready.Availability,
    onWaitlistChange: (add: List<SmpwZoneWaitlist>, remove: List<SmpwZoneWaitlist>) -> Unit,
    waitlistZone: MutableState<SmpwZoneDefault?>,
    waitlistDate: MutableState<String>,
    waitlistSeats: MutableIntState,
    waitlistNote: MutableState<String>,
) {
    // Returns without calling onWaitlistChange when no zone is selected or its time string does
    // not parse.
    val zone = waitlistZone.value ?: return
    val time = zone.time.parseTime() ?: return
    // Expects the yyyy-MM-dd text written by the confirm button; text in any other format throws
    // DateTimeParseException.
    val date = LocalDate.parse(waitlistDate.value)
    val startDateTime = LocalDateTime.of(date, time)
    // The local date and time are read as UTC, so a 09:30 slot becomes a start ending in
    // T09:30:00Z.
    val start = DateTimeFormatter.ISO_INSTANT.format(
        startDateTime.atOffset(ZoneOffset.UTC),
    )
    // The new entry has id 0 and falls back to root zone id 0 when none is set. The zone duration
    // is truncated to Int, and nothing is removed.
    onWaitlistChange(
        listOf(
            SmpwZoneWaitlist(
                0L,
                availability.smpwMy.self.smpwRootZoneId ?: 0L,
                waitlistSeats.intValue,
                start,
                zone.duration.toInt(),
                waitlistNote.value,
            ),
        ),
        emptyList(),
    )
    // Only the note resets; the zone, date and seat count stay for the next submission.
    setWaitlistNote(waitlistNote, "")
}

private fun selectWaitlistZone(
    zone: SmpwZoneDefault,
    waitlistZone: MutableState<SmpwZoneDefault?>,
    zoneMenuOpen: MutableState<Boolean>,
) {
    setWaitlistZone(waitlistZone, zone)
    setZoneMenuOpen(zoneMenuOpen, false)
}

internal fun sendWaitlistChange(
    onWaitlistChange: (add: List<SmpwZoneWaitlist>, remove: List<SmpwZoneWaitlist>) -> Unit,
    waitlist: SmpwZoneWaitlist,
) {
    // Sends the entry only in the remove list, with nothing added.
    onWaitlistChange(emptyList(), listOf(waitlist))
}

@Composable
private fun datePickerConfirmButton(
    dateState: DatePickerState,
    waitlistDate: MutableState<String>,
    waitlistZone: MutableState<SmpwZoneDefault?>,
    datePickerOpen: MutableState<Boolean>,
) {
    TextButton(
        onClick = {
            val millis = dateState.selectedDateMillis
            if (millis != null) {
                // The picker reports the selected day as UTC midnight, so converting at UTC keeps
                // the same calendar day.
                setWaitlistDate(
                    waitlistDate,
                    Instant.ofEpochMilli(millis)
                        .atOffset(ZoneOffset.UTC)
                        .toLocalDate()
                        .toString(),
                )
                // A zone chosen for the previous date is cleared and must be chosen again.
                setWaitlistZone(waitlistZone, null)
            }
            setDatePickerOpen(datePickerOpen, false)
        },
    ) {
        Text(text = "Done")
    }
}

@Composable
private fun datePickerCancelButton(datePickerOpen: MutableState<Boolean>) {
    TextButton(onClick = { setDatePickerOpen(datePickerOpen, false) }) {
        Text(text = "Cancel")
    }
}

@Composable
private fun datePickerContent(dateState: DatePickerState) {
    DatePicker(
        state = dateState,
        colors = hgDatePickerColors(),
    )
}
