package com.weldato.hourglasstime.ui.congregation.reports

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.weldato.hourglasstime.ui.common.HGDividerInsetListItem
import com.weldato.hourglasstime.ui.congregation.reports.models.MissingUserMonths
import com.weldato.hourglasstime.ui.utils.localized

/**
 * Shows this string resource as a top bar title.
 */
@Composable
fun Int.toTitleText() {
    Text(text = stringResource(id = this))
}

/**
 * One publisher with the months their report is missing; tapping it opens the publisher.
 */
@Composable
fun missingReportItem(report: MissingUserMonths, onNavigateToReport: (Int) -> Unit) {
    ListItem(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onNavigateToReport(report.user.id) },
        headlineContent = { Text(report.user.displayName) },
        supportingContent = { Text(report.months.joinToString(", ") { it.localized() }) },
    )
    HGDividerInsetListItem()
}
