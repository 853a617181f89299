/*
 * Holds one weekend meeting's serializable schedule: its assignments, songs, talks, outgoing talks
 * and attendants. Companion extensions pick out the notification that belongs to this schedule or
 * to one of its outgoing talks.
 */
package com.weldato.hourglasstime.models

import java.time.LocalDate
import kotlinx.serialization.Serializable

@Serializable
data class WeekendSchedule(
    val id: Int,
    val date: String,
    val noMeeting: Boolean,
    val noAssignments: Boolean,
    val event: Event?,
    val openingSong: Song?,
    val closingSong: Song?,
    val chairman: DelegateUser?,
    val speaker: DelegateUser?,
    val speaker2: DelegateUser?,
    val speakerCong: String?,
    val publicTalk: PublicTalk?,
    @Serializable(with = PublicTalkModSerializer::class)
    val talkMod: PublicTalkMod?,
    val wtConductor: DelegateUser?,
    val coServiceTalkTitle: String?,
    val openingPrayer: DelegateUser?,
    val closingPrayer: DelegateUser?,
    val reader: DelegateUser?,
    val host: DelegateUser?,
    val interpreter: DelegateUser?,
    val out: List<PublicTalkAssignmentForPublisher>,
    val ava: List<AVAttendantScheduleAssignment>,
    val memorialSchedule: MemorialSchedule?,
    val wt: WTLesson?
) {
    companion object {
        /**
         * Only notifications of these types are considered by getNotification.
         */
        private val weekendNotificationTypes = setOf(
            NotificationType.Weekend,
            NotificationType.PublicTalk,
            NotificationType.PublicTalkOutgoing
        )

        /**
         * The first notification is returned whose flag equals flag.flag and whose part is this
         * schedule's id. A null list or no match yields null.
         */
        fun WeekendSchedule.getNotification(notifications: List<Notification>?, flag: WMFlag): Notification? {
            return notifications
                ?.filter { notification -> notification.type in weekendNotificationTypes }
                ?.find { notification -> notification.flag == flag.flag && notification.part == this.id }
        }

        fun WeekendSchedule.getNotificationPTOut(notifications: List<Notification>?, out: PublicTalkAssignmentForPublisher): Notification? {
            // An outgoing talk without a speaker yields null, because the match needs the
            // speaker's id as assignee. The part is compared to the talk's id, not the schedule's.
            val publisherId = out.speaker?.id ?: return null

            return notifications
                ?.filter { it.type == NotificationType.PublicTalkOutgoing && it.flag == WMFlag.OutSpeaker.flag }
                ?.find { it.part == out.id && it.assignee == publisherId }
        }
    }

    /**
     * Parsed on first read with ISO yyyy-MM-dd format, so a malformed date throws then rather than
     * at construction.
     */
    val meetingDate: LocalDate by lazy { LocalDate.parse(this.date) }
}
