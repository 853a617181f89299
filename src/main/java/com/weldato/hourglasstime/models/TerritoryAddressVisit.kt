/*
 * A recorded visit to one territory address with a date, an optional time, notes, a user and a
 * status; visits sort by date and then time, and occurredAt formats the date and time for display.
 */
package com.weldato.hourglasstime.models

import com.weldato.hourglasstime.ui.utils.combineWith
import com.weldato.hourglasstime.ui.utils.formattedDateTime
import com.weldato.hourglasstime.ui.utils.formattedLocalDate
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalTime
import kotlinx.datetime.toJavaLocalDate
import kotlinx.datetime.toJavaLocalTime
import kotlinx.serialization.Serializable

@Serializable
data class TerritoryAddressVisit(
    val id: Int,
    val territoryAddressId: Int,
    val notes: String? = null,
    val visitedAt: LocalDate,
    val visitedTime: LocalTime? = null,
    val userId: Int,
    val status: TerritoryAddressStatus,
) : Comparable<TerritoryAddressVisit> {

    /**
     * Gives the date plus the time when a time is set, otherwise the date alone, and "?" when the
     * formatter returns null.
     */
    val occurredAt: String by lazy {
        if (visitedTime != null) {
            formattedDateTime(visitedAt.combineWith(time = visitedTime.toJavaLocalTime())) ?: "?"
        } else {
            formattedLocalDate(visitedAt.toJavaLocalDate()) ?: "?"
        }
    }

    override fun compareTo(other: TerritoryAddressVisit): Int {
        val result = visitedAt.compareTo(other.visitedAt)
        return if (result != 0) {
            result
        } else {
            // A missing time counts as midnight, so on the same date an untimed visit ties with
            // one at 00:00 and sorts before one at 09:00.
            val time = visitedTime ?: LocalTime.fromSecondOfDay(0)
            val otherTime = other.visitedTime ?: LocalTime.fromSecondOfDay(0)
            time.compareTo(otherTime)
        }
    }
}
