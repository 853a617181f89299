/*
 * Serializable assignment record, ordered by type, then slot.
 */
package com.weldato.hourglasstime.models

import java.time.LocalDate
import kotlinx.serialization.Serializable

@Serializable
data class AVAttendantScheduleAssignment(
		val id: Int,
		@Serializable(AVAttendantAssignmentTypeSerializer::class)
		val type: AVAttendantAssignmentType,
		val assignee: DelegateUser?,
		val label: String?,
		val date: String,
		val slot: Int,
) : Comparable<AVAttendantScheduleAssignment> {
	/**
	 * Parsed once, on first access; a date not in ISO form throws here, not at construction.
	 */
	val assignmentDate: LocalDate by lazy { LocalDate.parse(date) }

	override fun compareTo(other: AVAttendantScheduleAssignment): Int {
		// Type declaration order decides first; on a tie, slots 3 versus 1 give 2, so slot 1 sorts
		// first.
		return (type.ordinal - other.type.ordinal).takeIf { it != 0 } ?: (slot - other.slot)
	}
}
