/*
 * Renders a list of reports as one scrolling column of year sections, where each section is a year
 * label above a card of month rows. ReportsView buckets the UI state's reports by year and hands
 * each bucket to YearCardReport. YearCardReport draws one MonthReport per report and passes each
 * row a flag that is true only when its id equals the last updated report id. The two previews
 * feed fixed report lists through these composables.
 */
package com.weldato.hourglasstime.ui.publishers.publisher

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview

import com.weldato.hourglasstime.models.AsyncWork
import com.weldato.hourglasstime.models.Report
import com.weldato.hourglasstime.models.ReportMonth
import com.weldato.hourglasstime.models.ReportStatus
import com.weldato.hourglasstime.ui.common.MonthReport
import com.weldato.hourglasstime.ui.helpers.PreviewHelper
import com.weldato.hourglasstime.ui.theme.HGTheme

/**
 * Reads only the reports and lastUpdatedReport values from the UI state, and sends each row
 * selection to onSelectReport without changes.
 */
@Composable
fun ReportsView(
    uiState: ReportsViewModel.UIState,
    onSelectReport: (Report) -> Unit,
) {
    // The scroll state is remembered, so the scroll position survives recomposition; an empty
    // report list leaves the column empty.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(HGTheme.localPaddings.default),
        horizontalAlignment = Alignment.Start
    ) {
        // groupBy keeps years in the order they first appear and keeps each year's reports in list
        // order, without sorting. For example, years 2025, 2025, 2024 give a 2025 section with two
        // rows, then a 2024 section.
        val groupByYear = uiState.reports.groupBy { it.year }
        groupByYear.forEach { entry ->
            YearCardReport(entry.key, entry.value, uiState.lastUpdatedReport, onSelectReport)
        }
    }
}

@Composable
private fun YearCardReport(
    year: Int,
    reports: List<Report>,
    lastUpdatedReportId: Int?,
    onSelectReport: (Report) -> Unit,
) {
    //YEAR SECTION
    Column(modifier = Modifier.fillMaxWidth()) {
        Text(
            modifier = Modifier.padding(horizontal = HGTheme.localPaddings.default, vertical = HGTheme.localPaddings.veryTiny),
            style = MaterialTheme.typography.labelMedium,
            text = year.toString(),
        )
        Card(modifier = Modifier.fillMaxWidth()) {
            Column(modifier = Modifier.fillMaxWidth()) {
                // Rows follow the order of the reports list passed in for this year.
                reports.forEach { report ->
                    // The last updated report is highlighted
                    MonthReport(
                        report,
                        report.id == lastUpdatedReportId,
                        onSelectReport,
                    )
                }
            }
        }
    }
}

// @formatter:off
@Preview(showBackground = true, widthDp = 375, heightDp = 812) // iPhone X frame size
@Composable
private fun YearCardReport_Preview() = PreviewHelper {
    // An id of 1 highlights the Apr row, so this preview shows one highlighted row.
    YearCardReport(
        2025,
        listOf(
            Report(0, 2025, ReportMonth.Mar, ReportStatus.READY),
            Report(1, 2025, ReportMonth.Apr, ReportStatus.READY),
            Report(2, 2025, ReportMonth.May, ReportStatus.READY)
        ),
        1
    ) { }
}

@Preview(showBackground = true, widthDp = 375, heightDp = 812) // iPhone X frame size
@Composable
private fun ReportsView_Preview() = PreviewHelper {
    // The reports come in through reportsStatus as a successful result, which yields three year
    // sections: 2025, 2024 and 2023.
    ReportsView(
        ReportsViewModel.UIState(
            reportsStatus = AsyncWork.Successful(listOf(
                // Group 1: 2025
                Report(1, 2025, ReportMonth.Jan, ReportStatus.READY),
                Report(2, 2025, ReportMonth.Feb, ReportStatus.READY),
                Report(3, 2025, ReportMonth.Mar, ReportStatus.READY),

                // Group 2: 2024
                Report(4, 2024, ReportMonth.Apr, ReportStatus.READY),
                Report(5, 2024, ReportMonth.May, ReportStatus.READY),
                Report(6, 2024, ReportMonth.Jun, ReportStatus.READY),

                // Group 3: 2023
                Report(7, 2023, ReportMonth.Jul, ReportStatus.READY),
                Report(8, 2023, ReportMonth.Aug, ReportStatus.READY),
                Report(9, 2023, ReportMonth.Sep, ReportStatus.READY),
            )),
        ),
    ) { }
}
// @formatter:on
