package com.weldato.hourglasstime.ui.smpw

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.Email
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.weldato.hourglasstime.models.SmpwLocation
import com.weldato.hourglasstime.models.SmpwSchedule
import com.weldato.hourglasstime.models.SmpwUser

// Small state helpers, click-handler wrappers, the publisher contact menu items and the
// recomposition entry points of the schedule composables.

private fun readFlag(state: MutableState<Boolean>): Boolean = state.value
/**
 * Writing a MutableState triggers recomposition of every composable that read it.
 */
private fun writeFlag(state: MutableState<Boolean>, z: Boolean) { state.value = z }
/**
 * Passes a copy with isSelected set to true, so the schedule the caller holds keeps its own flag
 * and only the callback sees the change.
 */
private fun invokeWithSelectedTrue(function: (SmpwLocation, SmpwSchedule) -> Unit, location: SmpwLocation, schedule: SmpwSchedule) =
    function(location, schedule.copy(accepted = true))
/**
 * Same as above with isSelected false, so a slot can be unmarked without changing the caller's
 * instance.
 */
private fun invokeWithSelectedFalse(function: (SmpwLocation, SmpwSchedule) -> Unit, location: SmpwLocation, schedule: SmpwSchedule) =
    function(location, schedule.copy(accepted = false))
private fun readFlagOther(state: MutableState<Boolean>): Boolean = state.value
private fun writeFlagOther(state: MutableState<Boolean>, z: Boolean) { state.value = z }

// Contact options for a publisher; each entry is shown only when the user allows that channel
// and a value is available, and selecting one closes the menu.
@Composable
private fun ColumnScope.publisherMenuItems(
    showFirst: Boolean,
    onFirstSelected: (String) -> Unit,
    firstValue: String,
    user: SmpwUser,
    secondValue: String?,
    onSecondSelected: (String) -> Unit,
    thirdValue: String?,
    onThirdSelected: (String) -> Unit,
    fourthValue: String?,
    onFourthSelected: (String) -> Unit,
    expanded: MutableState<Boolean>
) {
    // This entry depends only on showFirst; firstValue is never checked for blank, unlike the
    // message entries below.
    if (showFirst) {
        DropdownMenuItem(
            text = { Text("Pillar1") },
            onClick = { onFirstSelected(firstValue); expanded.value = false },
            trailingIcon = { Icon(Icons.Default.Call, contentDescription = null) }
        )
    }
    // After the isNullOrBlank check the compiler treats secondValue as a non-null String, which
    // the callback needs. The callback runs before the menu closes.
    if (user.smsMSG && !secondValue.isNullOrBlank()) {
        DropdownMenuItem(
            text = { Text("Text Message") },
            onClick = { onSecondSelected(secondValue); expanded.value = false },
            trailingIcon = { Icon(Icons.Default.Email, contentDescription = null) }
        )
    }
    // Needs both the user's WhatsApp opt-in and a non-blank value.
    if (user.whatsAppMSG && !thirdValue.isNullOrBlank()) {
        DropdownMenuItem(
            text = { Text("WhatsApp Message") },
            onClick = { onThirdSelected(thirdValue); expanded.value = false },
            trailingIcon = { Icon(Icons.Default.Email, contentDescription = null) }
        )
    }
    // Needs both the user's Signal opt-in and a non-blank value.
    if (user.signalMSG && !fourthValue.isNullOrBlank()) {
        DropdownMenuItem(
            text = { Text("Signal Message") },
            onClick = { onFourthSelected(fourthValue); expanded.value = false },
            trailingIcon = { Icon(Icons.Default.Email, contentDescription = null) }
        )
    }
}

private fun setScheduleText(state: MutableState<String>, s: String) { state.value = s }
private fun setSlotText(state: MutableState<String>, s: String) { state.value = s }
/**
 * Arguments are forwarded by position, and several lambdas share a type, so swapping two would
 * still compile but wire the wrong handler.
 */
@Composable
private fun invokeMySchedule(
    schedule: SmpwUiState.Ready.MySchedule,
    function: (SmpwUiState) -> Unit,
    function1: (Int) -> Unit,
    function2: (SmpwLocation, SmpwSchedule) -> Unit,
    function3: (Int, String) -> Unit,
    function4: (SmpwSchedule) -> Unit
) = MySchedule(schedule, function, function1, function2, function3, function4)

@Composable
private fun invokeShiftFinderContent(
    schedule: SmpwUiState.Ready.MySchedule,
    function: (SmpwUiState) -> Unit,
    function1: (Int, String) -> Unit,
    function2: (SmpwSchedule) -> Unit
) = ShiftFinderContent(schedule, function, function1, function2)

@Composable
private fun invokeShiftFinderSlots(
    list: List<SmpwSchedule>,
    set: Set<Int>,
    map: Map<Int, SmpwUser>,
    function: (SmpwSchedule) -> Unit
) = ShiftFinderSlots(list, set, map, function)

/**
 * Makes the same ShiftFinderSlots call, with the same argument order, as invokeShiftFinderSlots.
 */
@Composable
private fun invokeShiftFinderSlotsAlt(
    list: List<SmpwSchedule>,
    set: Set<Int>,
    map: Map<Int, SmpwUser>,
    function: (SmpwSchedule) -> Unit
) = ShiftFinderSlots(list, set, map, function)

@Composable
private fun invokeShiftSlotRow(
    schedule: SmpwSchedule,
    list: List<SmpwSchedule>,
    set: Set<Int>,
    map: Map<Int, SmpwUser>,
    function: (SmpwSchedule) -> Unit
) = ShiftSlotRow(schedule, list, set, map, function)

/**
 * The four (String) callbacks are matched by position only, so their order must follow
 * SmpwPublisherAssignment's parameters.
 */
@Composable
private fun invokeSmpwPublisherAssignment(
    z: Boolean,
    location: SmpwLocation,
    user: SmpwUser,
    schedule: SmpwSchedule,
    z1: Boolean,
    z2: Boolean,
    function: (String) -> Unit,
    function1: (String) -> Unit,
    function2: (String) -> Unit,
    function3: (String) -> Unit,
    function4: (SmpwLocation, SmpwSchedule) -> Unit
) = SmpwPublisherAssignment(
    z, location, user, schedule, z1, z2, function, function1, function2, function3, function4
)
