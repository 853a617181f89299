/*
 * Renders one week's midweek meeting schedule in Compose, with pull-to-refresh. MidweekMeeting
 * chooses one of three layouts: the memorial view, the regular header and schedule, or a "not
 * finalized" message. MidweekMeetingSchedule lays out the chairmen, songs, prayers, the three
 * workbook sections and the AV/attendant schedule in a fixed order. MidweekMeetingSection matches
 * each workbook part to its assignments. MidweekMeetingScheduleItem and
 * MidweekMeetingScheduleItemRow draw the name lines. Notification status comes from lambdas that
 * call getNotification with the selected congregation id, and a status icon is drawn only when a
 * notification is found.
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
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.models.EventType
import com.weldato.hourglasstime.models.MMFlag
import com.weldato.hourglasstime.models.MMPart
import com.weldato.hourglasstime.models.MMPartType
import com.weldato.hourglasstime.models.MidweekAssignment
import com.weldato.hourglasstime.models.MidweekSchedule
import com.weldato.hourglasstime.models.MidweekSchedule.Companion.getNotification
import com.weldato.hourglasstime.models.Notification
import com.weldato.hourglasstime.models.NotificationType
import com.weldato.hourglasstime.models.PermissionType
import com.weldato.hourglasstime.models.Song
import com.weldato.hourglasstime.ui.assignments.AuxClassroomNumber
import com.weldato.hourglasstime.ui.common.IconNotificationStatus
import com.weldato.hourglasstime.ui.theme.HGTheme
import com.weldato.hourglasstime.ui.utils.localizedFull
import com.weldato.hourglasstime.ui.utils.localizedTimeRange
import com.weldato.hourglasstime.ui.utils.toAnnotatedString

/**
 * Top-level screen for one week. The loading flag drives both the refresh indicator and whether
 * the empty-state message shows; onRefreshSchedule is called when the user pulls.
 */
@Composable
fun MidweekMeeting(
    schedule: MidweekSchedule?,
    selectedCongId: Int,
    notifications: List<Notification>?,
    onRefreshSchedule: () -> Unit,
    loading: Boolean = false,
    authUserPermissions: Set<PermissionType>,
    startEndTimes: Map<MMPart, MeetingsViewModel.StartEndTimes>,
) {
    // The same state object is used by the pullRefresh modifier and by PullRefreshIndicator below,
    // so the gesture and the spinner stay in step.
    val pullRefreshState = rememberPullRefreshState(loading, onRefreshSchedule)
    // Holding either the AV or the attendant schedule permission is enough to enable AV/attendant
    // scheduling.
    val canScheduleAVA = authUserPermissions.contains(PermissionType.UpdateAVSchedules) || authUserPermissions.contains(PermissionType.UpdateAttendantSchedules)

    Box(modifier = Modifier.pullRefresh(pullRefreshState)) {
        // This is false both when no schedule is loaded and when the loaded schedule is flagged as
        // having no assignments.
        val hasAssignments = schedule != null && !schedule.noAssignments
        val hasEvent = schedule?.event != null

        // A week with no assignments still gets the full layout if it carries an event, so the
        // event can be shown in the header.
        if (hasAssignments || hasEvent) {
            Column(
                modifier = Modifier
                    .verticalScroll(rememberScrollState())
                    .fillMaxHeight(),
                verticalArrangement = Arrangement.spacedBy(HGTheme.localPaddings.tiny)
            ) {
                // The memorial schedule replaces the regular meeting layout. Only Memorial-type
                // notifications are passed to it, and a null notification list becomes an empty
                // list.
                if (schedule?.memorialSchedule != null) {
                    val memorialNotifications =
                        notifications?.filter { it.type == NotificationType.Memorial }
                            ?: emptyList()
                    MemorialView(schedule.memorialSchedule, memorialNotifications)
                    AVAttendantSchedule(
                        schedule.ava,
                        { notifications.getForAVA(it) },
                        canScheduleAVA
                    )
                } else {
                    // The non-null assertion cannot fail here: both hasAssignments and hasEvent
                    // can only be true when schedule is non-null.
                    MidweekMeetingHeader(schedule!!)

                    // On a no-meeting week, the header, including any event, is still drawn, but
                    // no parts or AV schedule are shown.
                    if (!schedule.noMeeting) {
                        MidweekMeetingSchedule(
                            schedule,
                            notifications,
                            selectedCongId,
                            canScheduleAVA,
                            startEndTimes
                        )
                    }

                    // Trailing space so the last row is not flush with the bottom edge when the
                    // column is scrolled to its end.
                    Spacer(Modifier.height(HGTheme.localPaddings.medium))
                }
            }
        } else {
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
                    // The message is hidden while loading, so an empty week being fetched shows
                    // only the spinner instead of a premature "not finalized" notice.
                    if(!loading) {
                        Text(
                            stringResource(R.string.schedules_assignment_not_finalized),
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            }
        }

        // Drawn last inside the Box so it overlays the scrolling content at the top center.
        PullRefreshIndicator(
            loading,
            pullRefreshState,
            Modifier.align(Alignment.TopCenter)
        )
    }
}

@Composable
fun MidweekMeetingHeader(schedule: MidweekSchedule) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = schedule.meetingDate.localizedFull(),
            style = MaterialTheme.typography.titleLarge
        )

        // With no workbook, this line shows an empty string instead of being skipped.
        Text(
            text = schedule.workbook?.weekly_br ?: "",
            fontWeight = FontWeight.Bold
        )

        schedule.event?.let {
            EventView(it)
        }
    }
}

