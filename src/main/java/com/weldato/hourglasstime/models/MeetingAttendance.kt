/*
 * Holds one month of attendance for a group as up to five "mw" and five "we" slot values, plus
 * stored avg, count and total fields that arrive through kotlinx serialization. The current* lazy
 * properties recompute those figures from the filled slots, so they can differ from the stored
 * ones. Sorting goes by month, then by id.
 */
package com.weldato.hourglasstime.models

import com.weldato.hourglasstime.ui.utils.YearMonthSerializer
import java.time.YearMonth
import kotlin.math.roundToInt
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MeetingAttendance(
    val id: Int? = null,

    @SerialName("attendanceGroupId")
    val groupId: Int,

    @Serializable(with = YearMonthSerializer::class)
    val month: YearMonth,

    val mw1: Int? = null,
    val mw2: Int? = null,
    val mw3: Int? = null,
    val mw4: Int? = null,
    val mw5: Int? = null,
    val mwAvg: Int,
    val mwCount: Int,
    val mwTotal: Int,

    val we1: Int? = null,
    val we2: Int? = null,
    val we3: Int? = null,
    val we4: Int? = null,
    val we5: Int? = null,
    val weAvg: Int,
    val weCount: Int,
    val weTotal: Int
) : Comparable<MeetingAttendance> {

    /**
     * Within the same month, records are ordered by id, and a null id compares as 0.
     */
    override fun compareTo(other: MeetingAttendance): Int {
        if (this.month != other.month) return this.month.compareTo(other.month)
        return (this.id ?: 0).compareTo((other.id ?: 0))
    }

    /**
     * Empty slots add 0. The value is computed once, on first access.
     */
    val currentWeTotal: Int by lazy {
        ((we1 ?: 0) + (we2 ?: 0) + (we3 ?: 0) + (we4 ?: 0) + (we5 ?: 0))
    }

    val currentMwTotal: Int by lazy {
        ((mw1 ?: 0) + (mw2 ?: 0) + (mw3 ?: 0) + (mw4 ?: 0) + (mw5 ?: 0))
    }

    /**
     * With no filled slots the result is 0 rather than a division by zero. For example, we1=10 and
     * we3=15 give 25/2 = 12.5, which rounds to 13.
     */
    val currentWeAvg: Int by lazy {
        if (currentWeCount < 1) 0
        else (currentWeTotal.toFloat() / currentWeCount).roundToInt()
    }

    val currentMwAvg: Int by lazy {
        if (currentMwCount < 1) 0
        else (currentMwTotal.toFloat() / currentMwCount).roundToInt()
    }

    /**
     * A slot counts whenever it is non-null, so a recorded 0 still raises the count.
     */
    private val currentWeCount: Int by lazy {
        oneIfSet(we1) + oneIfSet(we2) + oneIfSet(we3) + oneIfSet(we4) + oneIfSet(we5)
    }

    private val currentMwCount: Int by lazy {
        oneIfSet(mw1) + oneIfSet(mw2) + oneIfSet(mw3) + oneIfSet(mw4) + oneIfSet(mw5)
    }

    private fun oneIfSet(value: Int? = null): Int {
        return if (value != null) 1 else 0
    }
}
