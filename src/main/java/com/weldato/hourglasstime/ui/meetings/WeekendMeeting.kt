/*
 * Renders one weekend meeting's schedule as Compose UI inside a pull-to-refresh container.
 * WeekendMeeting chooses between a memorial view, the regular header plus assignment list, or a
 * not-finalized placeholder, and passes the shared notifications list down so each row can look up
 * its own Notification through WeekendSchedule helpers or getForAVA. WeekendMeetingSchedule lays
 * the program out top to bottom and hands rows to WeekendMeetingScheduleItem, WeekendPublicTalk
 * and WeekendOutgoingSpeaker. Apart from scroll and pull-refresh state these composables keep no
 * state; refreshing is driven entirely by the caller's loading flag and onRefreshSchedule
 * callback.
 */
package com.weldato.hourglasstime.ui.meetings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.models.Notification
import com.weldato.hourglasstime.models.NotificationType
import com.weldato.hourglasstime.models.PermissionType
import com.weldato.hourglasstime.models.PublicTalkAssignmentForPublisher
import com.weldato.hourglasstime.models.PublicTalkMod
import com.weldato.hourglasstime.models.WMFlag
import com.weldato.hourglasstime.models.WeekendSchedule
import com.weldato.hourglasstime.models.WeekendSchedule.Companion.getNotification
import com.weldato.hourglasstime.models.WeekendSchedule.Companion.getNotificationPTOut
import com.weldato.hourglasstime.ui.common.IconNotificationStatus
import com.weldato.hourglasstime.ui.theme.HGTheme
import com.weldato.hourglasstime.ui.utils.Formatters
import com.weldato.hourglasstime.ui.utils.localizedFormat
import com.weldato.hourglasstime.ui.utils.localizedFull

import java.time.DayOfWeek
import java.time.LocalDate
import java.time.LocalDateTime

@Composable
fun WeekendMeeting(
    schedule: WeekendSchedule?,
    notifications: List<Notification>?,
    onRefreshSchedule: () -> Unit,
    showWTReader: Boolean,
    showIncomingTalkNumber: Boolean,
    loading: Boolean,
    hospitalityDisplayName: String,
    authUserPermissions: Set<PermissionType>
) {
    // The pull state mirrors the caller's loading flag, so the spinner stays up until the caller
    // flips loading back to false after onRefreshSchedule finishes.
    val pullRefreshState = rememberPullRefreshState(loading, onRefreshSchedule)
    // Holding either of the two permissions is enough; the result is passed down as canScheduleAVA
    // and as the edit flag of AVAttendantSchedule.
    val canEdit = authUserPermissions.contains(PermissionType.UpdateAVSchedules)
            || authUserPermissions.contains(PermissionType.UpdateAttendantSchedules)

    // The Box stacks its children, and the indicator is added last so it draws above the schedule
    // content.
    Box(
        modifier = Modifier.pullRefresh(pullRefreshState),
        contentAlignment = Alignment.TopStart
    ) {
        // A schedule with no assignments is still shown when it carries an event, so the header
        // can display that event; a null schedule, or one with neither, falls through to the
        // placeholder.
        if (schedule !== null && (!schedule.noAssignments || schedule.event != null)) {
            Column(
                modifier = Modifier
                    .verticalScroll(rememberScrollState())
                    .fillMaxHeight(),
                verticalArrangement = Arrangement.spacedBy(
                    HGTheme.localPaddings.tiny
                ),
            ) {
                // A memorial schedule replaces the regular header and program entirely; only
                // Memorial-type notifications reach it, and a null notifications list becomes an
                // empty one.
                if (schedule.memorialSchedule !== null) {
                    MemorialView(
                        schedule.memorialSchedule,
                        notifications?.filter { n -> n.type === NotificationType.Memorial }
                            ?: listOf()
                    )
                    // notifications is nullable here and is called without a safe call, so
                    // getForAVA must accept a null receiver.
                    AVAttendantSchedule(
                        schedule.ava,
                        { a -> notifications.getForAVA(a) },
                        canEdit
                    )
                } else {
                    // The header is drawn even when noMeeting is set, so the date and any event
                    // still appear without the program.
                    WeekendMeetingHeader(schedule)
                    if (!schedule.noMeeting) {
                        WeekendMeetingSchedule(
                            schedule,
                            notifications,
                            showWTReader,
                            showIncomingTalkNumber,
                            hospitalityDisplayName,
                            canEdit
                        )
                    }
                    // Bottom space keeps the last row clear of the screen edge when scrolled to
                    // the end.
                    Spacer(
                        modifier = Modifier
                            .height(HGTheme.localPaddings.doubleLarge)
                    )
                }
            }
        } else {
            // The placeholder column is also scrollable so the pull-refresh modifier, which reacts
            // to nested scrolling, still receives the drag gesture when there is nothing else to
            // scroll.
            Column(
                modifier = Modifier
                    .verticalScroll(rememberScrollState())
                    .fillMaxHeight()
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = HGTheme.localPaddings.tiny),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.Top
                ) {
                    // While loading, the row stays empty so the not-finalized message does not
                    // flash before data arrives.
                    if (!loading) {
                        Text(
                            stringResource(R.string.schedules_assignment_not_finalized),
                            fontWeight = FontWeight.Bold
                        )
                    }
                }

                Spacer(
                    modifier = Modifier
                        .height(HGTheme.localPaddings.doubleLarge)
                        .fillMaxHeight()
                )
            }
        }

        PullRefreshIndicator(
            refreshing = loading,
            state = pullRefreshState,
            modifier = Modifier.align(Alignment.TopCenter)
        )
    }
}

