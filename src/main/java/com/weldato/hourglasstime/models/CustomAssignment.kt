/*
 * Holds a serializable custom assignment record and builds a display string for its time span from
 * whichever of start time, end date and end time parse or are present. It orders assignments by
 * start date alone.
 */
package com.weldato.hourglasstime.models

import com.weldato.hourglasstime.ui.utils.combineWith
import com.weldato.hourglasstime.ui.utils.formattedDateTime
import com.weldato.hourglasstime.ui.utils.formattedLocalDate
import com.weldato.hourglasstime.ui.utils.localizedDateRange
import com.weldato.hourglasstime.ui.utils.localizedDateTimeRange
import com.weldato.hourglasstime.ui.utils.parseTime
import kotlinx.datetime.LocalDate
import kotlinx.datetime.toJavaLocalDate
import kotlinx.serialization.Serializable

@Serializable
data class CustomAssignment(
    val id: Int,
    val congregationId: Int,
    val date: LocalDate,
    val startTime: String?,
    val endDate: LocalDate?,
    val endTime: String?,
    val category: Int?,
    val title: String,
    val description: String?,
    val assignees: List<CustomAssignee>,
) : Comparable<CustomAssignment> {

    /**
     * Built once per instance on first read. Being delegated and outside the constructor, it is
     * neither serialized nor part of equals.
     */
    val time by lazy {
        val start = startTime.parseTime()
        val end = endTime.parseTime()
        when {
            // Branch order matters: the both-times checks must precede the end-date-only checks.
            start != null && end != null && endDate != null -> {
                // Multiple days, has both start time and end time
                localizedDateTimeRange(date.combineWith(start), endDate.combineWith(end))
            }
            start != null && end != null -> {
                // Same-day range
                localizedDateTimeRange(date.combineWith(start), date.combineWith(end))
            }
            // With no usable end time, the start time is reused on the last day, e.g. day one
            // 09:00 to day three 09:00.
            endDate != null && start != null -> {
                // Multiple days, but only a start time
                localizedDateTimeRange(date.combineWith(start), endDate.combineWith(start))
            }
            // An end time without a start time is ignored here.
            endDate != null -> {
                // Multiple days, no time
                localizedDateRange(date.toJavaLocalDate(), endDate.toJavaLocalDate())
            }
            start != null -> {
                // Single point in time
                formattedDateTime(date.combineWith(start))
            }
            else -> {
                // All-day event
                date.toJavaLocalDate().formattedLocalDate()
            }
        }
    }

    /**
     * Times are ignored, so two assignments on the same day compare as 0.
     */
    override fun compareTo(other: CustomAssignment): Int = date.compareTo(other.date)
}
