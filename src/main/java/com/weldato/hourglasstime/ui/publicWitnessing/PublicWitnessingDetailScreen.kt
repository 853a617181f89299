/*
 * Shows one public witnessing location for one month. The view model is built with the location,
 * the month and an optional schedule list. Its loaded schedules decide which days the date picker
 * accepts, and the selected day decides which time slots and places are listed. Adding to a place
 * opens a bottom sheet of users to choose from, removing calls the view model directly, and
 * pulling down refreshes. The picker moves to the first shift once loading ends but keeps any day
 * the user has already chosen.
 */
package com.weldato.hourglasstime.ui.publicWitnessing

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.DatePicker
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SelectableDates
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.weldato.hourglasstime.models.PublicWitnessingLocation
import com.weldato.hourglasstime.models.PublicWitnessingSchedule
import com.weldato.hourglasstime.ui.common.NavigationIconBack
import com.weldato.hourglasstime.ui.common.Screen
import com.weldato.hourglasstime.ui.common.hgTopAppBarColors
import com.weldato.hourglasstime.ui.theme.HGTheme
import com.weldato.hourglasstime.ui.utils.localized
import com.weldato.hourglasstime.ui.utils.millis
import com.weldato.hourglasstime.ui.utils.toLocalDate
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import java.time.YearMonth
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf

/**
 * A location's month: a date picker limited to the days with shifts, and the selected day's time
 * slots, whose places can be filled or freed. With [onlySchedules] only those shifts are shown.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalMaterialApi::class)
@Composable
fun PublicWitnessingDetailScreen(
    navigator: DestinationsNavigator,
    location: PublicWitnessingLocation,
    month: YearMonth,
    onlySchedules: ArrayList<PublicWitnessingSchedule>?,
) {
    // Parameters go in the order the view model takes them: location, month, then the optional
    // schedules.
    val viewModel: PublicWitnessingDetailViewModel = koinViewModel {
        parametersOf(location, month, onlySchedules)
    }
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()

    // Read through a state, so the picker's days follow the loaded schedules.
    val daysWithSchedule by rememberUpdatedState(viewModel.daysWithSchedule())
    // Built once per month. The object reads daysWithSchedule through its state delegate on each
    // call, so it sees the latest set without being rebuilt.
    val selectableDates = remember(month) {
        object : SelectableDates {
            /**
             * A day is accepted only if it falls in the shown month and its day number is in the
             * set. With shifts on days 3 and 17, only those two days can be picked, and days of
             * neighbouring months never can.
             */
            override fun isSelectableDate(utcTimeMillis: Long): Boolean =
                utcTimeMillis.toLocalDate().let { YearMonth.from(it) == month && it.dayOfMonth in daysWithSchedule }

            /**
             * Together with the one-year yearRange, this keeps the year choice to the month's
             * year.
             */
            override fun isSelectableYear(year: Int): Boolean = year == month.year
        }
    }
    // The picker opens on the month's first day, and its state keeps the chosen date across
    // recompositions.
    val datePickerState = rememberDatePickerState(
        initialDisplayedMonthMillis = month.atDay(1).millis(),
        yearRange = month.year..month.year,
        selectableDates = selectableDates,
    )
    // Once the schedules are loaded, the first coming shift is selected unless a day already is.
    LaunchedEffect(uiState.loading) {
        // The effect runs whenever loading changes. Checking that no day is selected keeps a
        // refresh from moving the date the user picked.
        if (!uiState.loading && datePickerState.selectedDateMillis == null) {
            datePickerState.selectedDateMillis = viewModel.initialSelectedDate()
        }
    }

    // The sheet opens only when its flag is set and a schedule is selected, so it never shows
    // without a schedule. With no authenticated user, 0 is used as the user id for the sheet and
    // for the remove check.
    Screen(
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        Text(location.name)
                        Text(localized(month), style = MaterialTheme.typography.bodyMedium)
                    }
                },
                navigationIcon = { NavigationIconBack { navigator.popBackStack() } },
                colors = hgTopAppBarColors(),
            )
        },
        showBottomSheet = uiState.showBottomSheet && uiState.selectedSchedule != null,
        onDismissBottomSheet = viewModel::dismissBottomSheet,
        bottomSheet = {
            PublicWitnessingUserSelectionSheet(
                selectedSchedule = uiState.selectedSchedule,
                selectedSlot = uiState.selectedSlot,
                users = uiState.users,
                getCongName = uiState.userCong::congName,
                dismissBottomSheet = viewModel::dismissBottomSheet,
                canSelectSelf = viewModel::canSelectSelf,
                selectableUsers = viewModel::selectableUsers,
                addAssignee = viewModel::addAssignee,
                authUserId = uiState.authenticatedUser?.id ?: 0,
            )
        },
        errorMessage = viewModel.errorMessage,
    ) { innerPadding ->
        val pullRefreshState = rememberPullRefreshState(uiState.loading || uiState.saving, viewModel::onRefresh)
        // The pull state and the indicator treat saving like loading, so the screen shows as busy
        // while an assignee change is saved.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .pullRefresh(pullRefreshState)
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
            ) {
                DatePicker(
                    state = datePickerState,
                    title = null,
                    headline = null,
                    showModeToggle = false,
                )
                // Slots are recomputed from the selected date on each recomposition, and before
                // any date is chosen the view model receives null.
                viewModel.timeSlotsForDate(datePickerState.selectedDateMillis).forEach { slot ->
                    Text(
                        slot.timeRange,
                        modifier = Modifier.padding(top = HGTheme.localPaddings.default),
                        style = MaterialTheme.typography.titleLarge
                    )
                    // Each place gets a name only when it has an assignee. Adding opens the sheet
                    // for this slot and place, and whether a place may be added to or freed is
                    // decided per place.
                    slot.schedules.forEach { schedule ->
                        PublicWitnessingScheduleRow(
                            name = schedule.assigneeId?.let { viewModel.userDisplayName(it) },
                            assigneeId = schedule.assigneeId,
                            notification = viewModel.findNotification(schedule),
                            canAdd = viewModel.canSelectSlot(schedule, slot.schedules),
                            canRemove = canRemoveAssignee(
                                schedule,
                                uiState.authenticatedUser?.id ?: 0,
                                uiState.canAssignOthers
                            ),
                            onAdd = { viewModel.showBottomSheet(slot, schedule) },
                            onRemove = { viewModel.removeAssignee(schedule) },
                        )
                    }
                }
            }
            // Drawn last in the Box so it sits above the scrolling content.
            PullRefreshIndicator(
                refreshing = uiState.loading || uiState.saving,
                state = pullRefreshState,
                modifier = Modifier.align(Alignment.TopCenter)
            )
        }
    }
}