@Composable
fun WeekendMeetingHeader(
    schedule: WeekendSchedule
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(2.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            schedule.meetingDate.localizedFull(),
            style = MaterialTheme.typography.titleLarge
        )
        // Only the date and an optional event are shown here; the assignments are drawn by
        // WeekendMeetingSchedule.
        if (schedule.event !== null) {
            EventView(schedule.event)
        }
    }
}

@Composable
fun WeekendMeetingSchedule(
    schedule: WeekendSchedule,
    notifications: List<Notification>?,
    showWTReader: Boolean,
    showIncomingTalkNumber: Boolean,
    hospitalityDisplayName: String,
    canScheduleAVA: Boolean
) {
    // The chairman row is drawn even when no chairman is set, leaving an empty bold name under the
    // title.
    WeekendMeetingScheduleItem(
        stringResource(R.string.schedules_chairman),
        schedule.chairman?.displayName,
        schedule.chairman?.id,
        schedule.getNotification(notifications, WMFlag.Chairman)
    )
    if (schedule.openingPrayer !== null) {
        WeekendMeetingScheduleItem(
            stringResource(R.string.schedules_assignment_opening_prayer),
            schedule.openingPrayer.displayName,
            schedule.openingPrayer.id,
            schedule.getNotification(notifications, WMFlag.OpenPrayer)
        )
    }

    SongView(schedule.openingSong)

    // The public talk block appears when either a talk modifier or a talk is present, so a TBD, CO
    // or Stream talk still gets a heading without a talk record.
    if (schedule.talkMod !== null || schedule.publicTalk !== null) {
        MeetingHeading(
            stringResource(R.string.schedules_assignment_public_talk, ""),
            HGTheme.localColors.weekendMeeting
        )
        WeekendPublicTalk(
            schedule, showIncomingTalkNumber,
            schedule.getNotification(notifications, WMFlag.Speaker)
        )
    }
    if (schedule.wt !== null) {
        MeetingHeading(
            stringResource(R.string.conganalysis_attendance_wt),
            Color.Gray
        )
        SongView(schedule.wt.song1)
        // A blank title is skipped so no empty titleLarge line adds height.
        if (schedule.wt.title.isNotBlank()) {
            Text(
                schedule.wt.title,
                modifier = Modifier.padding(start = HGTheme.localPaddings.tiny),
                style = MaterialTheme.typography.titleLarge
            )
        }
    }
    if (schedule.wtConductor !== null) {
        WeekendMeetingScheduleItem(
            stringResource(R.string.schedules_weekend_wt_conductor),
            schedule.wtConductor.displayName,
            schedule.wtConductor.id,
            schedule.getNotification(notifications, WMFlag.WTConductor)
        )
    }
    // Unlike the other roles, the reader row depends on the caller's flag rather than on reader
    // being set, so it can show with an empty name.
    if (showWTReader) {
        WeekendMeetingScheduleItem(
            stringResource(R.string.schedules_weekend_wt_reader),
            schedule.reader?.displayName,
            schedule.reader?.id,
            schedule.getNotification(notifications, WMFlag.Reader)
        )
    }

    // The CO service talk row passes no id or notification, so it never shows a status icon; the
    // title and speaker fall back to generic strings when missing.
    if (schedule.talkMod === PublicTalkMod.CO) {
        // Divider before the circuit overseer's service talk.
        HorizontalDivider()
        WeekendMeetingScheduleItem(
            schedule.coServiceTalkTitle ?: stringResource(R.string.schedules_service_talk),
            schedule.speaker?.descriptor ?: stringResource(R.string.general_circuit_overseer),
            null, null
        )
    }

    // The closing song falls back to the wt section's second song; if both are null, SongView
    // receives null.
    SongView(schedule.closingSong ?: schedule.wt?.song2)
    if (schedule.closingPrayer !== null) {
        WeekendMeetingScheduleItem(
            stringResource(R.string.schedules_assignment_closing_prayer),
            schedule.closingPrayer.displayName,
            schedule.closingPrayer.id,
            schedule.getNotification(notifications, WMFlag.ClosePrayer)
        )
    }
    // The host only supplies the id for the notification icon; the displayed name is the caller's
    // hospitalityDisplayName, not the host's own name.
    if (schedule.host !== null) {
        WeekendMeetingScheduleItem(
            stringResource(R.string.schedules_privileges_hospitality),
            hospitalityDisplayName,
            schedule.host.id,
            schedule.getNotification(notifications, WMFlag.Hospitality)
        )
    }

    // Outgoing talks with no speaker are dropped, so the heading appears only when at least one
    // speaker is assigned.
    val out = schedule.out.filter { it.speaker !== null }
    if (out.isNotEmpty()) {
        MeetingHeading(
            stringResource(R.string.schedules_weekend_outgoing),
            HGTheme.localColors.weekendMeeting
        )
        out.forEach { talk ->
            WeekendOutgoingSpeaker(
                talk,
                schedule.meetingDate,
                schedule.getNotificationPTOut(notifications, talk)
            )
        }
    }
    AVAttendantSchedule(schedule.ava, { a -> notifications.getForAVA(a) }, canScheduleAVA)


    Spacer(modifier = Modifier.height(10.dp))
}

