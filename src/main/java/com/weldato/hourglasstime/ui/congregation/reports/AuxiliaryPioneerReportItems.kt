package com.weldato.hourglasstime.ui.congregation.reports

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SwipeToDismissBoxState
import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.models.Report
import com.weldato.hourglasstime.models.User
import kotlinx.coroutines.CoroutineScope

/**
 * The reported time of an auxiliary pioneer's month: minutes for a report in minutes, else hours,
 * or the no-report text when nothing was reported.
 */
fun Context.auxiliaryPioneerHoursDescription(report: Report): String {
    val minutes = report.minutes ?: return getString(R.string.report_list_detail_no_report)
    return if (report.isReportInMinutes) {
        resources.getQuantityString(R.plurals.report_list_minutesplurals, minutes, minutes)
    } else {
        val hours = report.hours ?: 0
        resources.getQuantityString(R.plurals.report_list_hoursplurals, hours, hours)
    }
}

/**
 * Puts a dismissed row back once resetDismiss is raised, then lowers it again.
 */
fun resetDismissEffect(
    dismissState: SwipeToDismissBoxState,
    resetDismiss: MutableState<Boolean>,
    item: Report,
): suspend CoroutineScope.() -> Unit = {
    if (resetDismiss.value && dismissState.currentValue != SwipeToDismissBoxValue.Settled) {
        dismissState.reset()
        resetDismiss.value = false
    }
}

/**
 * The red delete background shown under a row swiped from end to start.
 */
fun swipeBackground(dismissState: SwipeToDismissBoxState): @Composable RowScope.() -> Unit = {
    val color = if (dismissState.dismissDirection == SwipeToDismissBoxValue.EndToStart) Color.Red else Color.Transparent
    Row(
        modifier = Modifier.fillMaxSize().background(color).padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Default.Delete, contentDescription = null, tint = Color.White)
    }
}

/**
 * A swipe from end to start asks for confirmation of deleting the row's future AP: the report is
 * put into confirmDelete and the row is put back. The delete itself runs once confirmed.
 */
fun confirmDeleteAction(
    deleteFutureAP: (Report) -> Unit,
    item: Report,
    confirmDelete: MutableState<Report?>,
    resetDismiss: MutableState<Boolean>,
): (SwipeToDismissBoxValue) -> Unit = { value ->
    if (value == SwipeToDismissBoxValue.EndToStart) {
        confirmDelete.value = item
    }
    resetDismiss.value = true
}

/**
 * One auxiliary pioneer row: the user's name, the reported time, and the hours over (or under) the
 * quota.
 */
fun reportContent(apUser: User?, apReport: Report, overHours: Int): @Composable () -> Unit = {
    ListItem(
        headlineContent = { Text(apUser?.displayName ?: "", style = MaterialTheme.typography.titleSmall) },
        supportingContent = {
            Text(LocalContext.current.auxiliaryPioneerHoursDescription(apReport), style = MaterialTheme.typography.labelSmall)
        },
        trailingContent = {
            Text(
                text = if (overHours > 0) "+$overHours" else overHours.toString(),
                color = if (overHours >= 0) Color.Green else Color.Red
            )
        }
    )
}

/**
 * Adds the user as a future auxiliary pioneer and closes the bottom sheet.
 */
fun addFutureAPAction(
    addFutureAP: (User) -> Unit,
    user: User,
    bottomSheetExpanded: MutableState<Boolean>,
): (User) -> Unit = {
    addFutureAP(user)
    bottomSheetExpanded.value = false
}
