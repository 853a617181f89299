/*
 * Builds a summary of one public witnessing shift at one location from that shift's schedules,
 * where each schedule counts as one slot. The companion invoke checks the list, then takes the
 * shift, start and end from the first schedule and collects the assigned IDs. Summaries sort by
 * start time, then by location, and format their time range on first use.
 */
package com.weldato.hourglasstime.models

import com.weldato.hourglasstime.ui.utils.localizedTimeRange
import java.time.LocalDateTime
import java.time.ZoneOffset

data class PublicWitnessingSummary(
    val id: PublicWitnessingShift,
    val location: PublicWitnessingLocation,
    val from: LocalDateTime,
    val to: LocalDateTime,
    val totalSlots: Int,
    val assigneeIds: List<Int>,
    val schedules: List<PublicWitnessingSchedule>,
) : Comparable<PublicWitnessingSummary> {

    class InitializationError(val reason: Reason): Exception() {

        override fun toString(): String {
            return reason.toString() + super.toString()
        }

        enum class Reason {
            MultipleShifts,
            NoShifts,
            LocationMismatch
        }
    }

    companion object {
        operator fun invoke(
            schedules: List<PublicWitnessingSchedule>,
            location: PublicWitnessingLocation
        ): PublicWitnessingSummary {
            if (schedules.isEmpty()) throw InitializationError(InitializationError.Reason.NoShifts)
            // Only the first schedule's location is compared with the given location.
            if (schedules.first().locationId != location.id) throw InitializationError(
                InitializationError.Reason.LocationMismatch)
            if (schedules.map { it.shift }.toSet().size > 1) throw InitializationError(
                InitializationError.Reason.MultipleShifts)
            val id = schedules.first().shift
            val from = schedules.first().localDateTime
            val to = schedules.first().end
            val totalSlots = schedules.size
            // Unassigned slots are dropped, so three schedules with two assignees give totalSlots
            // 3 and two assigneeIds.
            val assigneeIds = schedules.mapNotNull { it.assigneeId }

            return PublicWitnessingSummary(id, location, from, to, totalSlots, assigneeIds, schedules)
        }
    }

    val fullTimeRange: String by lazy {
        // The stored times are read as UTC before formatting.
        localizedTimeRange(from.atZone(ZoneOffset.UTC), to.atZone(ZoneOffset.UTC))
    }

    // Sorted by start time, then by location
    override fun compareTo(other: PublicWitnessingSummary): Int =
        if (from == other.from) {
            this.location.compareTo(other.location)
        } else {
            from.compareTo(other.from)
        }
}
