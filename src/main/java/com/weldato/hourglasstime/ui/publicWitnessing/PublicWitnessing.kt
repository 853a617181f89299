/*
 * Shows the public witnessing screen and connects a Koin-provided view model to a view that holds
 * no view model of its own. The route composable collects the view model's UI state and passes
 * view model methods down as callbacks. It also keeps the latest absence result from the absence
 * screen until the view reports it used. The view builds a top bar whose actions depend on the
 * current view type, a tab row over a pager built from visibleTabs, and a user-selection bottom
 * sheet. The Table page fills the sheet's schedule, slot and assign callback, and dismissing the
 * sheet clears them. A tab click only scrolls the pager, and syncPager then reports the page it
 * settles on through onViewTypeSelected.
 */
package com.weldato.hourglasstime.ui.publicWitnessing

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.destinations.AbsenceScreenDestination
import com.weldato.hourglasstime.models.Absence
import com.weldato.hourglasstime.models.PublicWitnessingAvailability
import com.weldato.hourglasstime.models.PublicWitnessingPreferences
import com.weldato.hourglasstime.models.PublicWitnessingSchedule
import com.weldato.hourglasstime.models.User
import com.weldato.hourglasstime.ui.common.HGSaveButton
import com.weldato.hourglasstime.ui.common.NavigationIconBack
import com.weldato.hourglasstime.ui.common.SaveDialog
import com.weldato.hourglasstime.ui.common.Screen
import com.weldato.hourglasstime.ui.common.hgTopAppBarColors
import com.weldato.hourglasstime.ui.home.AbsenceResult
import com.weldato.hourglasstime.ui.publicWitnessing.PublicWitnessingViewModel.ViewType
import com.weldato.hourglasstime.ui.theme.HGTheme
import com.weldato.hourglasstime.ui.utils.formattedWeekRange
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import com.ramcosta.composedestinations.result.NavResult
import com.ramcosta.composedestinations.result.ResultRecipient
import com.ramcosta.composedestinations.spec.Direction
import java.time.LocalDate
import kotlinx.coroutines.launch
import org.koin.compose.viewmodel.koinViewModel

/**
 * Screen entry point that turns navigator calls and view model method references into the plain
 * callbacks PublicWitnessingView expects.
 */
@Composable
fun PublicWitnessingScreen(
    navigator: DestinationsNavigator,
    resultRecipient: ResultRecipient<AbsenceScreenDestination, AbsenceResult>,
) {
    // The view model comes from Koin, and collectAsStateWithLifecycle collects its uiState only
    // while the lifecycle is at least STARTED.
    val viewModel: PublicWitnessingViewModel = koinViewModel()
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // Holds the absence result across recompositions until the view calls onAbsenceResultConsumed,
    // which sets it back to null.
    val pendingAbsenceResult = remember { mutableStateOf<AbsenceResult?>(null) }
    // Only NavResult.Value is stored, so a canceled absence screen leaves any result still waiting
    // here unchanged.
    resultRecipient.onNavResult { result ->
        if (result is NavResult.Value) pendingAbsenceResult.value = result.value
    }
    // Back navigation pops the back stack, an absence click opens the absence screen for that
    // absence, and every other direction is passed to navigator.navigate unchanged.
    PublicWitnessingView(
        onNavigate = { direction -> navigator.navigate(direction) },
        onViewTypeSelected = viewModel::updateViewType,
        onWeekSelected = viewModel::onWeekSelected,
        uiState = uiState,
        onNavigateBack = { navigator.popBackStack() },
        onSetAvailability = viewModel::setMyAvailability,
        onSetPreferences = viewModel::setMyPreferences,
        onSave = viewModel::save,
        setSaveAvailabilitySuccess = viewModel::setSaveSuccess,
        selectableUsers = viewModel::selectableUsers,
        canSelectSelf = viewModel::canSelectSelf,
        onAbsenceClick = { absence -> navigator.navigate(AbsenceScreenDestination(absence)) },
        pendingAbsenceResult = pendingAbsenceResult.value,
        onAbsenceResultConsumed = { pendingAbsenceResult.value = null },
    )
}

