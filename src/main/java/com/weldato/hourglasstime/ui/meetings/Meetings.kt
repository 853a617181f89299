/*
 * Shows a week's meeting schedules as swipeable tabs under a collapsing top bar. MeetingsScreen
 * gets its view model from Koin, collects its UI state with lifecycle awareness and passes that
 * state, the error message and the view model callbacks into MeetingsStateless. MeetingsStateless
 * itself keeps only UI state: the week dropdown flag, the pager position and the app bar scroll
 * state. Tab clicks scroll the pager, and once the pager settles, the meeting type at that page is
 * sent back through onMeetingSelected, so visibleTabs sets the tab order, the page order and the
 * reported value. EventView, SongView and MeetingHeading are small building blocks for schedule
 * content.
 */
package com.weldato.hourglasstime.ui.meetings

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MediumTopAppBar
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.models.Event
import com.weldato.hourglasstime.models.Song
import com.weldato.hourglasstime.ui.common.NavigationIconBack
import com.weldato.hourglasstime.ui.common.Screen
import com.weldato.hourglasstime.ui.common.hgTopAppBarColors
import com.weldato.hourglasstime.ui.utils.HGLanguageGroupSelector
import com.weldato.hourglasstime.ui.utils.formattedWeekRange
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import java.time.LocalDate
import java.util.Locale
import kotlinx.coroutines.launch
import org.koin.compose.viewmodel.koinViewModel

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MeetingsScreen(navigator: DestinationsNavigator) {
    val viewModel: MeetingsViewModel = koinViewModel()
    // Collection pauses while the lifecycle is below STARTED, and each new state value recomposes
    // the screen.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val errorMessage = viewModel.errorMessage
    MeetingsStateless(
        uiState,
        errorMessage,
        viewModel::onWeekSelected,
        viewModel::onMeetingSelected,
        viewModel::refreshSchedule,
        {
            // Back navigation only pops the back stack; the view model is not told about it.
            navigator.popBackStack()
        },
        viewModel::onSelectLanguageGroup
    )
}

