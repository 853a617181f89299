/*
 * Shows the user's own shift schedules as a lazy list grouped by date, picks which section starts
 * expanded, and follows up on a save request held in the UI state. The request's status picks the
 * path: a failure opens a retry or cancel dialog, and a success with a positive calendar id asks
 * for calendar permissions and hands the content resolver to a calendar sync. A success without a
 * calendar just reports success. The composable never changes the state itself; each branch
 * reports a copy of the ready state through onUpdateUiState. The private helpers turn an accepted
 * shift into calendar event values and insert them.
 */
package com.weldato.hourglasstime.ui.smpw

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.ContentValues
import android.provider.CalendarContract
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.models.AsyncWork
import com.weldato.hourglasstime.models.SmpwLocation
import com.weldato.hourglasstime.models.SmpwSchedule
import com.weldato.hourglasstime.ui.common.ErrorDialog
import com.weldato.hourglasstime.ui.common.ErrorDialogWithRetryCancel
import com.weldato.hourglasstime.ui.utils.CalendarRequestPermissionsWhenNeeded
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.time.LocalDate

@Composable
fun MySchedule(
    uiState: SmpwUiState.Ready.MySchedule,
    onUpdateUiState: (SmpwUiState) -> Unit,
    onNavigateToLocation: (locationId: Int) -> Unit,
    onSaveSchedule: (SmpwLocation, SmpwSchedule) -> Unit,
    onLoadLocationSchedules: (locationId: Int, timezone: String) -> Unit,
    onAssignShift: (SmpwSchedule) -> Unit
) {
    // The context is read here because the LazyColumn content lambda is not composable, so
    // LocalContext cannot be read inside scheduleLazyContent's builder.
    val context = LocalContext.current

    // if there are no schedules and no open scheduling zones, tell the user that no schedules are available
    if (uiState.schedules.isEmpty() && !uiState.hasOpenSchedulingZones) {
        // The box takes half the screen height so the centered message sits in the upper area. The
        // LazyColumn below is still composed, and here it is empty.
        Box(modifier = Modifier.fillMaxWidth().fillMaxHeight(0.5f), contentAlignment = Alignment.TopStart) {
            Text(stringResource(R.string.schedules_not_available), modifier = Modifier.align(Alignment.Center))
        }
    }

    // preselect the first open location when there are open scheduling zones and nothing is selected yet
    LaunchedEffect(uiState.smpwLocations, uiState.smpwMy.zoneAssignments) {
        // Checking for a null selection keeps a location the user already picked. Checking that
        // openLocations is non-empty keeps first() from throwing.
        if (uiState.hasOpenSchedulingZones && uiState.selectedLocationId == null && uiState.openLocations.isNotEmpty()) {
            onUpdateUiState(uiState.copy(selectedLocationId = uiState.openLocations.first().id))
        }
    }

    // groupBy keeps each date's schedules in their original order, and it orders the keys by the
    // first time each date appears.
    val dateMap = uiState.schedules.groupBy { it.date }
    // With schedules on two days, neither of them today, and no open zones, the earlier day's key
    // is chosen. Open zones pick the shift finder instead, and no schedules with no zones gives
    // null, so nothing is expanded. The keys recompute this choice when the set of dates or the
    // zone flag changes.
    val defaultExpandedItem = rememberSaveable(dateMap.keys, uiState.hasOpenSchedulingZones) {
        val today = LocalDate.now()
        mutableStateOf(
            if (dateMap.containsKey(today)) "day-$today"
            else if (uiState.hasOpenSchedulingZones) "smpw-shift-finder"
            else dateMap.keys.minOrNull()?.let { "day-$it" }
        )
    }

    LazyColumn(modifier = Modifier.fillMaxWidth()) {
        scheduleLazyContent(
            uiState,
            dateMap,
            defaultExpandedItem,
            onUpdateUiState,
            onLoadLocationSchedules,
            onAssignShift,
            onNavigateToLocation,
            context,
            onSaveSchedule,
        )
    }

    uiState.scheduleRequest?.also { scheduleRequest ->
        when (scheduleRequest.status) {
            is AsyncWork.Failure -> {
                // A throwable without a message falls back to the localized unknown-error text.
                val errorMessage = scheduleRequest.status.throwable.message
                    ?: stringResource(R.string.general_unknown_error)

                // show an error saving the schedule to the calendar
                ErrorDialogWithRetryCancel(
                    errorMessage,
                    onRetry = {
                        onSaveSchedule(
                            scheduleRequest.location,
                            scheduleRequest.schedule
                        )
                    },
                    onCancel = {
                        onUpdateUiState(
                            uiState.copy(scheduleRequest = null)
                        )
                    }
                )
            }

            is AsyncWork.Successful -> {
                val localScheduleRequest = scheduleRequest.schedule
                val localSmpwLocation = scheduleRequest.location
                // A calendar id of zero or less means no calendar is set, so nothing is written
                // and success is reported directly.
                if (uiState.calendarId > 0) {
                    // If permissions are denied, the request is turned into an error state through
                    // onScheduleError instead of being dropped.
                    CalendarRequestPermissionsWhenNeeded(
                        onPermissionsDenied = { onUpdateUiState(uiState.onScheduleError(scheduleRequest)) }
                    ) { resolver ->
                        ScheduleCalendarSync(uiState, localSmpwLocation, localScheduleRequest, scheduleRequest, onUpdateUiState, resolver)
                    }
                } else {
                    // Keying on the schedule reports success once per schedule, not on every
                    // recomposition.
                    LaunchedEffect(scheduleRequest.schedule) {
                        onUpdateUiState(uiState.onScheduleSuccess(scheduleRequest))
                    }
                }
            }

            is AsyncWork.InProgress -> {
            }

            // InProgress and a null status draw nothing, so the request stays pending until its
            // status changes.
            null -> {
            }
        }
    }

    uiState.shiftAssignError?.also { shiftAssignError ->
        val errorMessage = shiftAssignError.message ?: stringResource(R.string.general_unknown_error)
        // Dismissing the dialog clears shiftAssignError, which removes the dialog on the next
        // composition.
        ErrorDialog(
            errorMessage,
            onDismiss = { onUpdateUiState(uiState.copy(shiftAssignError = null)) },
        )
    }
}

