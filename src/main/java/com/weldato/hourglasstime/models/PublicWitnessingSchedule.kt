/*
 * Models one scheduled public witnessing entry from serialized data. Its local start, end, display
 * range and shift are derived lazily from the raw datetime and duration strings, each once on
 * first access.
 */
package com.weldato.hourglasstime.models

import com.weldato.hourglasstime.ui.utils.localizedTimeRange
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.time.ZonedDateTime
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PublicWitnessingSchedule(
    val id: Int,
    @SerialName("location_id")
    val locationId: Int,
    // ISO-8601 date-time with offset, as accepted by ZonedDateTime.parse
    val datetime: String,
    val duration: String, // in hours
    @SerialName("assignee_id")
    val assigneeId: Int?,
    val notes: String?
) : Comparable<PublicWitnessingSchedule> {
    val localDateTime: LocalDateTime by lazy {
        // Dropping the offset keeps the wall-clock time as written, not a converted instant.
        ZonedDateTime.parse(datetime).toLocalDateTime()
    }

    // Falls back to one hour when the duration is not a number
    private val durationMinutes: Long by lazy {
        ((duration.toDoubleOrNull() ?: 1.0) * 60.0).toLong()
    }

    val end: LocalDateTime by lazy {
        // For example, duration "1.5" with start 09:00 gives 90 minutes, ending at 10:30.
        localDateTime.plusMinutes(durationMinutes)
    }

    val fullTimeRange: String by lazy {
        // Both times are tagged UTC without conversion, so the values passed on keep the same
        // wall-clock times as localDateTime and end.
        localizedTimeRange(
            localDateTime.atZone(ZoneOffset.UTC),
            end.atZone(ZoneOffset.UTC)
        )
    }

    val shift: PublicWitnessingShift by lazy {
        PublicWitnessingShift(
            locationId,
            localDateTime,
            durationMinutes.toInt()
        )
    }

    /**
     * Orders by wall-clock start, so offsets in the source strings are ignored.
     */
    override fun compareTo(other: PublicWitnessingSchedule): Int =
        this.localDateTime.compareTo(other.localDateTime)
}
