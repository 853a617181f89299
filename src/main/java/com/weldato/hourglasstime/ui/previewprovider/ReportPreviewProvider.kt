/*
 * Builds sample monthly reports for Compose previews: one for the current month and four more,
 * each copied from the one before it and moved one month earlier. values yields that chain from
 * newest to oldest, and reportsList holds the same five objects in the same order. The fixed 2023
 * samples for months 9 and 11, with and without a pioneer value, are kept apart and are not in
 * values. The current month is read from the clock when the companion initializes, so the months
 * in the chain depend on the date of the run.
 */
package com.weldato.hourglasstime.ui.previewprovider

import androidx.compose.ui.tooling.preview.PreviewParameterProvider
import com.weldato.hourglasstime.models.Pioneer
import com.weldato.hourglasstime.models.Report
import com.weldato.hourglasstime.models.UserId
import java.time.ZonedDateTime

class ReportPreviewProvider : PreviewParameterProvider<Report> {
    /**
     * The sequence block runs again on every iteration, but it only yields the same companion
     * objects, so every pass gives identical reports.
     */
    override val values = sequence {
        yield(reportCurrentMonth)
        yield(reportMonthMinus1)
        yield(reportMonthMinus2)
        yield(reportMonthMinus3)
        yield(reportMonthMinus4)
    }

    companion object {
        /**
         * Differs from reportMonthOldLayout only in month, 11 here against 9, and both have no
         * pioneer value.
         */
        val reportMonthNewLayout = Report(
            id = 0,
            year = 2023,
            month = 11,
            null, null, null, null, null, null, null, null, null, null, null,
            user = UserId(10)
        )
        /**
         * Mixing named and positional arguments compiles only while pioneer sits in its own slot,
         * right after the seven positional nulls, so reordering Report's parameters breaks this
         * call or moves the nulls onto other fields.
         */
        val reportMonthNewPioneerLayout = Report(
          id = 0,
          year = 2023,
          month = 11,
          null, null, null, null, null, null, null,
          pioneer = Pioneer.Auxiliary,
          null, null, null,
          user = UserId(10)
        )
        val reportMonthOldLayout = Report(
          id = 0,
          year = 2023,
          month = 9,
          null, null, null, null, null, null, null, null, null, null, null,
          user = UserId(10)
      )
        val reportMonthOldRegularPioneerLayout = Report(
            id = 0,
            year = 2023,
            month = 9,
            null, null, null, null, null, null, null,
            pioneer = Pioneer.Regular,
            null, null, null,
            user = UserId(10)
        )

        /**
         * Year and month come from the system clock and the default time zone at companion
         * initialization, for example 2024 and 3 in March 2024.
         */
        val reportCurrentMonth = Report(
            id = 0,
            year = ZonedDateTime.now().year,
            month = ZonedDateTime.now().monthValue,
            null, null, null, null, null, null, null, null, null, null, null,
            user = UserId(10)
        )

        /**
         * Stepping back rolls January over to December of the previous year, for example 2024-01
         * becomes 2023-12. submittedYearMonth is not zero-padded, so March 2024 gives "2024-3".
         */
        val reportMonthMinus1 = reportCurrentMonth.copy(
            id = 10,
            year = if (reportCurrentMonth.month == 1) reportCurrentMonth.year - 1 else reportCurrentMonth.year,
            month = if (reportCurrentMonth.month == 1) 12 else reportCurrentMonth.month - 1,
            studies = 120,
            submittedYearMonth = "${if (reportCurrentMonth.month == 1) reportCurrentMonth.year - 1 else reportCurrentMonth.year}-${if (reportCurrentMonth.month == 1) 12 else reportCurrentMonth.month - 1}"
        )

        /**
         * copy keeps every field not listed, such as user, so only id, date, studies and minutes
         * change; from a current month of 2024-02 this becomes 2023-12 with submittedYearMonth
         * "2023-12".
         */
        val reportMonthMinus2 = reportMonthMinus1.copy(
            id = 11,
            year = if (reportMonthMinus1.month == 1) reportMonthMinus1.year - 1 else reportMonthMinus1.year,
            month = if (reportMonthMinus1.month == 1) 12 else reportMonthMinus1.month - 1,
            studies = 10,
            minutes = 0,
            submittedYearMonth = "${if (reportMonthMinus1.month == 1) reportMonthMinus1.year - 1 else reportMonthMinus1.year}-${if (reportMonthMinus1.month == 1) 12 else reportMonthMinus1.month - 1}"
        )

        /**
         * Takes the same one-month step back from reportMonthMinus2; starting from 2023-12 it
         * gives 2023-11 and "2023-11".
         */
        val reportMonthMinus3 = reportMonthMinus2.copy(
            id = 12,
            year = if (reportMonthMinus2.month == 1) reportMonthMinus2.year - 1 else reportMonthMinus2.year,
            month = if (reportMonthMinus2.month == 1) 12 else reportMonthMinus2.month - 1,
            studies = 11,
            minutes = 0,
            submittedYearMonth = "${if (reportMonthMinus2.month == 1) reportMonthMinus2.year - 1 else reportMonthMinus2.year}-${if (reportMonthMinus2.month == 1) 12 else reportMonthMinus2.month - 1}"
        )

        /**
         * For a current month of 2024-03 the chain runs 2024-2, 2024-1, 2023-12, so this report is
         * 2023-11.
         */
        val reportMonthMinus4 = reportMonthMinus3.copy(
            id = 13,
            year = if (reportMonthMinus3.month == 1) reportMonthMinus3.year - 1 else reportMonthMinus3.year,
            month = if (reportMonthMinus3.month == 1) 12 else reportMonthMinus3.month - 1,
            studies = 10,
            minutes = 0,
            submittedYearMonth = "${if (reportMonthMinus3.month == 1) reportMonthMinus3.year - 1 else reportMonthMinus3.year}-${if (reportMonthMinus3.month == 1) 12 else reportMonthMinus3.month - 1}"
        )

        /**
         * Holds the same five instances as values in the same order, newest first, as a List.
         */
        val reportsList = listOf(reportCurrentMonth, reportMonthMinus1, reportMonthMinus2, reportMonthMinus3, reportMonthMinus4)
    }
}
