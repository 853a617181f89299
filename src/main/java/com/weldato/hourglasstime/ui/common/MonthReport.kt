/*
 * Draws one clickable list row for a monthly report, plus an optional divider below it, and builds
 * the row's summary text. MonthReport picks a color for the summary from the report's state, shows
 * a pioneer badge when one applies, and passes the same report back through onSelectReport when
 * the row is tapped. monthReportSummary turns the report's minutes or hours into localized text.
 * Which of the two it uses depends on isReportInMinutes, and it falls back to a no-report string
 * when that value is null.
 */
package com.weldato.hourglasstime.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.models.Pioneer
import com.weldato.hourglasstime.models.Report
import com.weldato.hourglasstime.ui.helpers.PreviewHelper
import com.weldato.hourglasstime.ui.theme.HGTheme
import com.weldato.hourglasstime.ui.previewprovider.ReportPreviewProvider
import com.weldato.hourglasstime.ui.utils.localized
import com.weldato.hourglasstime.ui.utils.localizedMonth

@Composable
fun MonthReport(
    report: Report,
    isUpdated: Boolean,
    onSelectReport: (Report) -> Unit,
    excludeDivider: Boolean = false,
    hideHours: Boolean = false,
) {
    // The full localized year-month is used only to fill in the chevron's content description. The
    // visible headline shows just the month name.
    val monthName = report.yearMonth.localized()
    // Order matters here. A late report shows the error color even when isUpdated is true;
    // isUpdated only changes the color for reports that are not late.
    val hoursColor =
        if (report.isLate) {
            MaterialTheme.colorScheme.error
        } else if (isUpdated) {
            HGTheme.localColors.reportUpdated
        } else {
            MaterialTheme.colorScheme.onSurface
        }

    ListItem(
        headlineContent = { Text(report.yearMonth.localizedMonth()) },
        supportingContent = {
            if (!hideHours) {
                // When hideHours is true the supporting slot still exists but stays empty, so the
                // row keeps its headline and trailing content.
                Text(text = monthReportSummary(report), color = hoursColor)
            }
        },
        leadingContent = {},
        trailingContent = {
            Row(
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Copying the pioneer into a local val lets the null check below smart-cast it, so
                // toStringResource can be read without a null check.
                val currentPioneer = report.pioneer
                // The badge appears only for a known pioneer value; both null and Pioneer.Unknown
                // leave just the chevron.
                if (currentPioneer != null && currentPioneer != Pioneer.Unknown) {
                    Box(
                        modifier =
                            Modifier
                                .wrapContentSize()
                                .clip(RoundedCornerShape(8.dp))
                                .background(HGTheme.localColors.pioneerIndicator),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            modifier =
                                Modifier.padding(
                                    horizontal = 10.dp,
                                    vertical = 8.dp,
                                ),
                            text = stringResource(currentPioneer.toStringResource),
                            color = Color.White,
                            fontSize = MaterialTheme.typography.bodyLarge.fontSize,
                        )
                    }
                }

                // The report_list_title string is formatted with the month name, so screen readers
                // hear which month the row opens.
                Icon(
                    painter = painterResource(R.drawable.chevron_right),
                    contentDescription = stringResource(R.string.report_list_title, monthName),
                )
            }
        },
        modifier =
            Modifier
                .fillMaxWidth()
                .clickable { onSelectReport(report) },
    )
    // Callers set excludeDivider to true to leave out the inset divider, for example on the last
    // row of a list.
    if (!excludeDivider) {
        HGDividerInsetListItem()
    }
}

/**
 * This is a composable because it reads string resources. It must be called from composition, as
 * the supporting content above does.
 */
@Composable
fun monthReportSummary(report: Report): String =
    if (report.isReportInMinutes) {
        report.minutes
            ?.let {
                // A value of exactly 1 shows the general_active string instead of the minutes
                // plural. A value of 2 goes to the plural branch instead.
                if (it.toInt() == 1) {
                    stringResource(R.string.general_active)
                } else {
                    // The integer count is passed twice: once to choose the plural form and once
                    // as the number formatted into the text.
                    pluralStringResource(
                        R.plurals.report_list_minutesplurals,
                        it.toInt(),
                        it.toInt(),
                    )
                }
            } ?: stringResource(R.string.report_list_detail_no_report)
    } else {
        // Hours use their own plural resource and have no special case for 1.
        report.hours
            ?.let {
                pluralStringResource(
                    R.plurals.report_list_hoursplurals,
                    it.toInt(),
                    it.toInt(),
                )
            } ?: stringResource(R.string.report_list_detail_no_report)
    }

/**
 * Shows two rows: one with the default summary, and one marked as updated with the hours hidden.
 */
@ThemePreviews
@Composable
private fun MonthReport_Preview() {
    PreviewHelper(
        content = {
            MonthReport(
                report = ReportPreviewProvider.reportCurrentMonth,
                isUpdated = false,
                onSelectReport = {},
            )
            MonthReport(
                report = ReportPreviewProvider.reportCurrentMonth,
                isUpdated = true,
                onSelectReport = {},
                hideHours = true,
            )
        },
    )
}
