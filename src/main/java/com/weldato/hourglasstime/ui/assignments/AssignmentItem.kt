package com.weldato.hourglasstime.ui.assignments

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.models.Assignment
import com.weldato.hourglasstime.models.Notification
import com.weldato.hourglasstime.models.NotificationType
import com.weldato.hourglasstime.ui.maintenance.MaintenanceDetailView
import com.weldato.hourglasstime.ui.utils.colorForAssignment
import com.weldato.hourglasstime.ui.utils.LinkifyText
import com.weldato.hourglasstime.ui.utils.toSummary
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf

/**
 * Draws one assignment as a coloured stripe beside a column of text. The text comes from a summary
 * built with congregation state from the view model. Actions are passed back through callbacks:
 * bottom-sheet content is handed to the caller, and accept or decline results go through
 * onAssignmentStatusChange.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AssignmentItem(
    assignment: Assignment,
    onAssignmentStatusChange: (Assignment, Notification) -> Unit,
    modifier: Modifier = Modifier,
    hideButtons: Boolean = false,
    setBottomSheet: (@Composable ColumnScope.(SheetState) -> Unit) -> Unit,
    setShowBottomSheet: (Boolean) -> Unit
) {
    // The key contains the notification's congregation id, so items of the same congregation share
    // one view model while each other congregation gets its own, created with that id as its
    // parameter.
    val m = koinViewModel<AssignmentItemViewModel>(key = "AssignmentItemViewModel-${assignment.notification.congregationId}") { parametersOf(assignment.notification.congregationId) }
    val state by m.uiState.collectAsStateWithLifecycle()
    // The summary is rebuilt on every recomposition, so any change to the collected state (weekly
    // availability, midweek weekday, groups, hospitality) changes what is shown.
    val summary = assignment.toSummary(state.avaWeekly, state.assignCong.wmDow, state.fsGroups, state.hospByGroup)
    // The congregation name is shown only when neither the notification's congregation nor the
    // assigning congregation is the host. For example, with host A, notification B and assigning
    // C, C's name appears; if the assigning congregation is A, nothing is shown.
    val visitingCong = if (state.hostCong.id != assignment.notification.congregationId && state.assignCong.id != state.hostCong.id) state.assignCong.name else null

    // Minimum intrinsic height lets the stripe's fillMaxHeight match the height of the text
    // column; the caller's modifier is applied after the full-width and height settings.
    Row(modifier = Modifier.fillMaxWidth().height(IntrinsicSize.Min).then(modifier)) {
        Box(modifier = Modifier.width(8.dp).fillMaxHeight().clip(RoundedCornerShape(8.dp)).background(assignment.colorForAssignment()))
        Spacer(modifier = Modifier.width(10.dp))
        Column {
            Text(summary.date)
            summary.date2?.let { Text(it) }
            // A title resource takes precedence over the plain summary title. The public talk
            // string gets the talk number as its argument, or an empty string when the number is
            // missing or 0.
            var title = summary.titleResource?.let {
                when (it) {
                    R.string.schedules_assignment_public_talk -> {
                        val number = assignment.publicTalkAssignment?.publicTalk?.number ?: 0
                        stringResource(it, if (number > 0) number.toString() else "")
                    }
                    else -> stringResource(it)
                }
            } ?: summary.title
            if (summary.isAssistant) {
                title = "$title (${stringResource(R.string.schedules_midweek_assistant)})"
            }
            // "?" appears only when neither a resource nor a plain title exists.
            Text(title ?: "?", style = MaterialTheme.typography.titleLarge)
            // The talk title is shown only for a public talk assignment that has a talk attached.
            assignment.publicTalkAssignment?.publicTalk?.let { pt ->
                if (assignment.isPublicTalk) {
                    Text(pt.title)
                }
            }
            if (visitingCong != null) {
                Row(horizontalArrangement = Arrangement.Absolute.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    Image(painter = painterResource(R.drawable.congregation), contentDescription = null)
                    Text(visitingCong)
                }
            }
            // The body text wins; the info resource is used only when there is no body.
            summary.body?.let { Text(it) }
                ?: summary.infoResource?.let { Text(stringResource(it)) }
            assignment.otherSchedule?.fsMeetingLocation?.let { Text(it) }
            summary.notes?.let { LinkifyText(it) }
            assignment.publicTalkAssignment?.congregation?.let {
                // The address link is shown only for outgoing talks with a non-blank address, and
                // surrounding whitespace is trimmed off first.
                if (assignment.isOutgoingPublicTalk && it.address.isNotBlank()) {
                    AddressLink(it.address.trim())
                }
            }
            // Non-blank counsel text is shown trimmed in parentheses. Blank text falls back to the
            // counsel point. A null counselText reaches the elvis branch below, because a non-null
            // counselText makes let return Unit. For example, blank text with counsel 5 "X"
            // renders "(th 5 X)" with "th" in italics.
            summary.counselText?.let {
                if (it.isNotBlank()) {
                    Text("(${it.trim()})")
                } else {
                    if (summary.counsel != null) {
                        val counsel = buildAnnotatedString {
                            append("(")
                            withStyle(SpanStyle(fontStyle = FontStyle.Italic)) {
                                append("th")
                            }
                            append(" ${summary.counsel.number} ${summary.counsel.title})")
                        }
                        Text(counsel, style = MaterialTheme.typography.bodyMedium)
                    }
                }
            } ?: summary.counsel?.let {
                val counsel = buildAnnotatedString {
                    append("(")
                    withStyle(SpanStyle(fontStyle = FontStyle.Italic)) {
                        append("th")
                    }
                    append(" ${it.number} ${it.title})")
                }
                Text(counsel, style = MaterialTheme.typography.bodyMedium)
            }
            // An auxiliary classroom view is added only for a classroom number greater than 0.
            if (assignment.notification.classroom > 0) {
                AuxClassroomView(assignment.notification.classroom)
            }
            Spacer(modifier = Modifier.height(12.dp))

            // The assistant label goes on the partner's name only when this assignment itself is
            // not the assistant, so the label always marks the other person's role.
            summary.partner?.let { p ->
                var name = p.displayName
                if (!summary.isAssistant) {
                    name += " (${stringResource(R.string.schedules_midweek_assistant)})"
                }
                Text(name)
            }

            // These details need both the public witnessing notification type and attached data.
            // Partners are joined with ", ", so an empty list produces empty text.
            if (assignment.notification.type == NotificationType.PublicWitnessing) {
                assignment.publicWitnessing?.let { pw ->
                    Text(pw.location.name)
                    if (pw.location.notes.isNotBlank()) {
                        LinkifyText(pw.location.notes, style = MaterialTheme.typography.bodySmall)
                    }

                    Text(pw.partners.joinToString(", ") { it.displayName })
                    if (!pw.notes.isNullOrBlank()) {
                        LinkifyText(pw.notes, style = MaterialTheme.typography.bodySmall)
                    }
                }
            }

            // The sheet content is set before the sheet is shown, and completing the maintenance
            // detail hides the sheet again.
            assignment.maintenanceAssignment?.let { ma ->
                OutlinedButton(onClick = {
                    setBottomSheet { _ ->
                        MaintenanceDetailView(ma, onComplete = {
                            setShowBottomSheet(false)
                        })
                    }

                    setShowBottomSheet(true)
                }) {
                }
            }

            // With hideButtons, accept and decline are left out entirely. Otherwise the result is
            // forwarded together with this assignment, and declining is allowed according to
            // state.canDecline.
            if (!hideButtons) {
                Spacer(modifier = Modifier.height(10.dp))
                AcceptDecline(assignment, { onAssignmentStatusChange(assignment, it) }, state.canDecline)
            }
        }
    }
}
