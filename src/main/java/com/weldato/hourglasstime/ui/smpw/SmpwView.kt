/*
 * Draws the SMPW screen as a top bar, an invite banner, a tab row and one tab body chosen by the
 * current state. SmpwScreen gets its view model from Koin and collects its state flow in a
 * lifecycle-aware way. It then passes remembered method references into SmpwView. SmpwView keeps
 * no state of its own. Each user action either sends a new state, built by a method on the current
 * state, to onUpdateUiState, or calls one of the save, load, assign, waitlist or map-settings
 * callbacks.
 */
package com.weldato.hourglasstime.ui.smpw

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material.icons.outlined.Save
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.SecondaryScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.google.maps.android.compose.MapType
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.models.SmpwLocation
import com.weldato.hourglasstime.models.SmpwSchedule
import com.weldato.hourglasstime.models.SmpwZoneWaitlist
import com.weldato.hourglasstime.ui.common.ErrorDialog
import com.weldato.hourglasstime.ui.common.Screen
import com.weldato.hourglasstime.ui.common.WaitingOverlay
import com.weldato.hourglasstime.ui.common.hgTopAppBarColors
import com.weldato.hourglasstime.ui.smpw.SmpwUiState.Ready.Availability.SaveAvailabilityRequest
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun SmpwScreen() {
    val viewModel = koinViewModel<SmpwViewModel>()
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()

    // Keying remember on the view model reuses the same bound reference across recompositions, so
    // the children receive the same lambda instances each time. A new view model instance makes
    // new references.
    val onUpdateUiState = remember(viewModel) { viewModel::onUpdateUiState }
    val onSaveSchedule = remember(viewModel) { viewModel::saveSchedule }
    val onSaveAvailability = remember(viewModel) { viewModel::saveAvailability }
    val onLoadLocationSchedules = remember(viewModel) { viewModel::loadLocationSchedules }
    val onAssignShift = remember(viewModel) { viewModel::assignShift }
    val onUpdateWaitlist = remember(viewModel) { viewModel::updateWaitlist }
    val onSaveMapSettings = remember(viewModel) { viewModel::saveMapSettings }

    SmpwView(
        uiState = uiState,
        onUpdateUiState = onUpdateUiState,
        onSaveSchedule = onSaveSchedule,
        onSaveAvailability = onSaveAvailability,
        onLoadLocationSchedules = onLoadLocationSchedules,
        onAssignShift = onAssignShift,
        onUpdateWaitlist = onUpdateWaitlist,
        onSaveMapSettings = onSaveMapSettings,
    )
}