/**
 * Draws the whole screen from uiState and the callbacks, with no view model reference. The absence
 * parameters default to doing nothing, so callers may leave them out.
 */
@Composable
fun PublicWitnessingView(
    onNavigate: (Direction) -> Unit,
    onViewTypeSelected: (ViewType) -> Unit,
    onWeekSelected: (LocalDate) -> Unit,
    uiState: PublicWitnessingViewModel.UIState,
    onNavigateBack: () -> Unit,
    onSetAvailability: (List<PublicWitnessingAvailability>) -> Unit,
    onSetPreferences: (PublicWitnessingPreferences) -> Unit,
    onSave: () -> Unit,
    setSaveAvailabilitySuccess: (Boolean) -> Unit,
    selectableUsers: (PublicWitnessingDetailViewModel.TimeSlot?, Int, String) -> List<User>,
    canSelectSelf: (PublicWitnessingDetailViewModel.TimeSlot?) -> Boolean,
    onAbsenceClick: (Absence) -> Unit = {},
    pendingAbsenceResult: AbsenceResult? = null,
    onAbsenceResultConsumed: () -> Unit = {},
) {
    // The sheet only appears when this flag is true and selectedSchedule is not null.
    val showUserSelectionSheet = remember { mutableStateOf(false) }
    val selectedSchedule = remember { mutableStateOf<PublicWitnessingSchedule?>(null) }
    // The slot goes to the sheet and to usersFilter to work out which users can be picked.
    val selectedTimeSlot = remember { mutableStateOf<PublicWitnessingDetailViewModel.TimeSlot?>(null) }
    // Holds the assign callback the Table page supplies. It is kept in state so the sheet gets the
    // latest one, and it starts as a no-op.
    val onAssign = remember {
        mutableStateOf<(PublicWitnessingSchedule, Int) -> Unit>({ _, _ -> })
    }
    // Resets all four sheet values together, so the next opening cannot show a stale schedule or
    // slot or run an old assign callback.
    val onUserSelectionDismiss: () -> Unit = {
        showUserSelectionSheet.value = false
        selectedSchedule.value = null
        selectedTimeSlot.value = null
        onAssign.value = { _, _ -> }
    }
    // Takes the location from the slot's first schedule and passes it to selectableUsers. For
    // example, a slot whose first schedule has locationId 7 becomes selectableUsers(slot, 7,
    // search). A null slot gives location 0.
    val usersFilter: (PublicWitnessingDetailViewModel.TimeSlot?, String) -> List<User> = { slot, search ->
        val locationId = slot?.schedules?.first()?.locationId ?: 0
        selectableUsers(slot, locationId, search)
    }
    // The top bar actions, bottom sheet and pager content all read the same uiState, so a change
    // in viewType or visibleTabs updates all of them.
    Screen(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.pw_label)) },
                navigationIcon = { NavigationIconBack(onNavigateBack) },
                actions = {
                    when (uiState.viewType) {
                        // Date and Table share a week picker. It lists uiState.weeksRange, puts a
                        // check mark on the week equal to selectedWeek, and calls onWeekSelected
                        // and closes when a week is picked.
                        ViewType.Date, ViewType.Table -> {
                            // This is remembered inside the when branch, so it is forgotten once
                            // viewType moves to a type this branch does not handle.
                            val expanded = remember { mutableStateOf(false) }
                            TextButton(
                                onClick = {
                                    expanded.value = !expanded.value
                                },
                            ) {
                                Icon(
                                    painter = painterResource(R.drawable.calendar_month_48px),
                                    contentDescription = null,
                                    modifier = Modifier.size(24.dp),
                                )
                                Icon(
                                    imageVector = Icons.Default.ArrowDropDown,
                                    contentDescription = stringResource(R.string.general_week),
                                )
                                // Placed inside the button's content, so the menu opens anchored
                                // to the button.
                                DropdownMenu(
                                    expanded = expanded.value,
                                    onDismissRequest = { expanded.value = false },
                                ) {
                                    uiState.weeksRange.forEach { week ->
                                        DropdownMenuItem(
                                            text = {
                                                Text(week.formattedWeekRange())
                                            },
                                            onClick = {
                                                onWeekSelected(week)
                                                expanded.value = false
                                            },
                                            trailingIcon = {
                                                if (week == uiState.selectedWeek)
                                                    Icon(
                                                        imageVector = Icons.Default.Check,
                                                        contentDescription = null,
                                                    )
                                            },
                                        )
                                    }
                                }
                            }
                        }

                        // The save action is shown only on the Availability tab and is enabled by
                        // uiState.canSave.
                        ViewType.Availability -> {
                            HGSaveButton(
                                enabled = uiState.canSave,
                                onClick = onSave,
                            )
                        }

                        else -> {
                            // Do nothing
                        }
                    }
                },
                colors = hgTopAppBarColors(),
            )
        },
        showBottomSheet = showUserSelectionSheet.value &&
            selectedSchedule.value != null,
        onDismissBottomSheet = {
            onUserSelectionDismiss()
        },
        bottomSheet = {
            val userCongFunction = uiState.userCong::congName
            PublicWitnessingUserSelectionSheet(
                selectedSchedule = selectedSchedule.value,
                selectedSlot = selectedTimeSlot.value,
                users = uiState.pwUsers,
                getCongName = userCongFunction,
                dismissBottomSheet = onUserSelectionDismiss,
                canSelectSelf = canSelectSelf,
                selectableUsers = usersFilter,
                addAssignee = onAssign.value,
                authUserId = uiState.authUserId,
            )
        },
        content = { innerPadding ->
            if (uiState.saveSuccess) {
                // Stays on screen while uiState.saveSuccess is true. Dismissing it calls
                // setSaveAvailabilitySuccess(false).
                SaveDialog(
                    "",
                    onDismiss = { setSaveAvailabilitySuccess(false) },
                )
            }
            Column(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .padding(
                            top = innerPadding.calculateTopPadding(),
                            bottom = innerPadding.calculateBottomPadding(),
                        ),
                verticalArrangement = Arrangement.spacedBy(HGTheme.localPaddings.large),
            ) {
                // This scope belongs to the composition, so a tab animation still running is
                // cancelled when the content leaves composition.
                val coroutineScope = rememberCoroutineScope()
                // The start page is the position of the current view type in visibleTabs, and the
                // page count follows visibleTabs, so the two line up for the right page to show
                // first.
                val pagerState =
                    rememberPagerState(
                        initialPage = uiState.visibleTabs.indexOf(uiState.viewType).coerceAtLeast(0),
                        pageCount = { uiState.visibleTabs.size },
                    )

                // The highlighted tab follows pagerState.currentPage, while each Tab's selected
                // flag follows uiState.viewType. The two can differ during a scroll until
                // syncPager reports the settled page.
                ScrollableTabRow(
                    selectedTabIndex = pagerState.currentPage,
                    modifier = Modifier.fillMaxWidth(),
                    containerColor = MaterialTheme.colorScheme.background,
                    edgePadding = 0.dp,
                ) {
                    uiState.visibleTabs.forEach { type ->
                        val selected = uiState.viewType == type
                        // A click only scrolls the pager. The view type is reported afterwards by
                        // syncPager, not by this handler.
                        Tab(
                            selected = selected,
                            onClick = {
                                coroutineScope.launch { selectTab(pagerState, uiState, type) }
                            },
                            text = { Text(stringResource(type.stringResource())) },
                        )
                    }
                }

                // User swiping is turned off, so pages change only through tab clicks. Start and
                // end padding are read as left-to-right.
                HorizontalPager(
                    state = pagerState,
                    modifier =
                        Modifier.padding(
                            start = innerPadding.calculateStartPadding(LayoutDirection.Ltr),
                            end = innerPadding.calculateEndPadding(LayoutDirection.Ltr),
                        ),
                    userScrollEnabled = false,
                ) { page ->
                    val isCurrentPage = uiState.visibleTabs[page] == uiState.viewType
                    // Each page renders the content for its own tab in visibleTabs, and
                    // isCurrentPage tells a page whether it is the one on screen.
                    when (uiState.visibleTabs[page]) {
                        // isSelected tells the Date page whether it is the page on screen.
                        ViewType.Date ->
                            PublicWitnessingDates(
                                week = uiState.selectedWeek,
                                onNavigate = onNavigate,
                                isSelected = isCurrentPage,
                            )
                        // Data is fetched only when this is the page on screen. showUserSelection
                        // stores the slot, schedule and assign callback before setting the flag,
                        // so the sheet opens with all of them in place.
                        ViewType.Table ->
                            PublicWitnessingTable(
                                selectedWeek = uiState.selectedWeek,
                                shouldFetchData = isCurrentPage,
                                showUserSelection = { timeSlot, schedule, assign ->
                                    selectedTimeSlot.value = timeSlot
                                    selectedSchedule.value = schedule
                                    showUserSelectionSheet.value = true
                                    onAssign.value = assign
                                },
                            )

                        // The pending absence result is passed through here, and this page calls
                        // onAbsenceResultConsumed once it has used the result.
                        ViewType.Availability ->
                            PublicWitnessingMyAvailability(
                                onSetAvailability = onSetAvailability,
                                onSetPreferences = onSetPreferences,
                                onAbsenceClick = onAbsenceClick,
                                pendingAbsenceResult = pendingAbsenceResult,
                                onAbsenceResultConsumed = onAbsenceResultConsumed,
                            )
                        // The Locations page receives only the navigation callback.
                        ViewType.Location -> PublicWitnessingLocations(onNavigate = onNavigate)
                    }
                }
                // Keyed on pagerState and visibleTabs, so this restarts when the visible tabs
                // change and maps pages against the current tab list.
                LaunchedEffect(pagerState, uiState.visibleTabs) {
                    // This runs until the effect restarts or leaves composition, because
                    // collecting snapshotFlow never ends by itself.
                    pagerState.syncPager(
                        onViewTypeSelected = onViewTypeSelected,
                        uiState = uiState,
                    )
                }
            }
        },
    )
}