/**
 * Draws one titled assignment with the assignee's name in bold beneath it. A status icon is drawn
 * only when both the notification and the assignee id are present, so rows built without an id,
 * like the CO service talk, never show one; a null assignee gives an empty name line.
 */
@Composable
fun WeekendMeetingScheduleItem(
    title: String,
    assignee: String?,
    assigneeId: Int?,
    assigneeNotification: Notification?
) {
    Column(
        modifier = Modifier
            .padding(start = HGTheme.localPaddings.tiny)
            .fillMaxWidth()
            .fillMaxHeight()
    ) {
        Text(title)
        Row(
            modifier = Modifier
                .padding(start = HGTheme.localPaddings.tiny),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            if (assigneeNotification !== null && assigneeId !== null) {
                IconNotificationStatus(assigneeNotification, assigneeId)
                Spacer(modifier = Modifier.size(ButtonDefaults.IconSpacing))
            }
            Text(
                assignee ?: "",
                fontWeight = FontWeight.Bold
            )
        }
    }
}

/**
 * Draws the public talk title, speaker line, speaker congregation and interpreter, each varying by
 * talkMod. For example, talkMod TBD shows the TBD string in both the title and speaker slots and
 * hides the congregation, while talkMod null with a blank talk title shows only the generic
 * speaker label.
 */
