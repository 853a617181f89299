/*
 * Renders one week's field service meetings as a scrollable column inside a pull-to-refresh box.
 * The optional event comes first. Next comes a not-finalized message when there are no schedules
 * and nothing is loading, then one item per schedule in the order the list gives. Each item looks
 * up the conductor's notification for its schedule, so a status icon can sit before the assignee's
 * name. Pulling down asks the caller to refresh with true.
 */
package com.weldato.hourglasstime.ui.meetings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.models.Event
import com.weldato.hourglasstime.models.Notification
import com.weldato.hourglasstime.models.NotificationType
import com.weldato.hourglasstime.models.OtherSchedule
import com.weldato.hourglasstime.ui.common.IconNotificationStatus
import com.weldato.hourglasstime.ui.theme.HGTheme
import com.weldato.hourglasstime.ui.utils.LinkifyText

/**
 * The week's field service meetings in date order, with the week's event above them.
 */
@Composable
fun FieldServiceMeetings(
    schedules: List<OtherSchedule>,
    notifications: List<Notification>?,
    event: Event?,
    onRefreshSchedule: (Boolean) -> Unit,
    loading: Boolean,
) {
    // The refreshing flag comes straight from loading, so the indicator spins until the caller's
    // state reports that the load has finished.
    val pullRefreshState = rememberPullRefreshState(loading, { onRefreshSchedule(true) })

    Box(modifier = Modifier.pullRefresh(pullRefreshState)) {
        // Pull gestures reach pullRefresh through this column's vertical scrolling.
        Column(
            modifier = Modifier
                .verticalScroll(rememberScrollState())
                .fillMaxHeight()
                .fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(HGTheme.localPaddings.default)
        ) {
            event?.let {
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center) {
                    EventView(it)
                }
            }
            // Like the other meeting pages, the message is hidden while loading.
            if (schedules.isEmpty() && !loading) {
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center) {
                    Text(
                        stringResource(R.string.schedules_assignment_not_finalized),
                        fontWeight = FontWeight.Bold
                    )
                }
            }
            // The lookup uses the ConductFS type and the schedule id, and it receives the
            // notifications list even when that list is null.
            schedules.forEach { schedule ->
                FieldServiceMeetingItem(
                    schedule,
                    schedule.getNotification(notifications, NotificationType.ConductFS, schedule.id)
                )
            }
        }

        // Placed after the column in the Box so it is drawn on top, centered at the top edge.
        PullRefreshIndicator(
            loading,
            pullRefreshState,
            Modifier.align(Alignment.TopCenter)
        )
    }
}

@Composable
private fun FieldServiceMeetingItem(schedule: OtherSchedule, notification: Notification?) {
    Column(
        modifier = Modifier
            .padding(start = HGTheme.localPaddings.tiny)
            .fillMaxWidth()
    ) {
        Text(schedule.localDateTime, style = MaterialTheme.typography.titleMedium)
        schedule.label?.let { Text(it) }
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The status icon is shown only when the conductor has a notification.
            notification?.let {
                IconNotificationStatus(it, schedule.assigneeUserId)
                Spacer(Modifier.size(ButtonDefaults.IconSpacing))
            }
            // The name falls back from the linked user's display name to the free assignee text,
            // then to an empty string, so the row is drawn even with no assignee.
            Text(
                schedule.assignee?.displayName ?: schedule.assigneeText ?: "",
                style = MaterialTheme.typography.titleLarge
            )
        }
        // The location, its notes and the schedule notes are each shown only when set, and both
        // kinds of notes are rendered with LinkifyText.
        schedule.fsMeetingLocation?.let { Text(it) }
        schedule.fsMeetingLocationNotes?.let { LinkifyText(it, style = MaterialTheme.typography.bodySmall) }
        schedule.notes?.let { LinkifyText(it, style = MaterialTheme.typography.bodySmall) }
    }
}
