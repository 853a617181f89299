/*
 * Routes smpw schedule screen actions to caller callbacks and holds a composable that copies a
 * scheduled smpw event into the device calendar. Most helpers read a location, schedule or
 * request, or derive a new MySchedule state, and pass it to a callback the caller supplies.
 * ScheduleCalendarSync takes the pending ScheduleRequest, adds or removes the calendar event
 * according to the schedule's accepted flag, and reports success through onScheduleSuccess.
 * resetSchedule then drops the pending request from the state.
 */
package com.weldato.hourglasstime.ui.smpw

import android.content.ContentResolver
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.models.RedactedCongregation
import com.weldato.hourglasstime.models.SmpwLocation
import com.weldato.hourglasstime.models.SmpwSchedule
import com.weldato.hourglasstime.ui.utils.addEvent
import com.weldato.hourglasstime.ui.utils.getCalendarById
import com.weldato.hourglasstime.ui.utils.removeEvent
import java.time.LocalDateTime
import java.util.TimeZone

/**
 * Writes the value into the shared state; updateSelectedTitle uses it to store either a title or
 * null.
 */
private fun myScheduleLambda6(state: MutableState<String?>, value: String?) { state.value = value }

// Stores the title when the item is selected, clears it otherwise.
private fun updateSelectedTitle(title: String, state: MutableState<String?>, isSelected: Boolean) {
    myScheduleLambda6(
        state,
        when (isSelected) {
            true -> title
            else -> null
        }
    )
}

internal fun selectLocation(
    onSelectLocation: (Int) -> Unit,
    schedule: SmpwUiState.Ready.MySchedule.Schedule,
) {
    // The schedule must have a location: a null location throws here, before the callback runs.
    onSelectLocation(schedule.location!!.id)
}

private fun refreshSchedule(
    onUpdate: (SmpwUiState) -> Unit,
    myScheduleState: SmpwUiState.Ready.MySchedule,
) {
    // onRefresh builds the next state from the current one, and the caller decides where to store
    // it.
    onUpdate(myScheduleState.onRefresh())
}

private fun submitRequest(
    onRequestSchedule: (SmpwLocation, SmpwSchedule) -> Unit,
    request: SmpwUiState.Ready.MySchedule.ScheduleRequest,
) {
    // Splits the request into its location and schedule for the callback.
    onRequestSchedule(request.location, request.schedule)
}

private fun scheduleSucceeded(
    onUpdate: (SmpwUiState.Ready.MySchedule) -> Unit,
    myScheduleState: SmpwUiState.Ready.MySchedule,
    request: SmpwUiState.Ready.MySchedule.ScheduleRequest,
) {
    // Same state transition that ScheduleCalendarSync reports once its effect runs.
    onUpdate(myScheduleState.onScheduleSuccess(request))
}

// Syncs the scheduled smpw event with the device calendar (if the calendar exists),
// then reports the successful request once per requested schedule.
@Composable
internal fun ScheduleCalendarSync(
    myScheduleState: SmpwUiState.Ready.MySchedule,
    location: SmpwLocation,
    schedule: SmpwSchedule,
    request: SmpwUiState.Ready.MySchedule.ScheduleRequest,
    onUpdate: (SmpwUiState.Ready.MySchedule) -> Unit,
    contentResolver: ContentResolver,
) {
    val congregation: RedactedCongregation? = myScheduleState.smpwMy.self.congregation
    // Without a congregation, or without a timezone on it, the event uses the device's default
    // zone.
    val timezone = congregation?.timezone ?: TimeZone.getDefault()
    // For location "Park" this gives the smpw label followed by " - Park"; addEvent and
    // removeEvent both receive this name.
    val eventName = stringResource(R.string.smpw_smpw) + " - " + location.name
    // The date and time carry no zone, so addEvent also receives the timezone.
    val eventInstant = LocalDateTime.of(schedule.localDate, schedule.localTime)
    // Calendar edits happen once per requested schedule, and only when the stored calendar id still
    // resolves to a calendar; otherwise they are skipped, but success is still reported below.
    LaunchedEffect(request.schedule) {
        if (getCalendarById(contentResolver, myScheduleState.calendarId) != null) {
            when (schedule.accepted) {
                false -> {
                    removeEvent(
                        contentResolver,
                        myScheduleState.calendarId,
                        eventName,
                        eventInstant,
                    )
                }

                true -> {
                    addEvent(
                        contentResolver,
                        myScheduleState.calendarId,
                        eventName,
                        null,
                        eventInstant,
                        timezone,
                        schedule.durationMillis,
                    )
                }

                // A schedule with no answer yet leaves the calendar unchanged.
                null -> Unit
            }
        }
    }

    // Runs in its own coroutine, so the success report does not wait for the calendar edit to
    // finish.
    LaunchedEffect(request.schedule) {
        onUpdate(myScheduleState.onScheduleSuccess(request))
    }
}

private fun resetSchedule(
    onUpdate: (SmpwUiState.Ready.MySchedule) -> Unit,
    myScheduleState: SmpwUiState.Ready.MySchedule,
) {
    onUpdate(
        // clear the pending schedule request
        myScheduleState.copy(scheduleRequest = null)
    )
}
