/*
 * Renders one day of the user's schedule as a collapsible section: a header row for each slot,
 * followed by a row for each publisher assigned to it. Which day is open is shared through
 * expandedDay, which holds a single day key. The function builds four contact actions that start
 * activities from the given Context and passes them to every publisher row. Any schedule-change
 * request in state that is not a failure is applied over the matching publisher's schedule before
 * that row is drawn.
 */
package com.weldato.hourglasstime.ui.smpw

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.models.AsyncWork
import com.weldato.hourglasstime.models.SmpwLocation
import com.weldato.hourglasstime.models.SmpwSchedule
import com.weldato.hourglasstime.ui.common.ExpandableSection
import com.weldato.hourglasstime.ui.utils.formattedLocalDate
import com.weldato.hourglasstime.ui.utils.localizedFull
import com.weldato.hourglasstime.ui.utils.localizedTimeRange
import java.time.LocalDate

// One day of the schedule: an expandable section with a row per slot (time and
// location, or the key man entry), followed by each assigned publisher with call,
// text and chat actions, separated by dividers.
@Composable
internal fun LazyItemScope.MyScheduleDay(
    dayKey: String,
    date: LocalDate,
    expandedDay: MutableState<String?>,
    schedules: List<SmpwUiState.Ready.MySchedule.Schedule>,
    onSelectMyAssignment: (SmpwUiState.Ready.MySchedule.Schedule) -> Unit,
    state: SmpwUiState.Ready.MySchedule,
    context: Context,
    onRequestScheduleChange: (SmpwLocation, SmpwSchedule) -> Unit,
) {
    // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
    val onCallPhone: (String) -> Unit = { number ->
        val uri = Uri.parse("tel:${getPhoneDigits(number)}")
        context.startActivity(Intent(Intent.ACTION_DIAL, uri))
    }

    // The smsto: scheme with ACTION_SENDTO targets messaging apps. The empty sms_body opens the
    // composer with a blank message.
    val onSendSms: (String) -> Unit = { number ->
        val uri = Uri.parse("smsto:${getPhoneDigits(number)}")
        context.startActivity(Intent(Intent.ACTION_SENDTO, uri).apply { putExtra("sms_body", "") })
    }

    // Unlike the other actions, this one does not use getPhoneDigits. It drops every non-digit
    // character, including a leading plus, so "+44 20-79" becomes "442079".
    val onOpenWhatsApp: (String) -> Unit = { number ->
        val cleanNumber = number.replace(Regex("[^0-9]"), "")
        val url = "https://wa.me/$cleanNumber"
        context.startActivity(Intent(Intent.ACTION_VIEW).apply { data = Uri.parse(url) })
    }

    // Adds a "+" only when the digits lack one, so the link always starts with a plus. For
    // example, "4420" becomes "+4420".
    val onOpenSignal: (String) -> Unit = { number ->
        val digits = getPhoneDigits(number)
        val e164 = if (digits.startsWith("+")) digits else "+$digits"
        val url = "https://signal.me/#p/$e164"
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    // Because expandedDay holds one key, opening this day closes any other. Collapsing writes ""
    // rather than null. The title falls back to localizedFull when formattedLocalDate returns
    // null.
    ExpandableSection(
        modifier = Modifier
            .fillMaxWidth(),
        title = date.formattedLocalDate() ?: date.localizedFull(),
        isExpanded = expandedDay.value == dayKey,
        onExpandedChange = { isExpanding ->
            expandedDay.value = if (isExpanding) dayKey else ""
        },
    ) {
        schedules.forEachIndexed { index, schedule ->
            ListItem(
                headlineContent = {
                    Column(
                        horizontalAlignment = Alignment.Start,
                    ) {
                        // A slot without a location is the key man entry. It shows only the label,
                        // with no time range and no tappable location.
                        if (schedule.location == null) {
                            Text(
                                text = stringResource(R.string.smpw_keyman),
                                fontWeight = FontWeight.Bold,
                            )
                        } else {
                            Text(
                                text = localizedTimeRange(
                                    startTime = schedule.startTime,
                                    endTime = schedule.endTime,
                                ),
                                fontWeight = FontWeight.Bold,
                            )
                            // The location name is drawn as a link. Tapping it passes the whole
                            // slot, not just the location, to onSelectMyAssignment.
                            Text(
                                text = schedule.location.name,
                                modifier = Modifier.clickable {
                                    onSelectMyAssignment(schedule)
                                },
                                textDecoration = TextDecoration.Underline,
                                color = MaterialTheme.colorScheme.primary,
                            )
                        }
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                colors = ListItemDefaults.colors(
                    containerColor = MaterialTheme.colorScheme.secondaryContainer
                ),
            )
            schedule.userSchedules.forEachIndexed { indexUserSchedule, user ->
                // Only a pending or finished request for this very schedule is shown.
                val scheduleRequest = state.scheduleRequest?.takeIf {
                    // The request is matched by schedule id. A failed request is ignored, so the
                    // row falls back to the stored schedule.
                    it.schedule.id == user.schedule.id &&
                            it.status !is AsyncWork.Failure
                }
                // Only the accepted flag is taken from the request; every other field stays from
                // user.schedule. The row shows the requested answer while the request is pending
                // and after it succeeds.
                val scheduleToDisplay = scheduleRequest?.let {
                    user.schedule.copy(accepted = it.schedule.accepted)
                }?: user.schedule
                // The spinner shows only while the request is in flight. Permission to accept or
                // decline is checked against the stored schedule's assignee.
                SmpwPublisherAssignment(
                    schedule = scheduleToDisplay,
                    isLoading = scheduleRequest?.status?.isInFlight == true,
                    isCurrentUserKeyMan = state.isKeyMan,
                    location = schedule.location,
                    user = user.user,
                    canAcceptDecline = state.canManageSchedule(user.schedule.assigneeUserId),
                    onSaveSchedule = onRequestScheduleChange,
                    onCallClick = onCallPhone,
                    onSmsClick = onSendSms,
                    onWhatsAppClick = onOpenWhatsApp,
                    onSignalClick = onOpenSignal,
                )
                // A divider, inset by 72dp, goes between publishers but not after the last one.
                if (indexUserSchedule < schedule.userSchedules.lastIndex) {
                    HorizontalDivider(
                        modifier = Modifier.padding(start = 72.dp),
                    )
                }
            }
            // A full-width divider separates slots. None is drawn after the final slot, so a day
            // with one slot has no divider.
            if (index < schedules.lastIndex) {
                HorizontalDivider(
                    modifier = Modifier,
                )
            }
        }
    }
}
