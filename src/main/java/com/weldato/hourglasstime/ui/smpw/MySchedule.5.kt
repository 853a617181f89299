/*
 * Renders one schedule slot as a row showing its assignee's name or an "available" label, plus an
 * action chosen by who holds the slot: the viewer's group, another user, or nobody. Two remembered
 * flags open dialogs: a picker listing group members who are free at this time, and a release
 * confirmation. Both dialogs report the change only through onAssign, passing a copy of the slot
 * with the assignee set or cleared, so the caller must save it.
 */
package com.weldato.hourglasstime.ui.smpw

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.models.SmpwSchedule
import com.weldato.hourglasstime.models.SmpwUser
import com.weldato.hourglasstime.ui.theme.HGTheme

@Composable
internal fun ShiftSlotRow(
    slot: SmpwSchedule,
    allSlotsAtTime: List<SmpwSchedule>,
    myGroup: Set<Int>,
    userMap: Map<Int, SmpwUser>,
    onAssign: (SmpwSchedule) -> Unit,
) {
    // Null when the slot is unassigned or its id is missing from userMap; in both cases the label
    // falls back to the "available" string.
    val user = slot.assigneeUserId?.let { userMap[it] }
    // These three flags are mutually exclusive and one is always true, so the when below takes
    // exactly one branch.
    val isAssignedToMe = slot.assigneeUserId != null && slot.assigneeUserId in myGroup
    val isAssignedToOther = slot.assigneeUserId != null && slot.assigneeUserId !in myGroup
    val isUnassigned = slot.assigneeUserId == null

    // Kept across recompositions of this row, but reset to false if the row leaves composition.
    var showTransferConfirm by remember { mutableStateOf(false) }
    var showReleaseConfirm by remember { mutableStateOf(false) }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                horizontal = HGTheme.localPaddings.default,
                vertical = HGTheme.localPaddings.tiny,
            ),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = user?.displayName ?: stringResource(R.string.smpw_available),
            color = if (isUnassigned) MaterialTheme.colorScheme.onSurfaceVariant else MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.bodyMedium,
        )
        when {
            isAssignedToMe -> {
                TextButton(onClick = { showReleaseConfirm = true }) {
                    Text(stringResource(R.string.smpw_release))
                }
            }
            isUnassigned -> {
                // A member is assignable only if no slot at this time already holds them. For
                // example, with myGroup {1, 2} and user 1 holding another slot here, only 2 is
                // offered; if both hold slots, no Assign button is shown.
                val assignableUserIds = myGroup.filter { uid ->
                    allSlotsAtTime.none { it.assigneeUserId == uid }
                }
                if (assignableUserIds.isNotEmpty()) {
                    TextButton(onClick = { showTransferConfirm = true }) {
                        Text(stringResource(R.string.smpw_assign))
                    }
                }
            }
            isAssignedToOther -> {
                // no action — slot is held by someone else
            }
        }
    }

    // The list is recomputed here because the branch-local value is out of scope, so it reflects
    // allSlotsAtTime at the time the dialog is composed.
    if (showTransferConfirm) {
        // Only group members without a slot at this time can be picked
        val assignableUserIds = myGroup.filter { uid ->
            allSlotsAtTime.none { it.assigneeUserId == uid }
        }
        // confirmButton is empty on purpose: tapping a member's name both closes the dialog and
        // assigns the slot.
        AlertDialog(
            onDismissRequest = { showTransferConfirm = false },
            confirmButton = {},
            dismissButton = {
                TextButton(onClick = { showTransferConfirm = false }) {
                    Text(stringResource(R.string.smpw_not_now))
                }
            },
            title = { Text(stringResource(R.string.smpw_transfer_confirm_title)) },
            text = {
                Column {
                    assignableUserIds.forEach { uid ->
                        TextButton(onClick = {
                            showTransferConfirm = false
                            onAssign(slot.copy(assigneeUserId = uid))
                        }) {
                            // Falls back to the numeric id when the member has no entry in
                            // userMap.
                            Text(userMap[uid]?.displayName ?: uid.toString())
                        }
                    }
                }
            },
        )
    }

    // Confirming clears the assignee by passing a copy with a null user id to onAssign; dismissing
    // leaves the slot unchanged.
    if (showReleaseConfirm) {
        AlertDialog(
            onDismissRequest = { showReleaseConfirm = false },
            confirmButton = {
                TextButton(onClick = {
                    showReleaseConfirm = false
                    onAssign(slot.copy(assigneeUserId = null))
                }) {
                    Text(stringResource(R.string.smpw_release_confirm))
                }
            },
            dismissButton = {
                TextButton(onClick = { showReleaseConfirm = false }) {
                    Text(stringResource(R.string.smpw_not_now))
                }
            },
            title = { Text(stringResource(R.string.smpw_release_confirm_title)) },
            text = { Text(stringResource(R.string.smpw_release_confirm_msg)) },
        )
    }
}
