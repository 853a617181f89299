/*
 * Holds one serializable assignment reminder and works out the instant its notification should
 * fire. reminderAt moves the assignment date back by whole days from the offset, then picks a time
 * of day by notification type (a congregation meeting time, a stored start time, or a fixed
 * default) and places it in a zone. Identity rests on notificationId alone.
 */
package com.weldato.hourglasstime.models

import com.weldato.hourglasstime.ui.utils.isWeekend
import com.weldato.hourglasstime.ui.utils.parseTime
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZonedDateTime
import java.util.TimeZone
import kotlinx.serialization.Serializable

@Serializable
data class AssignmentReminder(
    val notificationId: Int,
    val assignmentDate: String,
    @Serializable(with = NotificationTypeSerializer::class)
    val notificationType: NotificationType?,
    val publicTalkAssignment: PublicTalkAssignmentForPublisher? = null,
    val otherSchedule: OtherSchedule? = null,
    val publicWitnessing: PublicWitnessingAssignment? = null,
    val maintenanceAssignment: MaintenanceAssignment? = null,
    val customAssignment: CustomAssignment? = null,
) {
    val isRecurring by lazy { otherSchedule?.weekly == true }
    val isoDate by lazy { LocalDate.parse(assignmentDate) }

    fun reminderAt(cong: Congregation, reminderOffsetHours: Int): Instant {
        val date = when {
            // Only whole days count: an offset of 36 hours moves the date back 1 day, and 23 hours
            // leaves it unchanged; the time of day is never shifted.
            reminderOffsetHours > 0 -> isoDate.minusDays((reminderOffsetHours / 24).toLong())
            else -> isoDate
        }
        return when (notificationType) {
            NotificationType.Midweek -> mmTime(cong, date)
            // An outgoing talk uses the host congregation's weekend time and timezone; without one
            // it falls back to this congregation's weekend meeting time.
            NotificationType.Weekend -> publicTalkAssignment?.let { outgoingTalkTime(date, it)} ?: wmTime(cong, date)
            // Weekend is judged on isoDate, not the shifted date, so the meeting time chosen
            // follows the assignment day.
            NotificationType.AVAttendant -> if (isoDate.isWeekend()) wmTime(cong, date) else mmTime(cong, date)
            NotificationType.Cleaning -> wmTime(cong, date)
            NotificationType.ConductFS -> withTime(date, cong, otherSchedule?.time?.let { parseTime(it) } ?: LocalTime.of(9, 0))
            NotificationType.PublicWitnessing -> withTime(date, cong, publicWitnessing?.startUtcZone?.toLocalTime() ?: LocalTime.of(9, 0))
            NotificationType.Custom -> withTime(date, cong, customAssignment?.startTime?.let { parseTime(it) } ?: LocalTime.of(9, 0))
            else -> mmTime(cong, date)
        }
    }

    private fun withTime(date: LocalDate, cong: Congregation, time: LocalTime) : Instant {
        return ZonedDateTime.of(date, time, cong.timezone.zoneId).toInstant()
    }

    private fun mmTime(cong: Congregation, date: LocalDate): Instant {
        return withTime(date, cong, parseTime(cong.mmTime) ?: LocalTime.of(19, 0))
    }

    private fun wmTime(cong: Congregation, date: LocalDate): Instant {
        return withTime(date, cong, parseTime(cong.wmTime) ?: LocalTime.of(10, 0))
    }

    private fun outgoingTalkTime(date: LocalDate, assignment: PublicTalkAssignmentForPublisher) : Instant {
        // Uses the JVM default zone when the assignment has no congregation.
        val tz = assignment.congregation?.timezone ?: TimeZone.getDefault()
        return ZonedDateTime.of(
            date,
            parseTime(assignment.congregation?.wm_time) ?: LocalTime.of(10, 0),
            tz.toZoneId()
        ).toInstant()
    }

    /**
     * Equality and hashCode use only notificationId, so reminders with the same id but different
     * fields are equal in sets and maps.
     */
    override fun equals(other: Any?) : Boolean {
        return (other as? AssignmentReminder)?.notificationId == notificationId
    }

    override fun hashCode(): Int {
        return notificationId
    }
}
