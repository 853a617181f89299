/*
 * Orders SmpwSchedule values by ascending dateTime by delegating to compareValues.
 */
package com.weldato.hourglasstime.ui.smpw

import com.weldato.hourglasstime.models.SmpwSchedule

class ScheduleDateTimeComparator<T> : Comparator<SmpwSchedule> {
    override fun compare(
        a: SmpwSchedule,
        b: SmpwSchedule
    ): Int =
        compareValues(a.dateTime, b.dateTime)
}