@OptIn(ExperimentalFoundationApi::class, ExperimentalMaterial3Api::class)
@Composable
fun MeetingsStateless(
    uiState: MeetingsViewModel.MeetingsUiState,
    errorMessage: String?,
    onWeekSelected: (LocalDate) -> Unit,
    onMeetingSelected: (MeetingsViewModel.MeetingType) -> Unit,
    onRefreshSchedule: (forceRefresh: Boolean) -> Unit,
    onNavigateBack: () -> Unit,
    onSelectLanguageGroup: (Int) -> Unit,
) {
    // With exit-until-collapsed, the bar shrinks as content scrolls up and expands again only when
    // content returns to the top; the nestedScroll modifier below feeds content scrolls into this
    // behavior.
    val scrollBehavior =
        TopAppBarDefaults.exitUntilCollapsedScrollBehavior(rememberTopAppBarState())
    Screen(
        modifier = Modifier.nestedScroll(scrollBehavior.nestedScrollConnection),
        topBar = {
            MediumTopAppBar(
                title = { Text(stringResource(R.string.general_meetings)) },
                navigationIcon = { NavigationIconBack(onNavigateBack) },
                actions = {
                    HGLanguageGroupSelector(onSelectLanguageGroup)
                    var dropdownExpanded by remember { mutableStateOf(false) }
                    val closeDropdownMenu = remember { { dropdownExpanded = false } }
                    TextButton(
                        onClick = { dropdownExpanded = !dropdownExpanded }
                    ) {
                        // collapsedFraction runs from 0 (expanded) to 1 (collapsed). At 0.3 the
                        // week range text is shown; at 0.6 it is replaced by a compact calendar
                        // icon to save space.
                        if (scrollBehavior.state.collapsedFraction < 0.5) {
                            Text(
                                formattedWeekRange(uiState.selectedWeek),
                                fontWeight = FontWeight.Bold,
                                overflow = TextOverflow.Ellipsis,
                                softWrap = false,
                                maxLines = 1,
                            )
                        } else {
                            Icon(
                                painter = painterResource(R.drawable.calendar_month_48px),
                                contentDescription = null,
                                modifier = Modifier.size(24.dp),
                            )
                        }
                        // The arrow is shown in both states, and its description is the only
                        // accessible label for the button, because the calendar icon has none.
                        Icon(
                            Icons.Default.ArrowDropDown,
                            contentDescription = stringResource(R.string.general_week)
                        )

                        // The menu sits inside the button content so it is anchored to the button;
                        // closeDropdownMenu is remembered once, so dismissal keeps the same lambda
                        // across recompositions.
                        DropdownMenu(
                            expanded = dropdownExpanded,
                            onDismissRequest = closeDropdownMenu
                        ) {
                            // One item per week in weeksRange; each click lambda is remembered per
                            // callback and week, so it is rebuilt only when one of those changes.
                            uiState.weeksRange.forEach { weekDay ->
                                DropdownMenuItem(
                                    text = { Text(text = formattedWeekRange(weekDay)) },
                                    onClick = remember(onWeekSelected, weekDay) {
                                        {
                                            // The week is reported before the menu closes; the
                                            // selection lives only in the view model.
                                            onWeekSelected(weekDay)
                                            dropdownExpanded = false
                                        }
                                    },
                                    trailingIcon = {
                                        if (weekDay == uiState.selectedWeek) {
                                            // The check mark goes on the item whose week equals
                                            // selectedWeek.
                                            Icon(
                                                Icons.Default.Check,
                                                contentDescription = null
                                            )
                                        }
                                    }
                                )
                            }
                        }
                    }
                },
                colors = hgTopAppBarColors(),
                scrollBehavior = scrollBehavior
            )
        },
        errorMessage = errorMessage,
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .padding(
                    top = innerPadding.calculateTopPadding(),
                    bottom = innerPadding.calculateBottomPadding()
                )
                .fillMaxWidth()
        ) {
            // indexOf returns -1 when meetingType is not among visibleTabs, so coercion starts the
            // pager on the first tab. initialPage is used only when the state is first created,
            // but the pageCount lambda rereads visibleTabs, so the page count follows later state.
            val pagerState = rememberPagerState(
                initialPage = uiState.visibleTabs.indexOf(uiState.meetingType).coerceAtLeast(0),
                pageCount = { uiState.visibleTabs.size }
            )
            val coroutineScope = rememberCoroutineScope()

            // The indicator tracks the pager's currentPage, so it moves during a swipe before
            // anything is reported to the view model.
            ScrollableTabRow(
                selectedTabIndex = pagerState.currentPage,
                containerColor = MaterialTheme.colorScheme.background,
                edgePadding = 0.dp
            ) {
                uiState.visibleTabs.map { tab ->
                    val isSelected = uiState.meetingType == tab
                    // The selected styling follows uiState.meetingType, not the pager page, so it
                    // changes only when the state carries a new meeting type.
                    Tab(
                        selected = isSelected,
                        onClick = remember(coroutineScope, pagerState, uiState, tab) {
                            {
                                // animateScrollToPage suspends, so it runs in a scope tied to this
                                // composition. The target index is looked up from the uiState
                                // captured when the lambda was remembered, and that lambda is
                                // rebuilt whenever uiState changes.
                                coroutineScope.launch {
                                    val targetPageIndex = uiState.visibleTabs.indexOf(tab)
                                    pagerState.animateScrollToPage(targetPageIndex)
                                }
                            }
                        },
                        text = {
                            Text(
                                text = stringResource(tab.stringResource()),
                            )
                        }
                    )
                }
            }
            // Each page renders the meeting type at the same position in visibleTabs, which keeps
            // pages aligned with tabs.
            HorizontalPager(
                pagerState,
                modifier = Modifier.padding(top = 10.dp)
            ) { page ->
                when (uiState.visibleTabs[page]) {
                    // Refreshes from the schedule pages always force a refresh by passing true.
                    MeetingsViewModel.MeetingType.Midweek -> MidweekMeeting(
                        uiState.midweekSchedule,
                        selectedCongId = uiState.selectedLangGroupId,
                        notifications = uiState.notifications,
                        onRefreshSchedule = remember(onRefreshSchedule) {
                            { onRefreshSchedule(true) }
                        },
                        loading = uiState.loading,
                        authUserPermissions = uiState.authUserPermissions,
                        startEndTimes = uiState.startEndTimes,
                    )

                    // The arguments after the refresh callback are positional and must stay in the
                    // order WeekendMeeting declares.
                    MeetingsViewModel.MeetingType.Weekend -> WeekendMeeting(
                        uiState.weekendSchedule,
                        notifications = uiState.notifications,
                        onRefreshSchedule = remember(onRefreshSchedule) {
                            { onRefreshSchedule(true) }
                        },
                        uiState.showWTReader,
                        uiState.showIncomingTalkNumber,
                        uiState.loading,
                        uiState.hospitalityDisplayName,
                        authUserPermissions = uiState.authUserPermissions,
                    )

                    // A null field service list is shown as an empty list. Its refresh callback
                    // accepts a Boolean but ignores it and still forces a refresh.
                    MeetingsViewModel.MeetingType.FieldService -> FieldServiceMeetings(
                        uiState.fieldServiceSchedules ?: emptyList(),
                        notifications = uiState.notifications,
                        uiState.fieldServiceEvent,
                        remember(onRefreshSchedule) { { _: Boolean -> onRefreshSchedule(true) } },
                        uiState.loading
                    )
                }
            }
            // Report the page the pager settles on as the selected meeting
            val currentVisibleTabs by rememberUpdatedState(uiState.visibleTabs)
            // Keyed on pagerState, so it starts once per pager, and rememberUpdatedState lets it
            // read the latest visibleTabs without restarting. snapshotFlow emits when the
            // scrolling flag or page changes, and only settled values are reported. A swipe from
            // page 0 to 1 emits (true, 0), (true, 1), (false, 1), which reports visibleTabs[1];
            // the first emission reports the initial page as well.
            LaunchedEffect(pagerState) {
                snapshotFlow { pagerState.isScrollInProgress to pagerState.currentPage }
                    .collect { (isScrolling, currentPage) ->
                        if (!isScrolling) {
                            onMeetingSelected(currentVisibleTabs[currentPage])
                        }
                    }
            }
        }
    }
}

