package com.weldato.hourglasstime.ui.utils

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SelectableDates
import java.time.LocalDate

// The date pickers hand over midnight UTC epoch milliseconds; they are read back as UTC dates.

/** Allows the given date and the days before it. */
@OptIn(ExperimentalMaterial3Api::class)
class OnOrBeforeDateValidator(private val date: LocalDate) : SelectableDates {
    override fun isSelectableDate(utcTimeMillis: Long): Boolean = !utcTimeMillis.toLocalDate().isAfter(date)
    override fun isSelectableYear(year: Int): Boolean = year <= date.year
}

/** Allows the given date and the days after it. */
@OptIn(ExperimentalMaterial3Api::class)
class OnOrAfterDateValidator(private val date: LocalDate) : SelectableDates {
    override fun isSelectableDate(utcTimeMillis: Long): Boolean = !utcTimeMillis.toLocalDate().isBefore(date)
    override fun isSelectableYear(year: Int): Boolean = year >= date.year
}

/** Allows the days from start to end, both included. */
@OptIn(ExperimentalMaterial3Api::class)
class RangeDateValidator(private val start: LocalDate, private val end: LocalDate) : SelectableDates {
    override fun isSelectableDate(utcTimeMillis: Long): Boolean =
        utcTimeMillis.toLocalDate().let { !it.isBefore(start) && !it.isAfter(end) }
    override fun isSelectableYear(year: Int): Boolean = year in start.year..end.year
}
