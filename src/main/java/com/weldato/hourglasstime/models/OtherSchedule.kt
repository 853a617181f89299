/*
 * Holds one scheduled assignment of a given kind and derives its display text and ordering from
 * the date, time and slot fields. The date string is parsed once into localDate, which every
 * derived display value and compareTo depend on. The companion merges cleaning rows that share a
 * date and slot into one entry whose combinedAssignees map lists every assignee.
 * cleaningDisplayName then turns that entry into names through displayName, which looks users and
 * groups up in SessionData.
 */
package com.weldato.hourglasstime.models

import com.weldato.hourglasstime.ui.utils.customizeForLocale
import com.weldato.hourglasstime.ui.utils.formattedDateTime
import com.weldato.hourglasstime.ui.utils.localizedDateRange
import com.weldato.hourglasstime.ui.utils.localizedFull
import com.weldato.hourglasstime.ui.utils.parseTime

import java.time.DayOfWeek
import java.time.LocalDate

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * A scheduled assignment of a given [OtherScheduleKind] on a date, optionally at a time and slot.
 */
@Serializable
data class OtherSchedule(
    val id: Int,
    val assigneeUserId: Int?,
    val assigneeText: String?,
    val kind: OtherScheduleKind,
    val date: String, // YYYY-MM-DD
    val time: String?,
    val slot: Int,
    val label: String?,
    val weekly: Boolean,
    val notes: String?,
    val assignee: DelegateUser?,
    val fsMeetingLocation: String?,
    val fsMeetingLocationNotes: String?,
    val individual: Boolean? = false,

    // rows sharing the same date and slot are combined into a single entry listing
    // every assignee; not serialized.
    @Transient val combinedAssignees: Map<DelegateUser, Int>? = null // DelegateUser -> other schedule id
): Comparable<OtherSchedule> {

    //////////////////////////////////////////////////////////////////////////////////////////////////
    // computed once on first access
    //////////////////////////////////////////////////////////////////////////////////////////////////

    val localDate: LocalDate by lazy {
        // LocalDate.parse expects ISO text such as YYYY-MM-DD and throws on anything else, so a
        // bad date fails on first access from any dependent property or from compareTo.
        LocalDate.parse(this@OtherSchedule.date)
    }

    val dateDisplay: String by lazy {
        if (weekly) {
            // Both adjusters stay inside the ISO Monday-to-Sunday week, so a Wednesday yields the
            // Monday two days earlier and the Sunday four days later.
            val monday = localDate.with(DayOfWeek.MONDAY)
            val sunday = localDate.with(DayOfWeek.SUNDAY)
            localizedDateRange(monday, sunday)
        } else {
            localizedFull(localDate)
        }
    }

    val localDateTime: String by lazy {
        val time = time.parseTime()

        if (time != null) {
            val dateAndTime = localDate.atTime(time)
            // If the date-time formatter returns null, the text falls back to the plain full date
            // even though a time was parsed.
            val friendlyFormat = dateAndTime.formattedDateTime() ?: localizedFull(localDate)
            return@lazy friendlyFormat.customizeForLocale()
        }

        localizedFull(localDate).customizeForLocale()
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    // Comparable
    //////////////////////////////////////////////////////////////////////////////////////////////////

    override fun compareTo(other: OtherSchedule): Int {
        val dateComparison = localDate.compareTo(other.localDate)

        if (dateComparison == 0) {
            // same day, and same time
            if (time == other.time) {
                // Equal time strings, including both null, order by slot, so slots 1 and 3 give
                // -2.
                return slot - other.slot
            }

            // same day, but one doesn't have a usable time
            val localTime = time.parseTime()
            val otherTime = other.time.parseTime()
            if (localTime == null || otherTime == null) {
                // When either time fails to parse, the two rows count as equal and the slot is not
                // consulted.
                return 0
            }

            // compare by time
            return localTime.compareTo(otherTime)
        }

        // different days, compare by date
        return dateComparison
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    // additional functions
    //////////////////////////////////////////////////////////////////////////////////////////////////

    fun getNotification(notifications: List<Notification>?, type: NotificationType, partId: Int): Notification? {
        // A null list yields null, and among notifications of the requested type the first one
        // whose part matches partId wins.
        return notifications?.filter { n -> n.type == type }?.firstOrNull { n -> n.part == partId }
    }

    fun cleaningDisplayName(sessionData: SessionData): String {
        // A merged entry prints one line per key in the map's order and uses each key's own id
        // instead of assigneeUserId.
        if (!combinedAssignees.isNullOrEmpty()) {
            return combinedAssignees.keys.joinToString("\n") {
                displayName(it, it.id, individual == true, sessionData)
            }
        }
        // A missing assigneeUserId becomes 0 for the lookups.
        return displayName(assignee, assigneeUserId ?: 0, individual == true, sessionData)
    }

    companion object {
        fun displayName(du: DelegateUser?, userId: Int, individual: Boolean, sessionData: SessionData): String {
            // Unless the row is individual, a group whose overseer is this user supplies the name,
            // and any exception falls through to the user lookup.
            if (!individual) {
                try {
                    val group = sessionData.whoami.fsGroups.firstOrNull({ g -> g.overseerId == userId })
                    if (group != null) {
                        return group.displayName(sessionData)
                    }
                } catch (_: Throwable) {
                    // fall back to the user's own name
                }
            }

            var displayName: String? = null
            try {
                val iAmUser = sessionData.congregationUsers.firstOrNull({ u -> u.id == userId })
                // A congregation user's name is preferred, then the given user's, then "?"; an
                // empty string is returned only when the lookup throws.
                displayName = iAmUser?.displayName ?: du?.displayName ?: "?"
            } catch (_: Throwable) {
                // fall back to an empty name
            }
            return displayName ?: ""
        }

        fun combineCleaningAssignments(schedules: List<OtherSchedule>): List<OtherSchedule> {
            // A data class key gives groupBy value equality on both date and slot.
            data class DateSlot(val date: LocalDate, val slot: Int)

            val cleaning = schedules.filter { t -> t.kind == OtherScheduleKind.Cleaning }

            return cleaning
                .groupBy { t -> DateSlot(t.localDate, t.slot) }
                .map { (_, items) ->
                    // All items share the same date+slot, so copy scalar fields from the first
                    val base = items[0]
                    val combined = items
                        .filter { it.assignee != null }
                        .associate { it.assignee!! to it.id }
                    // The copy keeps the first row's id, time and notes; if no row had an assignee
                    // the map is empty and display falls back to that first row's assignee.
                    base.copy(combinedAssignees = combined)
                }
                .sorted()
        }
    }
}
