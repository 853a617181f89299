package com.weldato.hourglasstime.ui.territories

import com.weldato.hourglasstime.ui.AbstractViewModel
import java.time.LocalDate
import org.koin.android.annotation.KoinViewModel

/**
 * When a checked-out territory is due back: four months after it was checked out, the period the
 * territory assignment record (S-13) works with.
 */
@KoinViewModel
class TerritoryReturnByViewModel : AbstractViewModel() {

    fun returnBy(startDate: LocalDate): LocalDate = startDate.plusMonths(RETURN_BY_MONTHS)

    // Due today is not yet overdue.
    fun isOverdue(startDate: LocalDate, today: LocalDate = LocalDate.now()): Boolean =
        returnBy(startDate).isBefore(today)

    companion object {
        const val RETURN_BY_MONTHS = 4L
    }
}
