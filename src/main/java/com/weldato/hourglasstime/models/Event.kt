/*
 * Event is a serializable dated event whose date fields stay as strings and are parsed into
 * LocalDate only on first use. dateDescription turns COVisit and Convention events into a day
 * range within their week, shifted by startDowOffset, and any other event into its full date.
 * description() reads string resources, so it can only run during composition. compareTo sorts by
 * date, then by event type, then by id.
 */
package com.weldato.hourglasstime.models

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.weldato.hourglasstime.ui.utils.localizedDateRange
import com.weldato.hourglasstime.ui.utils.localizedFull
import java.time.DayOfWeek
import java.time.LocalDate
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Event(
    val id: Int,
    val date: String,
    val week: String,
    @Serializable(with = EventTypeSerializer::class)
    val event: EventType?,
    @SerialName("custom_title")
    val customTitle: String,
    @SerialName("custom_body")
    val customBody: String,
    val customShowOnMeetingSchedule: Boolean,
    val customNewWeekday: Int,
    val global: Boolean,
    val startDowOffset: Int? = null,
) : Comparable<Event> {
    /**
     * A malformed string throws on first access here, not when the event is deserialized.
     */
    val eventDate: LocalDate by lazy { LocalDate.parse(date) }
    val eventWeek: LocalDate by lazy { LocalDate.parse(week) }

    val dateDescription: String by lazy {
        val startDay: LocalDate
        val endDay: LocalDate
        // A missing offset means the events start on their usual weekday
        val offset = startDowOffset ?: 0
        when (event) {
            EventType.COVisit -> {
                // with(DayOfWeek) moves within the Monday-to-Sunday week of eventWeek, and the
                // offset then shifts both ends by whole days.
                startDay = eventWeek.with(DayOfWeek.TUESDAY).plusDays(offset.toLong())
                endDay = eventWeek.with(DayOfWeek.SUNDAY).plusDays(offset.toLong())
                localizedDateRange(startDay, endDay)
            }
            EventType.Convention -> {
                // An offset of 1 moves this Friday-to-Sunday range to Saturday-to-Monday.
                startDay = eventWeek.with(DayOfWeek.FRIDAY).plusDays(offset.toLong())
                endDay = eventWeek.with(DayOfWeek.SUNDAY).plusDays(offset.toLong())
                localizedDateRange(startDay, endDay)
            }
            else -> eventDate.localizedFull()
        }
    }

    @Composable
    fun description(): String = when (event) {
        null -> ""
        // Surrounding whitespace is dropped, so a blank title gives an empty description.
        EventType.Custom -> "$customTitle".trim()
        else -> stringResource(event.resourceId())
    }

    override operator fun compareTo(other: Event): Int {
        // takeIf turns an equal date into null, so the elvis moves on to the type and then the id.
        return eventDate.compareTo(other.eventDate).takeIf { it != 0 }
            ?: (if (event != other.event)
                (event?.ordinal ?: 0) - (other.event?.ordinal ?: 0)
            else id - other.id)
    }
}
