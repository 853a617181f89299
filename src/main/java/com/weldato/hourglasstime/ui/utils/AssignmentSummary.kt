/*
 * Turns an Assignment into an AssignmentSummary for display, choosing the title, info, notes and
 * date text first by the notification type and then by a part type or a flag parsed from the
 * notification. A title comes either as a string resource (titleResource, infoResource) or as
 * literal text (title, info), and many branches fill one kind only. The full date is formatted
 * once and used by most branches, and as the fallback when a branch's own date is missing. The
 * avaWeekly and wmDow parameters only affect audio and video assignments, and fsGroups and
 * hospByGroup only affect weekend hospitality.
 */
package com.weldato.hourglasstime.ui.utils

import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.models.AVAttendantAssignmentType
import com.weldato.hourglasstime.models.Assignment
import com.weldato.hourglasstime.models.MMFlag
import com.weldato.hourglasstime.models.MMPartType
import com.weldato.hourglasstime.models.MemorialFlag
import com.weldato.hourglasstime.models.NotificationType
import com.weldato.hourglasstime.models.WMFlag
import com.weldato.hourglasstime.ui.assignments.models.AssignmentSummary
import java.time.DayOfWeek

/**
 * Formats an assignment for display.
 * @param avaWeekly for audio and video assignments, also show the date of the [wmDow] weekday of the assignment's week.
 * @param wmDow for weekly audio and video, format with the date of this day of the week
 */