@Composable
fun MidweekMeetingSchedule(
    schedule: MidweekSchedule,
    notifications: List<Notification>?,
    selectedCongId: Int,
    canScheduleAVA: Boolean,
    startEndTimes: Map<MMPart, MeetingsViewModel.StartEndTimes>
) {
    // Without a workbook nothing at all is drawn, not even the chairman or the AV/attendant
    // schedule, because song and part data come from it.
    if (schedule.workbook == null) return

    // The main chairman title is always shown. When no chairman is assigned, the name is null and
    // MidweekMeetingScheduleItem draws only the title.
    MidweekMeetingScheduleItem(
        title = AnnotatedString(stringResource(R.string.schedules_chairman)),
        assigneeName = schedule.chairman?.displayName,
        assigneeId = schedule.chairman?.id,
        assigneeNotification = schedule.getNotification(
            notifications, selectedCongId, MMFlag.Chairman,
        ),
    )
    // The second and third chairman rows appear only when someone is assigned to them.
    schedule.chairman2?.let {
        MidweekMeetingScheduleItem(
            title = AnnotatedString(stringResource(R.string.schedules_midweek_aux_chairman_2)),
            assigneeName = it.displayName,
            assigneeId = it.id,
            assigneeNotification = schedule.getNotification(
                notifications, selectedCongId, MMFlag.Chairman2,
            ),
        )
    }
    schedule.chairman3?.let {
        MidweekMeetingScheduleItem(
            title = AnnotatedString(stringResource(R.string.schedules_midweek_aux_chairman_3)),
            assigneeName = it.displayName,
            assigneeId = it.id,
            assigneeNotification = schedule.getNotification(
                notifications, selectedCongId, MMFlag.Chairman3,
            ),
        )
    }
    SongView(schedule.workbook.song1)
    MidweekMeetingScheduleItem(
        title = AnnotatedString(stringResource(R.string.schedules_assignment_opening_prayer)),
        assigneeName = schedule.openPrayer?.displayName,
        assigneeId = schedule.openPrayer?.id,
        assigneeNotification = schedule.getNotification(
            notifications, selectedCongId,MMFlag.OpenPrayer,
        ),
    )

    // The heading color depends on the meeting year: dates in 2024 or later use treasures2024, and
    // earlier dates use the older color.
    MidweekMeetingSection(
        heading = stringResource(R.string.schedules_midweek_treasures),
        headingBackground = if (schedule.meetingDate.year >= 2024) HGTheme.localColors.treasures2024 else HGTheme.localColors.treasures,
        parts = schedule.workbook.tgw,
        assignments = schedule.tgw,
        getStatus = { part, classroom, assistant ->
            schedule.getNotification(
                notifications, selectedCongId, part, classroom, assistant,
            )
        },
        startEndTimes = startEndTimes,
    )

    MidweekMeetingSection(
        heading = stringResource(R.string.schedules_midweek_fm),
        headingBackground = HGTheme.localColors.applyFieldMinistry,
        parts = schedule.workbook.fm,
        assignments = schedule.fm,
        getStatus = { part, classroom, assistant ->
            schedule.getNotification(
                notifications, selectedCongId, part, classroom, assistant,
            )
        },
        startEndTimes = startEndTimes,
    )

    // A circuit overseer visit changes how CBS parts in the Living as Christians section are
    // titled and named.
    val coVisit = schedule.event?.event == EventType.COVisit
    // Only this section gets a song, song2, and the coVisit flag; the other two sections use the
    // defaults, null and false.
    MidweekMeetingSection(
        heading = stringResource(R.string.schedules_midweek_lac),
        headingBackground = HGTheme.localColors.livingAsChristians,
        parts = schedule.workbook.lac,
        assignments = schedule.lac,
        song = schedule.workbook.song2,
        coVisit = coVisit,
        getStatus = { part, classroom, assistant ->
            schedule.getNotification(
                notifications, selectedCongId, part, classroom, assistant,
            )
        },
        startEndTimes = startEndTimes,
    )

    SongView(schedule.workbook.song3)
    MidweekMeetingScheduleItem(
        title = AnnotatedString(stringResource(R.string.schedules_assignment_closing_prayer)),
        assigneeName = schedule.closePrayer?.displayName,
        assigneeId = schedule.closePrayer?.id,
        assigneeNotification = schedule.getNotification(
            notifications, selectedCongId,MMFlag.ClosePrayer,
        ),
    )

    // The AV/attendant schedule always closes the regular meeting, after the closing prayer.
    AVAttendantSchedule(
        schedule.ava,
        { notifications.getForAVA(it) },
        canScheduleAVA
    )
}

