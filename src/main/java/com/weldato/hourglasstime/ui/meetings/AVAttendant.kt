/*
 * Draws the audio-visual attendant part of a meeting schedule: a heading, then the assignments
 * grouped by type, one row per assigned person. The caller passes a callback that returns the
 * notification for each assignment, or null. getForAVA is a callback of that kind, working on a
 * list of notifications. Each row shows a status icon when a notification is found, then the
 * assignee's name and any label.
 */
package com.weldato.hourglasstime.ui.meetings

import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.models.AVAttendantAssignmentType
import com.weldato.hourglasstime.models.AVAttendantScheduleAssignment
import com.weldato.hourglasstime.models.Notification
import com.weldato.hourglasstime.models.NotificationType
import com.weldato.hourglasstime.ui.common.IconNotificationStatus
import com.weldato.hourglasstime.ui.theme.HGTheme
import com.weldato.hourglasstime.ui.utils.avaAssignmentResource

/**
 * showBlank decides whether the heading still appears when avas is empty.
 */
@Composable
fun AVAttendantSchedule(avas: List<AVAttendantScheduleAssignment>,
                        onNotificationStatus: (AVAttendantScheduleAssignment) -> Notification?,
                        showBlank: Boolean) {
    // With an empty list and showBlank true, the heading and an empty column are drawn.
    if (avas.isEmpty() && !showBlank)
        return

    MeetingHeading(stringResource(R.string.schedules_ava_title),
        HGTheme.localColors.avAttendant)
    Column(
        modifier = Modifier
            .padding(start = 10.dp)
            .fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // toSortedMap orders the groups by the Comparable order of the type, so sections show in a
        // fixed order however the input list is ordered.
        avas
            .groupBy { it.type }
            .toSortedMap()
            .forEach {
                val (type, items) = it

                Column(modifier = Modifier) {
                    Text(stringResource(type.avaAssignmentResource()))

                    // sorted() needs the assignment type to be Comparable. return@forEach skips
                    // only the current item, like continue, so assignments with no assignee get no
                    // row.
                    items.sorted().forEach {
                        if (it.assignee == null)
                            return@forEach
                        Row(modifier = Modifier.padding(start = HGTheme.localPaddings.tiny),
                            verticalAlignment = Alignment.CenterVertically) {
                            // The icon and the spacer after it appear only when the callback
                            // returns a notification, so rows without one start straight at the
                            // name.
                            onNotificationStatus(it)?.let { notification ->
                                IconNotificationStatus(notification = notification, assigneeId = it.assignee!!.id)
                                Spacer(Modifier.size(ButtonDefaults.IconSpacing))
                            }
                            // The name takes titleLarge's font style, size and weight. The label
                            // follows after three spaces in italics.
                            val label = buildAnnotatedString {
                                withStyle(style = SpanStyle(
                                    fontStyle = MaterialTheme.typography.titleLarge.fontStyle,
                                    fontSize = MaterialTheme.typography.titleLarge.fontSize,
                                    fontWeight = MaterialTheme.typography.titleLarge.fontWeight)) {
                                    append(it.assignee!!.displayName)
                                }
                                var lbl = it.label
                                // Only Zoom attendants fall back to a default label. For other
                                // types a null label leaves just the name.
                                if (lbl == null && it.type == AVAttendantAssignmentType.ZoomAttendant)
                                    lbl = stringResource(R.string.schedules_zoom_attendant_default_label)
                                lbl?.let { text ->
                                    append("   ")
                                    withStyle(style = SpanStyle(fontStyle = FontStyle.Italic)) {
                                        append(text)
                                    }
                                }
                            }
                            Text(text = label)
                        }
                    }
                }
        }
    }
}

/**
 * A null receiver gives null. Otherwise it returns the first AVAttendant-type notification whose
 * part equals the assignment id, or null when there is no match.
 */
fun List<Notification>?.getForAVA(assignment: AVAttendantScheduleAssignment): Notification? {
    if (this == null) return null
    val part = assignment.id
    return this
        .filter { it.type == NotificationType.AVAttendant }
        .find { it.part == part }
}