@Composable
fun SmpwView(
    uiState: SmpwUiState,
    onUpdateUiState: (SmpwUiState) -> Unit,
    onSaveSchedule: (SmpwLocation, SmpwSchedule) -> Unit,
    onSaveAvailability: (SaveAvailabilityRequest) -> Unit,
    onLoadLocationSchedules: (Int, String) -> Unit,
    onAssignShift: (SmpwSchedule) -> Unit,
    onUpdateWaitlist: (List<SmpwZoneWaitlist>, List<SmpwZoneWaitlist>) -> Unit,
    onSaveMapSettings: (MapType, Boolean) -> Unit
) {
    // List positions are the tab indices. They must match the numbers selectedTab assigns to each
    // state and the 0, 1 and 2 branches in the tab onClick.
    val tabs = listOf(
        R.string.smpw_my_schedule,
        R.string.smpw_availability,
        R.string.smpw_information
    )

    // Maps the state to the highlighted tab: for example, Availability gives 1, the second entry
    // in tabs. Any state that is not one of the three tab states, such as Loading, gets 0. The tab
    // row only appears for Ready states anyway.
    val selectedTab = when (uiState) {
        is SmpwUiState.Ready.MySchedule -> 0
        is SmpwUiState.Ready.Availability -> 1
        is SmpwUiState.Ready.Information -> 2
        else -> 0
    }

    Screen(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.smpw_title)) },
                actions = {
                    if (uiState is SmpwUiState.Ready) {
                        // Refresh hands up the state that onRefreshAll builds from the current
                        // Ready state. It appears only while the state is Ready, so it never runs
                        // during Loading.
                        IconButton(onClick = { onUpdateUiState(uiState.onRefreshAll()) }) {
                            Icon(
                                imageVector = Icons.Outlined.Refresh,
                                contentDescription = null
                            )
                        }
                        // The save action appears only on the Availability tab. The other tabs
                        // save through their own bodies.
                        if (uiState is SmpwUiState.Ready.Availability) {
                            // Saving is disabled while any absence is flagged as a conflict. An
                            // empty absence list gives false, which leaves the button enabled.
                            val hasConflict = uiState.absences.any { it.isConflict }
                            // The request uses pendingSmpwUser when it is not null and otherwise
                            // falls back to smpwUser. It carries the four add and remove lists
                            // gathered on the tab, so the pending edits go out together in one
                            // call.
                            IconButton(
                                onClick = {
                                    onSaveAvailability(
                                        SaveAvailabilityRequest(
                                            smpwUser = uiState.pendingSmpwUser
                                                ?: uiState.smpwUser,
                                            addUserAvailabilities = uiState.userAvailabilityToAdd,
                                            removeUserAvailabilities = uiState.userAvailabilityToRemove,
                                            addUserAbsences = uiState.userAbsencesToAdd,
                                            removeUserAbsences = uiState.userAbsencesToRemove,
                                        )
                                    )
                                },
                                enabled = !hasConflict
                            ) {
                                Icon(
                                    imageVector = Icons.Outlined.Save,
                                    contentDescription = null
                                )
                            }
                        }
                    }
                },
                colors = hgTopAppBarColors(),
            )
        },
        content = { innerPadding ->
            Column(
                modifier = Modifier.padding(innerPadding),
            ) {

                // The banner is drawn in every state, including Loading, above the tab row.
                SmpwInviteBanner()

                if (uiState is SmpwUiState.Ready) {
                    // Tapping a tab sends the state built by that tab's method, for example index
                    // 1 sends onMyAvailabilityTab(). No index outside 0 to 2 can occur, because
                    // the indices come from the three-item tabs list.
                    SecondaryScrollableTabRow(selectedTabIndex = selectedTab) {
                        tabs.forEachIndexed { index, title ->
                            Tab(
                                selected = index == selectedTab,
                                onClick = {
                                    when (index) {
                                        0 -> onUpdateUiState(uiState.onMyScheduleTab())
                                        1 -> onUpdateUiState(uiState.onMyAvailabilityTab())
                                        2 -> onUpdateUiState(uiState.onMyLocationsTab())
                                    }
                                },
                                text = { Text(stringResource(id = title)) },
                            )
                        }
                    }
                }

                // Exactly one body is drawn per state. For Loading, nothing is drawn when
                // isLoading is false and error is null.
                when (uiState) {
                    is SmpwUiState.Loading -> {
                        // The overlay takes priority, so an error is only shown once loading has
                        // stopped.
                        if (uiState.isLoading) {
                            WaitingOverlay()
                        } else if (uiState.error != null) {
                            // If the error carries no message, the generic unknown-error string is
                            // shown. The trailing lambda sends the state produced by onRetry.
                            ErrorDialog(
                                error = uiState.error?.message
                                    ?: stringResource(id = R.string.general_unknown_error)
                            ) {
                                onUpdateUiState(uiState.onRetry())
                            }
                        }
                    }

                    is SmpwUiState.Ready.MySchedule -> {
                        // Location navigation from the schedule is turned into a state change
                        // through onNavigateToLocation with the given zone id. Saves, schedule
                        // loads and shift assignment go straight to the view model callbacks.
                        MySchedule(
                            uiState = uiState,
                            onUpdateUiState = onUpdateUiState,
                            onNavigateToLocation = { zoneId ->
                                onUpdateUiState(
                                    uiState.onNavigateToLocation(zoneId)
                                )
                            },
                            onSaveSchedule = onSaveSchedule,
                            onLoadLocationSchedules = onLoadLocationSchedules,
                            onAssignShift = onAssignShift
                        )
                    }

                    is SmpwUiState.Ready.Availability -> {
                        // The availability body receives the save callback as well, along with
                        // waitlist updates that take two lists of zone waitlists.
                        MyAvailability(
                            uiState = uiState,
                            onUpdateUiState = onUpdateUiState,
                            onSaveAvailability = onSaveAvailability,
                            onUpdateWaitlist = onUpdateWaitlist,
                        )
                    }

                    is SmpwUiState.Ready.Information -> {
                        // The locations body receives only state updates and the map settings
                        // callback, which takes a map type and a flag.
                        MyLocations(
                            uiState = uiState,
                            onUpdateUiState = onUpdateUiState,
                            onSaveMapSettings = onSaveMapSettings
                        )
                    }
                }
            }
        },
    )
}