/**
 * Draws a colored heading, an optional song, then every workbook part in list order, each with its
 * time range and its assignments. getStatus receives the part, the classroom number and whether
 * the lookup is for the assistant.
 */
@Composable
fun MidweekMeetingSection(
    heading: String,
    headingBackground: Color,
    parts: List<MMPart>,
    assignments: List<MidweekAssignment>,
    song: Song? = null,
    coVisit: Boolean = false,
    startEndTimes: Map<MMPart, MeetingsViewModel.StartEndTimes>,
    getStatus: (MMPart, Int, Boolean) -> Notification?,
) {
    MeetingHeading(heading, headingBackground)

    SongView(song)

    for (part in parts) {
        // The override applies only during a CO visit and only to CBS parts.
        val coVisitPart = coVisit && part.type == MMPartType.CBS
        // A blank CBS title is replaced with the service talk string. The assignment writes to the
        // MMPart object taken from the workbook list itself, so the new title stays on that object
        // after this composition.
        if (coVisitPart && part.title.isBlank()) {
            part.title = stringResource(R.string.schedules_service_talk)
        }

        Column(
            modifier = Modifier
                .padding(start = 10.dp)
                .fillMaxWidth()
                .fillMaxHeight()
        ) {
            Text(part.toAnnotatedString())

            // The time range is shown only when startEndTimes has an entry for this part;
            // StartEndTimes is destructured into its start and end.
            startEndTimes[part]?.let { (start, end) ->
                Text(text = localizedTimeRange(start, end), style = MaterialTheme.typography.bodySmall)
            }

            // Assignments are matched to the part by id, then sorted by classroom. For example,
            // classrooms 2, 0 and 1 render as 0, 1, 2, so the main room, which shows no classroom
            // number, comes first.
            var partAssignments = assignments.filter { it.part == part.id }
            partAssignments = partAssignments.sortedBy { it.classroom }
            for (assignment in partAssignments) {
                // A CO visit part always gets a name: the assignee's descriptor, or the generic
                // circuit overseer string. A Stream part shows the stream label whoever is
                // assigned. Otherwise the display name is used and may be null.
                val assigneeName = if (coVisitPart) {
                    assignment.assignee?.descriptor ?:  stringResource(R.string.general_circuit_overseer)
                } else if (part.type == MMPartType.Stream) {
                    stringResource(R.string.schedules_stream)
                } else {
                    assignment.assignee?.displayName
                }

                // A null name drops the whole assignment row, assistant included.
                assigneeName?.let {
                    MidweekMeetingScheduleItemRow(
                        assigneeName = it,
                        assistantName = assignment.assistant?.displayName,
                        assigneeId = assignment.assignee?.id,
                        assistantId = assignment.assistant?.id,
                        classroom = assignment.classroom,
                        assigneeNotification = assignment.assignee?.let { getStatus(part, assignment.classroom, false) },
                        assistantNotification = assignment.assistant?.let { getStatus(part, assignment.classroom, true) },
                    )
                }
            }
        }
    }
}

