/*
 * Renders the controls for assigning and unassigning a shift slot's user. Picking a user from the
 * list, or confirming removal, sends a copy of the schedule with only assigneeUserId changed out
 * through onUpsert. Each action then sets its own flag to false: openFlag for the user list,
 * modalFlag for the removal confirmation. The cancel and dismiss buttons only clear their flag and
 * never call onUpsert.
 */
package com.weldato.hourglasstime.ui.smpw

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.weldato.hourglasstime.models.SmpwSchedule
import com.weldato.hourglasstime.models.SmpwUser

/**
 * These helpers act directly on the MutableState value, so a write recomposes anything reading
 * that state.
 */
private fun readFirstFlag(state: MutableState<Boolean>) = state.value

private fun writeFirstFlag(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun readSecondFlag(state: MutableState<Boolean>) = state.value

private fun writeSecondFlag(state: MutableState<Boolean>, value: Boolean) { state.value = value }

@Composable
private fun ShiftSlotRowUserList(
    eligible: List<Int>,
    users: Map<Int, SmpwUser>,
    onUpsert: (SmpwSchedule) -> Unit,
    schedule: SmpwSchedule,
    openFlag: MutableState<Boolean>,
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Buttons follow the order of eligible. An id missing from users still gets a button with
        // a fallback label, for example id 7 shows "User 7".
        eligible.forEach { eid ->
            val user = users[eid]
            // Picking a user assigns them to the slot, then closes the list through openFlag.
            TextButton(
                onClick = {
                    onUpsert(
                        schedule.copy(
                            assigneeUserId = eid,
                        )
                    )
                    writeFirstFlag(openFlag, false)
                },
                modifier = Modifier.fillMaxWidth(),
            ) { Text(user?.displayName ?: "User $eid") }
        }
    }
}

@Composable
private fun ShiftSlotRowCancelButton(openFlag: MutableState<Boolean>) {
    // Closes the list without calling onUpsert, so the current assignee is kept.
    TextButton(
        onClick = { writeFirstFlag(openFlag, false) },
        content = { Text("Cancel") },
    )
}

/**
 * The upsert is sent before the flag is cleared. copy keeps every other field of schedule.
 */
@Composable
private fun ShiftSlotRowButton(
    onUpsert: (SmpwSchedule) -> Unit,
    schedule: SmpwSchedule,
    modalFlag: MutableState<Boolean>,
) {
    // Clears the user, then closes the modal.
    Button(
        onClick = {
            // Clears the assigned user from the slot
            onUpsert(
                schedule.copy(
                    assigneeUserId = null,
                )
            )
            writeSecondFlag(modalFlag, false)
        },
        content = { Text("Yes, cancel") },
    )
}

/**
 * Clears modalFlag without calling onUpsert, so the assignee stays.
 */
@Composable
private fun ShiftSlotRowDismissButton(modalFlag: MutableState<Boolean>) {
    TextButton(
        onClick = { writeSecondFlag(modalFlag, false) },
        content = { Text("Never mind") },
    )
}
