/*
 * Draws a memorial meeting's schedule as one vertical column of role rows, each with its matching
 * memorial notification when there is one. MemorialView reads the fields of a MemorialSchedule and
 * looks up a notification for each role through getMemorialNotification. It then passes the label,
 * assignee and notification to MemorialScheduleItem, which draws the label above a name row with
 * an optional status icon. The speaker gets a local composable instead, so the talk title can
 * stand above the name. The speaker name is resolved once and reused as the closing prayer's
 * fallback.
 */
package com.weldato.hourglasstime.ui.meetings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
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
import androidx.compose.ui.unit.dp

import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.models.DelegateUser
import com.weldato.hourglasstime.models.Event
import com.weldato.hourglasstime.models.EventType
import com.weldato.hourglasstime.models.MemorialFlag
import com.weldato.hourglasstime.models.MemorialSchedule
import com.weldato.hourglasstime.models.Notification
import com.weldato.hourglasstime.models.NotificationType
import com.weldato.hourglasstime.ui.common.IconNotificationStatus
import com.weldato.hourglasstime.ui.theme.HGTheme
import com.weldato.hourglasstime.ui.utils.LinkifyText

// First memorial notification for the given flag, optionally limited to one assignee.
private fun getMemorialNotification(
    notifications: List<Notification>,
    flag: MemorialFlag,
    assigneeId: Int? = null
) =
    notifications.filter { it.type == NotificationType.Memorial }
        .firstOrNull { it.flag == flag.flag && (assigneeId == null || it.assignee == assigneeId) }

/**
 * Rows appear in a fixed order: header, chairman, opening song, opening prayer, speaker, bread
 * prayer, wine prayer, servers, custom assignments, closing song and closing prayer. Since
 * showIfNotAssigned is never passed here, a role with neither an assignee nor a fallback produces
 * no row.
 */
@Composable
fun MemorialView(
    schedule: MemorialSchedule,
    notifications: List<Notification>
) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(20.dp),
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = HGTheme.localPaddings.tiny),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The header's Event is built inline from constant values, with
            // EventType.MidweekMemorial and empty text fields, and does not depend on the
            // schedule.
            EventView(Event(1, "", "", EventType.MidweekMemorial, "", "", false, 0, true))
            Text(
                schedule.localDateTime,
                style = MaterialTheme.typography.titleLarge,
            )
            // When notes is null, nothing is drawn below the date.
            schedule.notes?.let {
                LinkifyText(it)
            }
        }

        MemorialScheduleItem(
            stringResource(R.string.schedules_chairman),
            schedule.chairman,
            assigneeNotification = getMemorialNotification(notifications, MemorialFlag.Chairman),
        )

        SongView(schedule.openingSong)
        MemorialScheduleItem(
            stringResource(R.string.schedules_assignment_opening_prayer),
            assignee = schedule.openingPrayer,
            assigneeNotification = getMemorialNotification(notifications, MemorialFlag.OpenPrayer),
        )

        val speakerUser = schedule.speaker
        // The display name of a linked user wins over the free-text speakerOther, and the result
        // is an empty string when both are null. An empty result later leaves the closing prayer
        // without a fallback.
        val speakerName = speakerUser?.displayName ?: schedule.speakerOther.orEmpty()
        // A missing talk title is shown as the generic weekend speaker label.
        val talkTitle = schedule.talkTitle ?: stringResource(R.string.schedules_weekend_speaker)
        val speakerNotification = getMemorialNotification(notifications, MemorialFlag.Speaker)
        // Unlike MemorialScheduleItem, this block is always drawn, so a schedule with no speaker
        // still shows the title and an empty name.
        @Composable
        fun SpeakerWithSubTitle() {
            Column(
                modifier = Modifier.padding(start = HGTheme.localPaddings.tiny),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    talkTitle,
                    style = MaterialTheme.typography.titleLarge,
                )
                Row(modifier = Modifier.padding(start = HGTheme.localPaddings.tiny), verticalAlignment = Alignment.CenterVertically) {
                    speakerNotification?.let {
                        // assigneeId is null when the speaker is only a free-text name.
                        IconNotificationStatus(notification = it, assigneeId = speakerUser?.id)
                        Spacer(modifier = Modifier.size(ButtonDefaults.IconSpacing))
                    }
                    Text(
                        text = speakerName
                    )
                }

            }
        }

        SpeakerWithSubTitle()

        MemorialScheduleItem(
            stringResource(R.string.schedules_memorial_prayer_bread),
            assignee = schedule.breadPrayer,
            assigneeNotification = getMemorialNotification(notifications, MemorialFlag.BreadPrayer),
        )
        MemorialScheduleItem(
            stringResource(R.string.schedules_memorial_prayer_wine),
            assignee = schedule.winePrayer,
            assigneeNotification = getMemorialNotification(notifications, MemorialFlag.WinePrayer),
        )

        // Each server gets its own row, and its notification lookup is narrowed to that server's
        // id. This keeps two servers sharing the Server flag from both showing the first matching
        // notification. A null list adds no rows.
        schedule.servers?.forEach {
            MemorialScheduleItem(
                stringResource(R.string.schedules_memorial_server),
                assignee = it,
                assigneeNotification = getMemorialNotification(notifications, MemorialFlag.Server, it.id),
            )
        }

        // When MemorialFlag.from cannot map the stored flag, the lookup falls back to Custom1.
        // Several unmapped assignments then all show the same first Custom1 notification, because
        // no assignee filter is passed.
        schedule.customAssignments?.forEach {
            MemorialScheduleItem(
                it.label,
                assignee = it.assignee,
                assigneeNotification = getMemorialNotification(
                    notifications,
                    flag = MemorialFlag.from(it.flag) ?: MemorialFlag.Custom1
                ),
            )
        }
        SongView(schedule.closingSong)

        // Without an assigned closing prayer, the speaker's name is shown.
        MemorialScheduleItem(
            stringResource(R.string.schedules_assignment_closing_prayer),
            assignee = schedule.closingPrayer,
            fallbackAssignee = speakerName.ifEmpty { null },
            assigneeNotification = getMemorialNotification(notifications, MemorialFlag.ClosingPrayer),
        )
    }
}

@Composable
fun MemorialScheduleItem(
    assignment: String,
    assignee: DelegateUser?,
    fallbackAssignee: String? = null,
    assigneeNotification: Notification?,
    showIfNotAssigned: Boolean = false,
) {
    // A row is drawn if any one of these three holds. For example, with closingPrayer null and
    // speakerName "A", the fallback "A" still produces the row.
    if (assignee != null || showIfNotAssigned || fallbackAssignee != null) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(
                    start = HGTheme.localPaddings.tiny
                ), horizontalAlignment = Alignment.Start
        ) {
            Text(text = assignment)
            Row(modifier = Modifier.padding(start = HGTheme.localPaddings.tiny), verticalAlignment = Alignment.CenterVertically) {
                // The icon and spacer are added only when a notification exists; otherwise the
                // name starts directly after the padding.
                assigneeNotification?.let {
                    // assigneeId is null when the row shows only the fallback name.
                    IconNotificationStatus(notification = it, assigneeId = assignee?.id)
                    Spacer(modifier = Modifier.size(ButtonDefaults.IconSpacing))
                }
                Text(
                    text = assignee?.displayName ?: fallbackAssignee.orEmpty(),
                    style = MaterialTheme.typography.titleLarge
                )
            }
        }
    }
}
