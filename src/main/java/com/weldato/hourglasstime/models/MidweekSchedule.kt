/*
 * Holds one week's midweek meeting schedule, serializable with kotlinx.serialization, and finds
 * the notification for an assignment in it. The date string becomes a LocalDate only when first
 * needed. Both lookups narrow a notification list by Midweek type, congregation and flag code. The
 * part-based lookup then matches part id and classroom, while the flag-only lookup matches this
 * schedule's id. The CBS assistant is sent to the flag-only lookup with the Reader flag.
 */
package com.weldato.hourglasstime.models

import java.time.LocalDate
import kotlinx.serialization.Serializable

@Serializable
data class MidweekSchedule(
    val id: Int,
    val workbook: MeetingWorkbook?,
    val noMeeting: Boolean,
    val noAssignments: Boolean,
    val event: Event?,
    val date: String,
    val chairman: DelegateUser?,
    val chairman2: DelegateUser?,
    val chairman3: DelegateUser?,
    val openPrayer: DelegateUser?,
    val tgw: List<MidweekAssignment>,
    val fm: List<MidweekAssignment>,
    val lac: List<MidweekAssignment>,
    val cbsReader: DelegateUser?,
    val closePrayer: DelegateUser?,
    val ava: List<AVAttendantScheduleAssignment>,
    val memorialSchedule: MemorialSchedule?,
) {

    /**
     * Parsed once, on first access, as an ISO yyyy-MM-dd date; a string in another format throws
     * when first read.
     */
    val meetingDate by lazy { LocalDate.parse(date) }

    companion object {

        fun MidweekSchedule.getNotification(
            notifications: List<Notification>?,
            congId: Int,
            part: MMPart,
            classroom: Int,
            assistant: Boolean,
        ): Notification? {
            val flag = when {
                assistant -> MMFlag.Assistant
                else -> MMFlag.Assignment
            }
            // The assistant on the CBS part is the reader
            if (flag == MMFlag.Assistant && part.type == MMPartType.CBS) {
                // Classroom is not used on this path, and the match is against this schedule's id
                // rather than part.id.
                return getNotification(notifications, congId, MMFlag.Reader)
            }
            // A null list gives null, and when several notifications match, the first in list
            // order wins.
            return notifications
                ?.filter { notification ->
                    notification.type == NotificationType.Midweek &&
                        notification.congregationId == congId &&
                        notification.flag == flag.flag
                }
                ?.firstOrNull { notification ->
                    notification.part == part.id && notification.classroom == classroom
                }
        }

        fun MidweekSchedule.getNotification(
            notifications: List<Notification>?,
            congId: Int,
            flag: MMFlag,
        ): Notification? {
            // Notification.part is compared with the schedule id here, so this overload finds
            // notifications stored per week rather than per part.
            return notifications
                ?.filter { notification ->
                    notification.type == NotificationType.Midweek &&
                        notification.congregationId == congId &&
                        notification.flag == flag.flag
                }
                ?.firstOrNull { notification -> notification.part == id }
        }
    }
}
