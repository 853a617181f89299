/*
 * Holds one deserialized weekly entry, turns its weekday, start time and duration in hours into a
 * localized day-and-time-range label, and sorts entries by location, then weekday, then time text.
 */
package com.weldato.hourglasstime.models

import com.weldato.hourglasstime.ui.utils.localizedTimeRange
import com.weldato.hourglasstime.ui.utils.localizedWeekday
import com.weldato.hourglasstime.ui.utils.parseTime
import java.time.DayOfWeek
import java.time.LocalTime
import java.time.ZoneOffset
import java.time.ZonedDateTime
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PublicWitnessingDefault(
    val id: Int,
    @SerialName("location_id")
    val locationId: Int,
    val dow: Int,
    val time: String,
    val duration: String,
    val slots: Int
) : Comparable<PublicWitnessingDefault> {

    // Duration is stored in hours; unparsable values count as one hour
    val durationMinutes: Long by lazy {
        ((duration.toDoubleOrNull() ?: 1.0) * 60).toLong()
    }

    /**
     * Takes the matching weekday of the current UTC week; DayOfWeek.of throws unless dow is 1 to
     * 7, and an unparsable time keeps the current UTC hour and minute.
     */
    val localizedDayAndTime: String by lazy {
        var timeStart = ZonedDateTime.now(ZoneOffset.UTC).with(DayOfWeek.of(dow))
        val parsedTime: LocalTime? = parseTime(time)
        if (parsedTime != null) {
            timeStart = timeStart.withHour(parsedTime.hour).withMinute(parsedTime.minute)
        }
        // For example, duration "1.5" gives 90 minutes, so a 10:00 start ends at 11:30.
        val timeEnd = timeStart.plusMinutes(durationMinutes)
        "${localizedWeekday(timeStart.toLocalDate())} ${localizedTimeRange(timeStart, timeEnd)}"
    }

    override fun compareTo(other: PublicWitnessingDefault): Int =
        if (locationId == other.locationId) {
            if (dow == other.dow) {
                // Times compare as text, so "9:00" sorts after "10:00" unless zero-padded.
                time.compareTo(other.time)
            } else {
                dow - other.dow
            }
        } else {
            locationId - other.locationId
        }
}