fun Assignment.toSummary(
    avaWeekly: Boolean = false,
    wmDow: Int = DayOfWeek.SUNDAY.value,
    /** A map of group IDs to group names. Used to show the hospitality group */
    fsGroups: Map<Int, String>,
    /** Whether hospitality is assigned by group */
    hospByGroup: Boolean
): AssignmentSummary {
    // Full localized date of the assignment; most branches show this, and the others fall back to
    // it when their own date source is null.
    val date = localizedFull(assignmentDate)

    // This when is the return value and has no else branch, so the compiler requires every
    // NotificationType and null to be covered; a new type needs its own branch here.
    return when (notification.type) {
        // Unknown types, a missing type and both public talk types show only the generic "other"
        // title with the date, with no info.
        null, NotificationType.Unknown,
        NotificationType.PublicTalk, NotificationType.PublicTalkOutgoing -> {
            AssignmentSummary(
                date = date,
                titleResource = R.string.schedules_privileges_other,
            )
        }
        // Every audio and video branch except the fallback shows the label as info and the
        // optional weekly date as a second date.
        NotificationType.AVAttendant -> {
            // The weekly date is computed only when avaWeekly is set, so wmDow is ignored
            // otherwise.
            val weeklyDate = if (avaWeekly)
                // with(DayOfWeek) moves within the same Monday-to-Sunday week; for a Wednesday
                // assignment and wmDow 7, the date moves four days forward to that week's Sunday.
                // DayOfWeek.of throws for values outside 1 to 7.
                localizedFull(assignmentDate.with(DayOfWeek.of(wmDow)))
            else null

            // A missing avAttendantAssignment gives a null type and lands in the else branch;
            // matching a real type means the assignment is present, which lets the branches read
            // label without a safe call.
            when (avAttendantAssignment?.type) {
                AVAttendantAssignmentType.Attendant -> AssignmentSummary(
                    date = date,
                    titleResource = R.string.schedules_privileges_attendant,
                    info = avAttendantAssignment.label,
                    date2 = weeklyDate,
                )
                AVAttendantAssignmentType.Console -> AssignmentSummary(
                    date = date,
                    titleResource = R.string.schedules_console_audio,
                    info = avAttendantAssignment.label,
                    date2 = weeklyDate,
                )
                AVAttendantAssignmentType.Video -> AssignmentSummary(
                    date = date,
                    titleResource = R.string.schedules_console_video,
                    info = avAttendantAssignment.label,
                    date2 = weeklyDate,
                )
                AVAttendantAssignmentType.Microphones -> AssignmentSummary(
                    date = date,
                    titleResource = R.string.schedules_privileges_microphones,
                    info = avAttendantAssignment.label,
                    date2 = weeklyDate,
                )
                AVAttendantAssignmentType.Stage -> AssignmentSummary(
                    date = date,
                    titleResource = R.string.schedules_privileges_stage,
                    info = avAttendantAssignment.label,
                    date2 = weeklyDate,
                )
                // Uses the same title as a plain attendant; infoResource is set only when there is
                // no label, so a default Zoom label stands in for the missing info.
                AVAttendantAssignmentType.ZoomAttendant -> AssignmentSummary(
                    date = date,
                    titleResource = R.string.schedules_privileges_attendant,
                    info = avAttendantAssignment.label,
                    infoResource = if (avAttendantAssignment.label == null)
                        R.string.schedules_zoom_attendant_default_label else null,
                    date2 = weeklyDate,
                )
                // Security attendants are shown with the entrance attendant title rather than the
                // attendant one.
                AVAttendantAssignmentType.SecurityAttendant -> AssignmentSummary(
                    date = date,
                    titleResource = R.string.schedules_entrance_attendant_title,
                    info = avAttendantAssignment.label,
                    date2 = weeklyDate,
                )
                else -> AssignmentSummary(
                    date = date,
                    titleResource = R.string.schedules_privileges_other,
                )
            }
        }
        // Midweek assignments are summarized from mmPart when its type is one listed here, and
        // from the notification flag otherwise.
        NotificationType.Midweek -> {
            // The flag serves two purposes: it marks student parts as assistant (isAssistant), and
            // it drives the fallback when there is no mmPart or its type is not listed.
            val flag = MMFlag.from(notification.flag)
            // A null mmPart gives a null type and goes to the flag-based else branch.
            when (mmPart?.type) {
                // All three chairman part types get the same chairman title; only the flag
                // fallback below tells the second and third chairman apart.
                MMPartType.Chairman, MMPartType.Chairman2, MMPartType.Chairman3 -> {
                    AssignmentSummary(
                        date = date,
                        titleResource = R.string.schedules_chairman,
                        infoResource = R.string.conganalysis_attendance_midweek,
                    )
                }
                // An auxiliary chairman part is shown with the "aux chairman 2" title and, unlike
                // the chairman parts, gets no meeting info.
                MMPartType.AuxChairman -> {
                    AssignmentSummary(
                        date = date,
                        titleResource = R.string.schedules_midweek_aux_chairman_2,
                    )
                }
                // Prayer parts carry only a title; no time or info is shown.
                MMPartType.ClosePrayer -> AssignmentSummary(
                    date = date,
                    titleResource = R.string.schedules_assignment_closing_prayer,
                )
                MMPartType.OpenPrayer -> AssignmentSummary(
                    date = date,
                    titleResource = R.string.schedules_assignment_opening_prayer,
                )
                // The branches from here on are reached only when mmPart?.type matched a listed
                // value, which needs mmPart to be non-null at the time of the check; the !! relies
                // on that.
                MMPartType.Dfg -> AssignmentSummary(
                    date = date,
                    titleResource = R.string.schedules_midweek_gems,
                    title = null,
                    time = mmPart!!.time,
                    info = mmPart!!.info,
                )
                // Treasures uses the part's own title exactly as stored, with no resource and no
                // trimming.
                MMPartType.Treasures -> AssignmentSummary(
                    date = date,
                    titleResource = null,
                    title = mmPart!!.title,
                    time = mmPart!!.time,
                )
                // The Bible reading has a fixed title and adds the counsel point number and text.
                MMPartType.Reading -> AssignmentSummary(
                    date = date,
                    titleResource = R.string.schedules_midweek_bible_reading,
                    title = null,
                    time = mmPart!!.time,
                    info = mmPart!!.info,
                    counsel = mmPart!!.counsel_point,
                    counselText = mmPart!!.counsel_point_txt,
                )
                // titleResource is set only when the part title is blank, but the trimmed title is
                // passed in both cases; partner and the assistant flag come from the notification.
                MMPartType.InitialCall -> AssignmentSummary(
                    date = date,
                    titleResource = if (mmPart!!.titleIsBlank) R.string.schedules_midweek_initial_call else null,
                    title = mmPart!!.title.trim(),
                    time = mmPart!!.time,
                    info = mmPart!!.info,
                    counsel = mmPart!!.counsel_point,
                    counselText = mmPart!!.counsel_point_txt,
                    partner = notification.partner,
                    isAssistant = flag == MMFlag.Assistant
                )
                // Same pattern as the initial call: a resource title only for a blank part title,
                // with counsel, partner and assistant flag.
                MMPartType.RV -> AssignmentSummary(
                    date = date,
                    titleResource = if (mmPart!!.titleIsBlank) R.string.schedules_midweek_return_visit else null,
                    title = mmPart!!.title.trim(),
                    time = mmPart!!.time,
                    info = mmPart!!.info,
                    counsel = mmPart!!.counsel_point,
                    counselText = mmPart!!.counsel_point_txt,
                    partner = notification.partner,
                    isAssistant = flag == MMFlag.Assistant
                )
                // A discussion part shows no counsel, partner or assistant flag.
                MMPartType.FmDiscussion -> AssignmentSummary(
                    date = date,
                    titleResource = if (mmPart!!.titleIsBlank) R.string.schedules_midweek_fm_discussion else null,
                    title = mmPart!!.title.trim(),
                    time = mmPart!!.time,
                    info = mmPart!!.info,
                )
                // Same fields as the initial call, with the Bible study resource as the
                // blank-title default.
                MMPartType.StudentBibleStudy -> AssignmentSummary(
                    date = date,
                    titleResource = if (mmPart!!.titleIsBlank) R.string.schedules_midweek_bible_study else null,
                    title = mmPart!!.title.trim(),
                    time = mmPart!!.time,
                    info = mmPart!!.info,
                    counsel = mmPart!!.counsel_point,
                    counselText = mmPart!!.counsel_point_txt,
                    partner = notification.partner,
                    isAssistant = flag == MMFlag.Assistant
                )
                // A student talk has counsel fields but no partner, and isAssistant is left at its
                // default.
                MMPartType.StudentTalk -> AssignmentSummary(
                    date = date,
                    titleResource = if (mmPart!!.titleIsBlank) R.string.schedules_midweek_student_talk else null,
                    title = mmPart!!.title.trim(),
                    time = mmPart!!.time,
                    info = mmPart!!.info,
                    counsel = mmPart!!.counsel_point,
                    counselText = mmPart!!.counsel_point_txt,
                )
                // The householder part is marked as assistant whatever the flag says, and it
                // passes both the fixed assistant title and the trimmed part title.
                MMPartType.HH -> AssignmentSummary(
                    date = date,
                    titleResource = R.string.schedules_midweek_assistant,
                    title = mmPart!!.title.trim(),
                    time = mmPart!!.time,
                    info = mmPart!!.info,
                    counsel = mmPart!!.counsel_point,
                    counselText = mmPart!!.counsel_point_txt,
                    partner = notification.partner,
                    isAssistant = true,
                )
                // Living as Christians parts use the untrimmed title, with no resource fallback.
                MMPartType.LAC -> AssignmentSummary(
                    date = date,
                    titleResource = null,
                    title = mmPart!!.title,
                    time = mmPart!!.time,
                    info = mmPart!!.info,
                )
                // takeIf makes exactly one of titleResource and title non-null: a title of "  "
                // gives the local needs resource and a null title, while "Budget" gives a null
                // resource and "Budget". This checks isBlank directly rather than titleIsBlank.
                MMPartType.LocalNeeds -> AssignmentSummary(
                    date = date,
                    titleResource = R.string.schedules_midweek_local_needs.takeIf { mmPart!!.title.isBlank() },
                    title = mmPart!!.title.takeIf { it.isNotBlank() },
                )
                // Same single-source title rule as local needs, plus time and info.
                MMPartType.CBS -> AssignmentSummary(
                    date = date,
                    titleResource = R.string.schedules_midweek_cbs.takeIf { mmPart!!.title.isBlank() },
                    title = mmPart!!.title.takeIf { it.isNotBlank() },
                    time = mmPart!!.time,
                    info = mmPart!!.info,
                )
                // The reader part shows only the reader title.
                MMPartType.CBSReader -> AssignmentSummary(
                    date = date,
                    titleResource = R.string.schedules_midweek_cbs_reader,
                )
                else -> {
                    // Reached when there is no mmPart or its type has no branch above, so the flag
                    // alone picks the title.
                    when (flag) {
                        MMFlag.Chairman -> AssignmentSummary(
                            date = date,
                            titleResource = R.string.schedules_chairman,
                            infoResource = R.string.conganalysis_attendance_midweek,
                        )
                        // Unlike the part-type branch, the flag separates the second and third
                        // chairman into their own titles.
                        MMFlag.Chairman2 -> AssignmentSummary(
                            date = date,
                            titleResource = R.string.schedules_midweek_aux_chairman_2,
                            infoResource = R.string.conganalysis_attendance_midweek,
                        )
                        MMFlag.Chairman3 -> AssignmentSummary(
                            date = date,
                            titleResource = R.string.schedules_midweek_aux_chairman_3,
                            infoResource = R.string.conganalysis_attendance_midweek,
                        )
                        MMFlag.ClosePrayer -> AssignmentSummary(
                            date = date,
                            titleResource = R.string.schedules_assignment_closing_prayer,
                        )
                        MMFlag.OpenPrayer -> AssignmentSummary(
                            date = date,
                            titleResource = R.string.schedules_assignment_opening_prayer,
                        )
                        // A reader flag shows the same reader title as the CBSReader part type.
                        MMFlag.Reader -> AssignmentSummary(
                            date = date,
                            titleResource = R.string.schedules_midweek_cbs_reader,
                        )
                        else -> AssignmentSummary(
                            date = date,
                            titleResource = R.string.conganalysis_attendance_midweek,
                            infoResource = R.string.schedules_privileges_other,
                        )
                    }
                }
            }
        }
        // Weekend assignments are chosen only by the flag; no part data is read.
        NotificationType.Weekend -> {
            val flag = WMFlag.from(notification.flag)
            when (flag) {
                WMFlag.Chairman -> AssignmentSummary(
                    date = date,
                    titleResource = R.string.schedules_chairman,
                    infoResource = R.string.conganalysis_attendance_weekend,
                )
                WMFlag.WTConductor -> AssignmentSummary(
                    date = date,
                    titleResource = R.string.schedules_weekend_wt_conductor,
                )
                WMFlag.OpenPrayer -> AssignmentSummary(
                    date = date,
                    titleResource = R.string.schedules_assignment_opening_prayer,
                )
                WMFlag.ClosePrayer -> AssignmentSummary(
                    date = date,
                    titleResource = R.string.schedules_assignment_closing_prayer,
                )
                // Info is the congregation name, or null when there is no public talk assignment
                // or congregation.
                WMFlag.Speaker -> AssignmentSummary(
                    date = date,
                    titleResource = R.string.schedules_assignment_public_talk,
                    info = publicTalkAssignment?.congregation?.name,
                )
                // For an outgoing talk, the date becomes the visited congregation's weekend
                // meeting time on the assignment date. It falls back to the plain date when the
                // congregation or its meeting time is missing.
                WMFlag.OutSpeaker -> AssignmentSummary(
                    // shown in the time zone of the congregation being visited
                    date = publicTalkAssignment?.congregation?.let { congregation ->
                        congregation.weekendMeetingTime?.let {
                            // The meeting time is attached to the assignment date and placed in
                            // the congregation's own time zone before being formatted as a full
                            // date and time.
                            it.atDate(assignmentDate)
                                .atZone(congregation.timezone.toZoneId())
                                .localizedFormat(Formatters.fullDateTime)
                        }
                    } ?: date,
                    titleResource = R.string.schedules_assignment_public_talk,
                    info = publicTalkAssignment?.congregation?.name,
                )
                // Notes get a group name only when hospByGroup is set. The host value is then
                // looked up as a key in fsGroups, so a host of 3 with fsGroups of 3 to "North"
                // gives "North". A null host, a false hospByGroup or a key missing from the map
                // leaves notes null.
                WMFlag.Hospitality -> AssignmentSummary(
                    date = date,
                    titleResource = R.string.schedules_privileges_hospitality,
                    notes = wmSchedule?.host.takeIf { hospByGroup }?.let { fsGroups[it] }
                )
                // The Watchtower reader shows only its title.
                WMFlag.Reader -> AssignmentSummary(
                    date = date,
                    titleResource = R.string.schedules_weekend_wt_reader,
                )
                else -> AssignmentSummary(
                    date = date,
                    titleResource = R.string.conganalysis_attendance_weekend,
                    infoResource = R.string.schedules_privileges_other,
                )
            }
        }
        // Every memorial branch adds the memorial as info, except the fallback, which uses it as
        // the title.
        NotificationType.Memorial -> {
            // Resource id held once so each branch can pass it as info.
            val eventsMemorial = R.string.schedules_events_memorial
            // MemorialFlag.from decodes the notification flag for the memorial branches below.
            val flag = MemorialFlag.from(notification.flag)
            when (flag) {
                // The chairman shows the chairman title with the memorial as info.
                MemorialFlag.Chairman -> AssignmentSummary(
                    date = date,
                    titleResource = R.string.schedules_chairman,
                    infoResource = eventsMemorial,
                )
                MemorialFlag.OpenPrayer -> AssignmentSummary(
                    date = date,
                    titleResource = R.string.schedules_assignment_opening_prayer,
                    infoResource = eventsMemorial,
                )
                MemorialFlag.Speaker -> AssignmentSummary(
                    date = date,
                    titleResource = R.string.schedules_weekend_speaker,
                    infoResource = eventsMemorial,
                )
                MemorialFlag.Server -> AssignmentSummary(
                    date = date,
                    titleResource = R.string.schedules_memorial_server,
                    infoResource = eventsMemorial,
                )
                // The six custom roles have no fixed title; the notification's label is shown as
                // literal text.
                MemorialFlag.Custom1, MemorialFlag.Custom2, MemorialFlag.Custom3,
                MemorialFlag.Custom4, MemorialFlag.Custom5, MemorialFlag.Custom6 -> AssignmentSummary(
                    date = date,
                    titleResource = null,
                    title = notification.label,
                    infoResource = eventsMemorial,
                )
                // The bread and wine prayers each have their own title, distinct from the general
                // opening and closing prayers.
                MemorialFlag.BreadPrayer -> AssignmentSummary(
                    date = date,
                    titleResource = R.string.schedules_memorial_prayer_bread,
                    infoResource = eventsMemorial,
                )
                MemorialFlag.WinePrayer -> AssignmentSummary(
                    date = date,
                    titleResource = R.string.schedules_memorial_prayer_wine,
                    infoResource = eventsMemorial,
                )
                MemorialFlag.ClosingPrayer -> AssignmentSummary(
                    date = date,
                    titleResource = R.string.schedules_assignment_closing_prayer,
                    infoResource = eventsMemorial,
                )
                else -> AssignmentSummary(
                    date = date,
                    titleResource = eventsMemorial,
                )
            }
        }
        // Field service conductors see only the weekday when the schedule repeats weekly, and the
        // full date when it does not or when there is no otherSchedule.
        NotificationType.ConductFS -> {
            // takeIf passes the schedule on only when weekly is true; otherwise the chain yields
            // null and the elvis uses the full date.
            val formattedDate = otherSchedule?.takeIf { it.weekly }
                ?.let { localizedWeekday(assignmentDate) }
                ?: date

            // The meeting time, formatted, becomes the info and the schedule notes become notes;
            // both are null without an otherSchedule.
            AssignmentSummary(
                date = formattedDate,
                titleResource = R.string.schedules_field_service_title,
                info = otherSchedule?.time?.formattedTime(),
                notes = otherSchedule?.notes,
            )
        }
        // The schedule's own dateDisplay text replaces the date when present, and the schedule
        // label is shown as info.
        NotificationType.Cleaning -> AssignmentSummary(
            date = otherSchedule?.dateDisplay ?: date,
            titleResource = R.string.schedules_cleaning_title,
            info = otherSchedule?.label,
        )
        // Public witnessing shows its start-to-end range instead of a single date when
        // publicWitnessing is present.
        NotificationType.PublicWitnessing -> {
            AssignmentSummary(
                date = publicWitnessing?.let {
                    // Both ends are turned into local date-times with toLocalDateTime before being
                    // formatted as a range.
                    localizedDateTimeRange(
                        startDate = it.startUtcZone.toLocalDateTime(),
                        endDate = it.endUtcZone.toLocalDateTime()
                    )
                } ?: date,
                titleResource = R.string.schedules_public_witnessing_title,
            )
        }
        // The task name becomes the title only when both the maintenance assignment and its task
        // exist. If either is null the let chain yields null, and the elvis gives a summary with
        // only the generic maintenance title.
        NotificationType.Maintenance -> maintenanceAssignment?.let { maintenance ->
            maintenance.task?.let { task ->
                AssignmentSummary(
                    date = date,
                    titleResource = null,
                    title = task.name,
                    infoResource = R.string.schedules_maintenance_title,
                    notes = maintenance.notes,
                )
            }
        } ?: AssignmentSummary(
            date = date,
            titleResource = R.string.schedules_maintenance_title,
        )
        // titleResource is the generic custom title only when there is no customAssignment;
        // otherwise the title, time and description come from the custom assignment, with the time
        // replacing the date.
        NotificationType.Custom -> AssignmentSummary(
            date = customAssignment?.time ?: date,
            title = customAssignment?.title,
            titleResource = R.string.general_custom.takeIf { customAssignment == null },
            notes = customAssignment?.description,
        )
    }
}