@Composable
fun EventView(event: Event) {
    // The parameter is shadowed by its description text, which is all that is displayed.
    val event = event.description()
    // RoundedCornerShape(50) is a percentage, which gives a pill with fully rounded ends. Text
    // beyond four lines is cut with an ellipsis.
    Text(
        event,
        modifier = Modifier
            .background(color = MaterialTheme.colorScheme.secondary, shape = RoundedCornerShape(50))
            .padding(horizontal = 16.dp, vertical = 8.dp),
        color = MaterialTheme.colorScheme.onSecondary,
        textAlign = TextAlign.Center,
        overflow = TextOverflow.Ellipsis,
        maxLines = 4,
    )
}

@Composable
internal fun SongView(song: Song?) {
    // A null song renders nothing and takes no space.
    if (song != null) {
        // The song number is formatted through the string resource and then joined with the title
        // after a colon. It is shown as a midweek schedule item with a null second argument and no
        // assignee notification.
        val songLabel = stringResource(R.string.schedules_song__0025d, song.number)
        MidweekMeetingScheduleItem(AnnotatedString("$songLabel: ${song.title}"), null, assigneeNotification = null)
    }
}

@Composable
fun MeetingHeading(heading: String, backgroundColor: Color) {
    // The background is applied after the top padding, so the 12dp gap above the heading keeps the
    // surrounding color.
    Row(
        modifier = Modifier
            .padding(top = 12.dp)
            .background(backgroundColor),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top
    ) {
        // The heading is uppercased with the device's default locale and drawn in white, so the
        // caller's background color must give it enough contrast.
        Text(
            heading.uppercase(Locale.getDefault()),
            color = Color.White,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.titleLarge,
            modifier = Modifier
                .fillMaxWidth()
                .padding(4.dp)
        )
    }
}