/**
 * Scrolls to the tab's position in visibleTabs, which is not its enum ordinal when a tab is hidden.
 */
private suspend fun selectTab(pagerState: PagerState, uiState: PublicWitnessingViewModel.UIState, type: ViewType) {
    // type always comes from iterating visibleTabs, so indexOf finds it here. With Table hidden
    // and visibleTabs [Date, Availability, Location], clicking Location scrolls to page 2.
    pagerState.animateScrollToPage(uiState.visibleTabs.indexOf(type))
}

/**
 * Reports the page the pager settles on as the selected view type; pages passed over while
 * scrolling are not reported.
 */
private suspend fun PagerState.syncPager(
    onViewTypeSelected: (ViewType) -> Unit,
    uiState: PublicWitnessingViewModel.UIState,
) {
    // snapshotFlow emits whenever the scrolling flag or currentPage changes, starting with their
    // current values. So the page already showing is reported once when collection starts. For
    // example, scrolling from page 0 to page 2 passes page 1 while scrolling is true, so only page
    // 2 is reported, once the scroll stops.
    snapshotFlow { isScrollInProgress to currentPage }
        .collect { (isScrolling, page) ->
            if (!isScrolling) {
                // uiState is the one captured when the effect started. Because the effect restarts
                // when visibleTabs changes, the page index is looked up in the current tab list.
                onViewTypeSelected(uiState.visibleTabs[page])
            }
        }
}