/**
 * A single titled entry, such as a chairman or a prayer. The title always renders, and the name
 * row only when assigneeName is non-null.
 */
@Composable
fun MidweekMeetingScheduleItem(
    title: AnnotatedString,
    assigneeName: String?,
    assistantName: String? = null,
    assigneeId: Int? = null,
    assistantId: Int? = null,
    classroom: Int = 0,
    assigneeNotification: Notification?,
    assistantNotification: Notification? = null,
) {
    Column(
        modifier = Modifier
            .padding(start = 10.dp)
            .fillMaxWidth()
            .fillMaxHeight()
    ) {
        Text(title)
        if (assigneeName != null) {
            MidweekMeetingScheduleItemRow(
                assigneeName = assigneeName,
                assistantName = assistantName,
                assigneeId = assigneeId,
                assistantId = assistantId,
                classroom = classroom,
                assigneeNotification = assigneeNotification,
                assistantNotification = assistantNotification,
            )
        }
    }
}

/**
 * One line of names for an assignment, with an auxiliary classroom number at the end when
 * classroom is above 0.
 */
@Composable
fun MidweekMeetingScheduleItemRow(
    assigneeName: String,
    assistantName: String? = null,
    assigneeId: Int? = null,
    assistantId: Int? = null,
    classroom: Int = 0,
    assigneeNotification: Notification?,
    assistantNotification: Notification? = null,
) {
    Row(
        modifier = Modifier.padding(end = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // With no assignee notification, both names share one line without icons, for example "A /
        // B", even if the assistant has a notification.
        if (assigneeNotification == null) {
            Text(
                text = assistantName?.let { "$assigneeName / $it" } ?: assigneeName,
                modifier = Modifier.padding(horizontal = 10.dp),
                style = MaterialTheme.typography.titleLarge
            )
        } else {
            // weight(1f) lets the name column take the free width, which pushes the classroom
            // number to the row's end.
            Column(
                modifier = Modifier.padding(horizontal = 10.dp)
                    .weight(1f),
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    IconNotificationStatus(assigneeNotification, assigneeId)
                    Spacer(Modifier.size(ButtonDefaults.IconSpacing))
                    Text(text = assigneeName, style = MaterialTheme.typography.titleLarge)
                }
                assistantName?.let {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The assistant's icon is drawn only when they have a notification; their
                        // name is shown either way.
                        assistantNotification?.let {
                            IconNotificationStatus(it, assistantId)
                            Spacer(Modifier.size(ButtonDefaults.IconSpacing))
                        }
                        Text(text = it, style = MaterialTheme.typography.titleLarge)
                    }
                }
            }
        }

        // Classroom 0 is the main room and gets no number; any positive value is shown as an
        // auxiliary classroom.
        if (classroom > 0) {
            AuxClassroomNumber(classroom)
        }
    }
}
