/*
 * Models one scheduled assignment as a serializable record: a notification plus optional detail
 * records, of which the notification type decides which one matters. Derived values such as answer
 * state, effective date, duration, public-talk flags and reminder id are computed lazily on first
 * access. endAssignmentDate and isCurrent also need caller-supplied settings (weekly AV attendance
 * and a weekend day-of-week). compareTo orders assignments by date and puts Midweek first within a
 * day.
 */
package com.weldato.hourglasstime.models

import com.weldato.hourglasstime.ui.utils.combineWith
import com.weldato.hourglasstime.ui.utils.parseTime
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import kotlinx.datetime.toJavaLocalDate
import kotlinx.serialization.Serializable

@Serializable
data class Assignment(
    val date: String,

    val notification: Notification,

    val mmPart: MMPart?,
    val publicTalkAssignment: PublicTalkAssignmentForPublisher?,
    val avAttendantAssignment: AVAttendantAssignment?,
    val otherSchedule: OtherSchedule?,
    val publicWitnessing: PublicWitnessingAssignment?,
    val maintenanceAssignment: MaintenanceAssignment?,
    val customAssignment: CustomAssignment?,
    val wmSchedule: WeekendScheduleSummary?,
) : Comparable<Assignment> {
    /**
     * Only Declined or Complete count as answered; a missing status is treated like Pending.
     */
    val isAnswered: Boolean by lazy {
        when (notification.status) {
            NotificationStatus.Declined, NotificationStatus.Complete -> true
            NotificationStatus.Pending, NotificationStatus.Unknown -> false
            null -> false
        }
    }

    /**
     * A custom assignment's own date wins; otherwise date must be an ISO text such as 2024-03-09,
     * or LocalDate.parse throws.
     */
    val assignmentDate: LocalDate by lazy {
        customAssignment?.date?.toJavaLocalDate() ?: LocalDate.parse(date)
    }
    val isRecurring: Boolean by lazy { otherSchedule?.weekly == true }
    /**
     * Only PublicWitnessing and Custom types yield a duration; every other type, or a missing
     * detail record, gives null.
     */
    val durationMillis: Long? by lazy {
        when (notification.type) {
            NotificationType.PublicWitnessing -> {
                publicWitnessing?.let {
                    ChronoUnit.MILLIS.between(it.startUtcZone, it.endUtcZone)
                }
            }
            NotificationType.Custom -> {
                customAssignment?.let {
                    // An unparseable start time makes the whole duration null rather than failing.
                    val startTime = parseTime(it.startTime) ?: return@lazy null
                    val startDateTime = combineWith(it.date, startTime)
                    val endTime = it.endTime?.let { t -> parseTime(t) }
                    // With both an end date and an end time, the span runs across dates; with only
                    // an end time, it is measured on the start date, so 09:00 to 11:30 gives
                    // 9,000,000 ms.
                    if (endTime != null && it.endDate != null) {
                        val endDateTime = combineWith(it.endDate, endTime)
                        return@lazy ChronoUnit.MILLIS.between(startDateTime, endDateTime)
                    } else if (endTime != null) {
                        val endDateTime = combineWith(it.date, endTime)
                        return@lazy  ChronoUnit.MILLIS.between(startDateTime, endDateTime)
                    } else {
                        // Without an end time no duration can be derived.
                        return@lazy  null
                    }
                }
            }
            else -> {
                null
            }
        }
    }
    /**
     * Speaker and OutSpeaker flags both count, but only on a Weekend notification that carries a
     * public-talk record.
     */
    val isPublicTalk by lazy {
        val wmType = WMFlag.from(notification.flag)
        notification.type == NotificationType.Weekend
                && publicTalkAssignment != null
                && (wmType == WMFlag.Speaker || wmType == WMFlag.OutSpeaker)
    }
    val isOutgoingPublicTalk by lazy {
        val wmType = WMFlag.from(notification.flag)
        notification.type == NotificationType.Weekend
                && publicTalkAssignment != null
                && wmType == WMFlag.OutSpeaker
    }

    /**
     * A null type contributes 0, so the id then depends on the date alone.
     */
    val reminderId by lazy { assignmentDate.hashCode() + (31 * (notification.type?.hashCode() ?: 0)) }

    /**
     * For weekly AV attendance the date moves to the given weekday within the same Monday-based
     * week, so a Wednesday with wmDow 7 becomes that week's Sunday; wmDow outside 1..7 throws.
     */
    fun endAssignmentDate(avaWeekly: Boolean, wmDow: Int): LocalDate {
        return when {
            notification.type == NotificationType.AVAttendant && avaWeekly -> {
                assignmentDate.with(DayOfWeek.of(wmDow))
            }
            else -> {
                assignmentDate
            }
        }
    }

    /**
     * An assignment stops being current only when it is not recurring, has ended before today, and
     * is either not Maintenance or has a completion value set.
     */
    fun isCurrent(avaWeekly: Boolean, wmDow: Int): Boolean {
        return !(!isRecurring && endAssignmentDate(avaWeekly, wmDow) < LocalDate.now()
                && (notification.type != NotificationType.Maintenance || maintenanceAssignment?.completed != null))
    }

    override fun compareTo(other: Assignment): Int {

        val dateComparison = assignmentDate.compareTo(other.assignmentDate)
        // On the same date a Midweek assignment sorts before any other type; otherwise two
        // assignments of the same date compare as equal here.
        return if (dateComparison == 0) {
            // compare types
            if (notification.type == NotificationType.Midweek
                && other.notification.type != NotificationType.Midweek) {
                -1
            } else if (other.notification.type == NotificationType.Midweek
                && notification.type != NotificationType.Midweek) {
                1
            } else {
                0
            }
        } else {
            dateComparison
        }
    }
}
