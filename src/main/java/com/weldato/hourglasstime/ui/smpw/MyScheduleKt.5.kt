/*
 * Wraps Compose state access and callback calls in small private functions that the schedule
 * screen uses. Writing a MutableState through these helpers changes the shared holder, so every
 * composable that read it recomposes. The accept and decline wrappers give the save callback a
 * copy with a fixed accepted value. The publisher menu emits up to four DropdownMenuItem entries
 * from the user's messaging flags and optional contact values, and each click runs its callback
 * before closing the menu through the shared expanded state. The invoke functions pass their
 * arguments, unchanged and in order, to the schedule composables.
 */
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
 * The holder itself is passed rather than its value, so the write reaches the same state the
 * caller's composables observe.
 */
private fun writeFlag(state: MutableState<Boolean>, value: Boolean) { state.value = value }
/**
 * Passes a copy with accepted set to true, so the schedule the caller holds keeps its own flag
 * and only the callback sees the change.
 */
private fun invokeWithAcceptedTrue(onSaveSchedule: (SmpwLocation, SmpwSchedule) -> Unit, location: SmpwLocation, schedule: SmpwSchedule) =
    onSaveSchedule(location, schedule.copy(accepted = true))
/**
 * Same as above with accepted false, so a shift can be declined without changing the caller's
 * instance.
 */
private fun invokeWithAcceptedFalse(onSaveSchedule: (SmpwLocation, SmpwSchedule) -> Unit, location: SmpwLocation, schedule: SmpwSchedule) =
    onSaveSchedule(location, schedule.copy(accepted = false))
/**
 * Reading value inside a composition subscribes that composition to later writes on this holder.
 */
private fun readFlagOther(state: MutableState<Boolean>): Boolean = state.value
private fun writeFlagOther(state: MutableState<Boolean>, value: Boolean) { state.value = value }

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
    // Unlike the other three entries, visibility here rests only on the caller's flag, and
    // firstValue is non-null, so no blank check is made.
    if (showFirst) {
        // The handler calls the callback first and then sets expanded to false, so the menu closes
        // in the same click that dispatches the action.
        DropdownMenuItem(
            text = { Text("Pillar1") },
            onClick = { onFirstSelected(firstValue); expanded.value = false },
            trailingIcon = { Icon(Icons.Default.Call, contentDescription = null) }
        )
    }
    // isNullOrBlank also smart-casts secondValue to String inside the branch, which lets it be
    // passed to onSecondSelected. With smsMSG true and secondValue "  ", the entry is hidden.
    if (user.smsMSG && !secondValue.isNullOrBlank()) {
        DropdownMenuItem(
            text = { Text("Text Message") },
            onClick = { onSecondSelected(secondValue); expanded.value = false },
            trailingIcon = { Icon(Icons.Default.Email, contentDescription = null) }
        )
    }
    // The same rule applies: whatsAppMSG must be true and thirdValue must hold non-whitespace
    // text, otherwise no item is emitted.
    if (user.whatsAppMSG && !thirdValue.isNullOrBlank()) {
        DropdownMenuItem(
            text = { Text("WhatsApp Message") },
            onClick = { onThirdSelected(thirdValue); expanded.value = false },
            trailingIcon = { Icon(Icons.Default.Email, contentDescription = null) }
        )
    }
    // Signal follows the same rule. If all three flags are false and showFirst is false, the menu
    // has no entries.
    if (user.signalMSG && !fourthValue.isNullOrBlank()) {
        DropdownMenuItem(
            text = { Text("Signal Message") },
            onClick = { onFourthSelected(fourthValue); expanded.value = false },
            trailingIcon = { Icon(Icons.Default.Email, contentDescription = null) }
        )
    }
}

/**
 * Writing the string value recomposes any reader of this holder. An empty string is stored as-is.
 */
private fun setScheduleText(state: MutableState<String>, s: String) { state.value = s }
private fun setSlotText(state: MutableState<String>, s: String) { state.value = s }
/**
 * All six arguments go to MySchedule in order. onSaveSchedule and onAssignShift have different
 * function types, so swapping them fails to compile.
 */
@Composable
private fun invokeMySchedule(
    uiState: SmpwUiState.Ready.MySchedule,
    onUpdateUiState: (SmpwUiState) -> Unit,
    onNavigateToLocation: (Int) -> Unit,
    onSaveSchedule: (SmpwLocation, SmpwSchedule) -> Unit,
    onLoadLocationSchedules: (Int, String) -> Unit,
    onAssignShift: (SmpwSchedule) -> Unit
) = MySchedule(uiState, onUpdateUiState, onNavigateToLocation, onSaveSchedule, onLoadLocationSchedules, onAssignShift)

/**
 * onLoadLocationSchedules takes an Int and a String, and it is forwarded unchanged.
 */
@Composable
private fun invokeShiftFinderContent(
    uiState: SmpwUiState.Ready.MySchedule,
    onUpdateUiState: (SmpwUiState) -> Unit,
    onLoadLocationSchedules: (Int, String) -> Unit,
    onAssignShift: (SmpwSchedule) -> Unit
) = ShiftFinderContent(uiState, onUpdateUiState, onLoadLocationSchedules, onAssignShift)

/**
 * claimed and usersById are passed through as given. An empty list or set reaches ShiftFinderSlots
 * unchanged.
 */
@Composable
private fun invokeShiftFinderSlots(
    available: List<SmpwSchedule>,
    claimed: Set<Int>,
    usersById: Map<Int, SmpwUser>,
    onClaim: (SmpwSchedule) -> Unit
) = ShiftFinderSlots(available, claimed, usersById, onClaim)

/**
 * This has the same parameter list and target as the function above, so both produce the same
 * call.
 */
@Composable
private fun invokeShiftFinderSlotsAlt(
    available: List<SmpwSchedule>,
    claimed: Set<Int>,
    usersById: Map<Int, SmpwUser>,
    onClaim: (SmpwSchedule) -> Unit
) = ShiftFinderSlots(available, claimed, usersById, onClaim)

/**
 * allSlotsAtTime and myGroup are forwarded as given, and slot is passed separately from that list.
 */
@Composable
private fun invokeShiftSlotRow(
    slot: SmpwSchedule,
    allSlotsAtTime: List<SmpwSchedule>,
    myGroup: Set<Int>,
    userMap: Map<Int, SmpwUser>,
    onAssign: (SmpwSchedule) -> Unit
) = ShiftSlotRow(slot, allSlotsAtTime, myGroup, userMap, onAssign)

/**
 * The four contact callbacks all have the type (String) -> Unit, so reordering them would still
 * compile but would wire the wrong channel. Positions must match SmpwPublisherAssignment's
 * parameters.
 */
@Composable
private fun invokeSmpwPublisherAssignment(
    isCurrentUserKeyMan: Boolean,
    location: SmpwLocation,
    user: SmpwUser,
    schedule: SmpwSchedule,
    canAcceptDecline: Boolean,
    isLoading: Boolean,
    onCallClick: (String) -> Unit,
    onSmsClick: (String) -> Unit,
    onWhatsAppClick: (String) -> Unit,
    onSignalClick: (String) -> Unit,
    onSaveSchedule: (SmpwLocation, SmpwSchedule) -> Unit
) = SmpwPublisherAssignment(
    isCurrentUserKeyMan, location, user, schedule, canAcceptDecline, isLoading, onCallClick, onSmsClick, onWhatsAppClick, onSignalClick, onSaveSchedule
)
