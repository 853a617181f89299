/*
 * Orders Absence values by ascending start date by delegating to compareValues.
 */
package com.weldato.hourglasstime.ui.smpw

import com.weldato.hourglasstime.models.Absence

class AbsenceStartDateComparator<T> : Comparator<Absence> {
    override fun compare(
        a: Absence,
        b: Absence
    ): Int =
        compareValues(a.startDate, b.startDate)
}
