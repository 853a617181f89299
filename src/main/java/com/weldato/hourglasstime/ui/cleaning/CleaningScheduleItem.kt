/*
 * Draws one cleaning duty as a column of its date, an optional label, one row per assignee and
 * optional notes, together with the italic text shown when there are no duties. The assignee rows
 * come from a map of user to schedule id, so each row looks up the notification for the schedule
 * that user belongs to. Display names come from the caller through cleaningDisplayName.
 */
package com.weldato.hourglasstime.ui.cleaning

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontStyle
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.models.DelegateUser
import com.weldato.hourglasstime.models.NotificationType
import com.weldato.hourglasstime.models.OtherSchedule
import com.weldato.hourglasstime.ui.common.IconNotificationStatus
import com.weldato.hourglasstime.ui.theme.HGTheme
import com.weldato.hourglasstime.ui.utils.LinkifyText

/**
 * One cleaning duty: its dates, label, each assignee with the status of their notification, and
 * the notes.
 */
@Composable
fun CleaningScheduleItem(
    schedule: OtherSchedule,
    uiState: CleaningSchedulesViewModel.CleaningUIState,
    onRefresh: (Boolean) -> Unit,
    cleaningDisplayName: (schedule: OtherSchedule, user: DelegateUser) -> String,
) {
    // Rows combined by date and slot list every assignee with the id of their own schedule.
    val assignees: Map<DelegateUser, Int> = schedule.combinedAssignees?.takeIf { it.isNotEmpty() }
        ?: schedule.assignee?.let { mapOf(it to schedule.id) }
        ?: emptyMap()
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = HGTheme.localPaddings.default)
    ) {
        Text(schedule.dateDisplay, style = MaterialTheme.typography.titleMedium)
        schedule.label?.let { Text(it) }
        // There is one row per map entry. An empty combinedAssignees falls back to the single
        // assignee. A duty with neither shows only its date, label and notes. Example: {A→12,
        // B→13} gives two rows, A's looking up schedule 12 and B's schedule 13.
        assignees.forEach { (user, scheduleId) ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The status icon and its spacer appear only when getNotification finds a Cleaning
                // notification for this row's scheduleId. Otherwise the name starts at the row's
                // edge.
                schedule.getNotification(uiState.notifications, NotificationType.Cleaning, scheduleId)?.let {
                    IconNotificationStatus(it, user.id)
                    Spacer(Modifier.size(ButtonDefaults.IconSpacing))
                }
                // The name is in titleLarge, larger than the date above it, so the assignees stand
                // out.
                Text(cleaningDisplayName(schedule, user), style = MaterialTheme.typography.titleLarge)
            }
        }
        // Notes are drawn by LinkifyText in the small body style, and only when present.
        schedule.notes?.let { LinkifyText(it, style = MaterialTheme.typography.bodySmall) }
    }
}

/**
 * Shown when there are no schedules to list.
 */
@Composable
fun NoContentText(modifier: Modifier = Modifier) {
    // The modifier is left to the caller, so it can be placed and padded inside whatever list or
    // screen is empty.
    Text(
        text = stringResource(R.string.schedules_assignment_none),
        modifier = modifier,
        fontStyle = FontStyle.Italic,
    )
}