@Composable
fun WeekendPublicTalk(
    schedule: WeekendSchedule,
    showTalkNumber: Boolean,
    assigneeNotification: Notification? = null
) {
    Column(
        modifier = Modifier
            .padding(start = HGTheme.localPaddings.tiny)
            .fillMaxWidth()
            .fillMaxHeight()
    ) {
        schedule.publicTalk?.let {
            // Show the title when the talk has a modifier or a non-blank title.
            if (schedule.talkMod !== null || schedule.publicTalk.title.isNotBlank()) {
                val title = when {
                    schedule.talkMod === PublicTalkMod.TBD -> stringResource(R.string.schedules_weekend_tbd)
                    else -> schedule.publicTalk.title
                }

                Text(
                    title,
                    style = MaterialTheme.typography.titleLarge
                )

                // A number of zero or below is treated as absent and not shown.
                if (showTalkNumber && schedule.publicTalk.number > 0) {
                    Text("(#${schedule.publicTalk.number})")
                }
            } else if (schedule.publicTalk.title.isBlank()) {
                Text(stringResource(R.string.schedules_weekend_speaker))
            }
        }
        Row(
            modifier = Modifier
                .padding(start = HGTheme.localPaddings.tiny),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The else branch covers both a null talkMod and any modifier not listed here, and
            // shows the named speakers.
            when {
                schedule.talkMod === PublicTalkMod.TBD -> {
                    Text(stringResource(R.string.schedules_weekend_tbd))
                }

                schedule.talkMod === PublicTalkMod.CO -> {
                    Text(
                        schedule.speaker?.descriptor ?: "",
                        fontWeight = FontWeight.Bold
                    )
                }

                schedule.talkMod === PublicTalkMod.Stream -> {
                    Text(stringResource(R.string.schedules_stream))
                }

                else -> {
                    Row(
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        if (assigneeNotification !== null && schedule.speaker?.id !== null) {
                            // Ids of zero or below get no status icon even when a notification
                            // exists.
                            if (schedule.speaker!!.id > 0) {
                                IconNotificationStatus(assigneeNotification, schedule.speaker!!.id)
                                Spacer(modifier = Modifier.size(ButtonDefaults.IconSpacing))
                            }
                        }

                        Column {
                            // A name that is null, blank or equal to that single escape character
                            // is skipped; a second speaker, when present, is listed under the
                            // first.
                            if (schedule.speaker?.displayName !== null
                                && schedule.speaker.displayName.isNotBlank()
                                && schedule.speaker.displayName != "\ufffd"
                            ) {
                                Text(schedule.speaker.displayName, fontWeight = FontWeight.Bold)
                            }

                            if (schedule.speaker2?.displayName !== null
                                && schedule.speaker2.displayName.isNotBlank()
                                && schedule.speaker2.displayName != "\ufffd"
                            ) {
                                Text(schedule.speaker2.displayName, fontWeight = FontWeight.Bold)
                            }
                        }
                    }
                }
            }
        }

        // Nothing is shown when speakerCong is null, even for a CO talk; otherwise TBD and Stream
        // hide it and CO replaces the text with the circuit overseer label.
        schedule.speakerCong?.let { congText ->
            if (schedule.talkMod !== PublicTalkMod.TBD &&
                schedule.talkMod !== PublicTalkMod.Stream
            ) {
                Text(
                    if (schedule.talkMod === PublicTalkMod.CO)
                        stringResource(R.string.general_circuit_overseer)
                    else
                        congText,
                    modifier = Modifier.padding(start = HGTheme.localPaddings.tiny)
                )
            }
        }

        // The interpreter's name is followed on the same row by an italic role label.
        schedule.interpreter?.let { interpreter ->
            Row(
                modifier = Modifier.padding(start = HGTheme.localPaddings.tiny),
                horizontalArrangement = Arrangement.spacedBy(
                    HGTheme.localPaddings.default
                ),
                verticalAlignment = Alignment.Top
            ) {
                Text(interpreter.displayName)
                Text(
                    stringResource(R.string.schedules_interpreter_title),
                    fontStyle = FontStyle.Italic
                )
            }
        }
    }
}

/**
 * Draws one outgoing talk: the speaker with an optional status icon, the host congregation's name,
 * its meeting time and the talk. The caller filters out talks without a speaker, but the null-safe
 * calls still cover a null speaker by showing an empty name.
 */
@Composable
fun WeekendOutgoingSpeaker(
    out: PublicTalkAssignmentForPublisher,
    meetingDate: LocalDate,
    outNotification: Notification?
) {
    Column(
        modifier = Modifier
            .padding(start = 10.dp)
            .fillMaxWidth()
            .fillMaxHeight()
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            if (outNotification !== null) {
                // The id passed may be null, since it is read through speaker's nullable
                // reference.
                IconNotificationStatus(outNotification, out.speaker?.id)
                Spacer(modifier = Modifier.size(ButtonDefaults.IconSpacing))
            }

            Text(
                out.speaker?.displayName ?: "",
                style = MaterialTheme.typography.titleMedium
            )
        }

        out.congregation?.name?.let { Text(it, modifier = Modifier.padding(start = 10.dp)) }
        // The time is placed on the day named by wmDow within the same Monday-to-Sunday week as
        // meetingDate; for example a Sunday meetingDate with wmDow 6 yields the Saturday before
        // it. DayOfWeek.of throws for values outside 1 to 7. The result is then fixed in the
        // congregation's time zone before formatting.
        out.congregation?.weekendMeetingTime?.let { time ->
            val wmTime = LocalDateTime.of(
                meetingDate.with(
                    DayOfWeek.of(
                        out.congregation.wmDow
                    )
                ),
                time
            ).atZone(
                out.congregation.timezone.toZoneId()
            ).localizedFormat(Formatters.fullDateTime)

            Text(wmTime, modifier = Modifier.padding(start = 10.dp))
        }

        // Unlike the incoming talk, the number is always appended here, with no flag or
        // positive-number check.
        out.publicTalk?.let {
            Text(
                "${it.title} (#${it.number})",
                modifier = Modifier.padding(start = 10.dp)
            )
        }
    }
}