/**
 * Not called: it writes accepted shifts only, so a declined shift's event stayed; ScheduleCalendarSync
 * adds and removes.
 */
@SuppressLint("MissingPermission")
@Composable
private fun SaveScheduleToCalendar(
    schedule: SmpwUiState.Ready.MySchedule,
    localSmpwLocation: SmpwLocation,
    localScheduleRequest: SmpwSchedule,
    scheduleRequest: SmpwUiState.Ready.MySchedule.ScheduleRequest,
    onUpdateUiState: (SmpwUiState) -> Unit,
    resolver: ContentResolver
) {
    // The effect restarts, and inserts again, whenever any of these keys changes.
    LaunchedEffect(
        schedule,
        localSmpwLocation,
        localScheduleRequest,
    ) {
        // A null event id leaves _ID unset, so the provider assigns one. Null comes back for a
        // shift that is not accepted.
        val newEvent = scheduleRequest.schedule.toAddEvent(
            calendarId = schedule.calendarId,
            eventId = null,
            location = localSmpwLocation
        )

        // The insert is blocking provider I/O, so it runs off the main thread.
        withContext(Dispatchers.IO) {
            // When newEvent is null the chain yields null and the also block is skipped, so
            // neither success nor error is reported.
            newEvent?.let {
                val uri = resolver.insert(
                    CalendarContract.Events.CONTENT_URI,
                    it
                )

                // the new event's id is the last path segment of the inserted uri
                uri?.lastPathSegment?.toLong() != null
            }?.also { addWorked ->
                if (addWorked) {
                    onUpdateUiState(schedule.onScheduleSuccess(scheduleRequest))
                } else {
                    onUpdateUiState(schedule.onScheduleError(scheduleRequest))
                }
            }
        }
    }
}

/**
 * The calendar row of an accepted shift at [location]: it starts at the shift's instant and lasts
 * its duration. A shift that is not accepted gives null, so no event is written for it.
 */
private fun SmpwSchedule.toAddEvent(
    calendarId: Long,
    eventId: Long?,
    location: SmpwLocation,
): ContentValues? {
    // accepted is nullable, and both false and null count as not accepted.
    if (accepted != true) return null
    // DTSTART and DTEND take epoch milliseconds, so the zoned time is converted to an instant
    // first.
    val start = utcDateTime.toInstant().toEpochMilli()
    return ContentValues().apply {
        eventId?.let { put(CalendarContract.Events._ID, it) }
        put(CalendarContract.Events.CALENDAR_ID, calendarId)
        put(CalendarContract.Events.TITLE, location.name)
        put(CalendarContract.Events.DTSTART, start)
        // For example, a start of 1,000,000 ms and a durationMillis of 3,600,000 give an end of
        // 4,600,000 ms, one hour later.
        put(CalendarContract.Events.DTEND, start + durationMillis)
        // The calendar provider needs a time zone for events that are not all-day, and the id is
        // taken from the shift's own zone.
        put(CalendarContract.Events.EVENT_TIMEZONE, utcDateTime.zone.id)
    }
}
