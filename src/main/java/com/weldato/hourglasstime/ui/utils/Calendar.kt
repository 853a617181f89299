package com.weldato.hourglasstime.ui.utils

import android.Manifest
import android.content.ContentResolver
import android.content.ContentValues
import android.provider.CalendarContract
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalContext
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.rememberMultiplePermissionsState
import java.time.LocalDateTime
import java.time.ZoneId
import java.util.TimeZone

/**
 * Shows [content] with the app's ContentResolver once reading and writing the calendar are
 * allowed; asks for both first when they are not. A refusal calls [onPermissionsDenied].
 */
@OptIn(ExperimentalPermissionsApi::class)
@Composable
fun CalendarRequestPermissionsWhenNeeded(
    onPermissionsDenied: () -> Unit = {},
    content: @Composable (ContentResolver) -> Unit,
) {
    val context = LocalContext.current
    val permissionsState = rememberMultiplePermissionsState(
        listOf(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
    ) { results ->
        if (!results.values.all { it }) onPermissionsDenied()
    }
    if (permissionsState.allPermissionsGranted) {
        content(context.contentResolver)
    } else {
        LaunchedEffect(Unit) { permissionsState.launchMultiplePermissionRequest() }
    }
}

/**
 * The display name of the device calendar [calendarId], or null when there is no such calendar.
 */
fun getCalendarById(contentResolver: ContentResolver, calendarId: Long): String? =
    contentResolver.query(
        CalendarContract.Calendars.CONTENT_URI,
        arrayOf(CalendarContract.Calendars._ID, CalendarContract.Calendars.CALENDAR_DISPLAY_NAME),
        "${CalendarContract.Calendars._ID} = ?",
        arrayOf(calendarId.toString()),
        null,
    )?.use { cursor -> if (cursor.moveToFirst()) cursor.getString(1) ?: "" else null }

/**
 * Adds an event starting at [assignmentDateTime] (wall-clock time in [timeZone]) and lasting
 * [durationMillis] to the calendar [calendarId]. An event with the same title and start that is
 * already there is not added again.
 */
fun addEvent(
    contentResolver: ContentResolver,
    calendarId: Long,
    title: String,
    notes: String?,
    assignmentDateTime: LocalDateTime,
    timeZone: TimeZone,
    durationMillis: Long?,
    location: String? = null,
) {
    val start = assignmentDateTime.atZone(timeZone.toZoneId()).toInstant().toEpochMilli()
    val existing = contentResolver.query(
        CalendarContract.Events.CONTENT_URI,
        arrayOf(CalendarContract.Events._ID),
        "${CalendarContract.Events.CALENDAR_ID} = ? AND ${CalendarContract.Events.TITLE} = ? AND ${CalendarContract.Events.DTSTART} = ?",
        arrayOf(calendarId.toString(), title, start.toString()),
        null,
    )?.use { it.count } ?: 0
    if (existing > 0) return
    val values = ContentValues().apply {
        put(CalendarContract.Events.CALENDAR_ID, calendarId)
        put(CalendarContract.Events.TITLE, title)
        put(CalendarContract.Events.DESCRIPTION, notes)
        put(CalendarContract.Events.EVENT_LOCATION, location)
        put(CalendarContract.Events.DTSTART, start)
        put(CalendarContract.Events.DTEND, start + (durationMillis ?: 0L))
        put(CalendarContract.Events.EVENT_TIMEZONE, timeZone.id)
    }
    contentResolver.insert(CalendarContract.Events.CONTENT_URI, values)
}

/**
 * Deletes the events titled [title] in the calendar [calendarId] that start on the day of
 * [assignmentDate] (in the device's time zone); the time of day plays no part.
 */
fun removeEvent(
    contentResolver: ContentResolver,
    calendarId: Long,
    title: String,
    assignmentDate: LocalDateTime,
) {
    val zone = ZoneId.systemDefault()
    val day = assignmentDate.toLocalDate()
    val dayStart = day.atStartOfDay(zone).toInstant().toEpochMilli()
    val dayEnd = day.plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli()
    contentResolver.delete(
        CalendarContract.Events.CONTENT_URI,
        "${CalendarContract.Events.CALENDAR_ID} = ? AND ${CalendarContract.Events.TITLE} = ? AND ${CalendarContract.Events.DTSTART} >= ? AND ${CalendarContract.Events.DTSTART} < ?",
        arrayOf(calendarId.toString(), title, dayStart.toString(), dayEnd.toString()),
    )
}
