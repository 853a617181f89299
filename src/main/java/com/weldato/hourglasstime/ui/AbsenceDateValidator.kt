/*
 * Restricts a Compose date picker to dates from today onward; for an end date, the date also may
 * not fall before the absence's start.
 */
package com.weldato.hourglasstime.ui

import androidx.compose.material3.SelectableDates

import com.weldato.hourglasstime.models.Absence

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset

class AbsenceDateValidator(private val isStart: Boolean, private val absence: Absence) :
    SelectableDates {
    override fun isSelectableDate(utcTimeMillis: Long): Boolean {
        // Picker values are UTC midnights, so reading them at UTC keeps the picked day, while
        // today comes from the device zone.
        val date = Instant.ofEpochMilli(utcTimeMillis).atOffset(ZoneOffset.UTC).toLocalDate()
        val today = LocalDate.now()
        if (date.isBefore(today)) {
            return false
        }

        return when {
            isStart -> date.isEqual(today) || date.isAfter(today)
            else -> !date.isBefore(absence.startDate)
        }
    }

    override fun isSelectableYear(year: Int): Boolean = true
}
