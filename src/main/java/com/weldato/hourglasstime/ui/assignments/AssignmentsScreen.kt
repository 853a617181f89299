/*
 * Shows the user's assignments as a filterable, pull-to-refresh list, and syncs saved status
 * changes to the device calendar. The stateful entry point gets a view model from Koin and passes
 * its state and callbacks to a stateless layout. That layout owns the top bar (a type filter menu
 * and a declined toggle), the pull-to-refresh box and the bottom sheet, whose content list items
 * set through callbacks. After a status change is saved, the list view reads it once and, if
 * calendar sync is on, adds an event for Complete or removes one for Declined. Helper composables
 * build the filter menu entries, a maps directions link and an auxiliary classroom badge.
 */
package com.weldato.hourglasstime.ui.assignments

import android.annotation.SuppressLint
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SheetState
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.models.Assignment
import com.weldato.hourglasstime.models.Notification
import com.weldato.hourglasstime.models.NotificationStatus
import com.weldato.hourglasstime.models.NotificationType
import com.weldato.hourglasstime.ui.common.hgTopAppBarColors
import com.weldato.hourglasstime.ui.common.Screen
import com.weldato.hourglasstime.ui.publicWitnessing.emptyItemLambda
import com.weldato.hourglasstime.ui.theme.HGTheme
import com.weldato.hourglasstime.ui.utils.toSummary
import com.weldato.hourglasstime.ui.utils.CalendarRequestPermissionsWhenNeeded
import com.weldato.hourglasstime.ui.utils.addEvent
import com.weldato.hourglasstime.ui.utils.removeEvent
import java.time.Instant
import java.time.LocalDateTime
import java.util.TimeZone
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf

/**
 * Base directions URL; AddressLink appends a destination query parameter to it.
 */
const val BASE_MAPS_API = "https://www.google.com/maps/dir/?api=1"

@SuppressLint("PermissionLaunchedDuringComposition")
@Composable
fun AssignmentsScreen(userId: Int? = null, refreshCache: Boolean? = false) {
    // A null or false refreshCache becomes false and a null userId becomes 0. Both are passed
    // positionally through parametersOf, so their order must match how the view model's Koin
    // definition reads its parameters.
    val viewModel: AssignmentsViewModel = koinViewModel { parametersOf(refreshCache == true, userId ?: 0) }
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()

    AssignmentsScreenStateless(
        uiState = uiState,
        errorMessage = viewModel.errorMessage,
        onRefreshAssignments = { viewModel.refreshAssignments(it) },
        onAssignmentStatusChange = { assignment, notification ->
            viewModel.onAssignmentStatusChange(assignment, notification)
        },
        onShowDeclinedChange = { viewModel.onShowDeclinedChange(it) },
        assignmentOccursAt = { assignment ->
            viewModel.assignmentOccursAt(assignment)
        },
        onFilterTypeChange = { viewModel.onFilterTypeChange(it) }
    )
}

@SuppressLint("PermissionLaunchedDuringComposition")
@Composable
private fun AssignmentsScreenStateless(
    uiState: AssignmentsViewModel.AssignmentsUiState,
    errorMessage: String?,
    onRefreshAssignments: (Boolean) -> Unit,
    onAssignmentStatusChange: (assignment: Assignment, notification: Notification) -> Unit,
    onShowDeclinedChange: (Boolean) -> Unit,
    assignmentOccursAt: (Assignment) -> Instant,
    onFilterTypeChange: (NotificationType?) -> Unit,
) {
    // Holds the composable lambda shown in the bottom sheet. It starts empty, list items replace
    // it through setBottomSheet, and dismissing resets it to empty and hides the sheet, so a stale
    // sheet never reopens.
    var sheetContent: @Composable ColumnScope.(SheetState) -> Unit by remember {
        mutableStateOf<@Composable ColumnScope.(SheetState) -> Unit>({})
    }
    var showBottomSheet by remember { mutableStateOf(false) }

    Screen(
        topBar = {
            TopAppBar(
                title = { defaultTitle() },
                actions = {
                    var filterMenuExpanded by remember { mutableStateOf(false) }
                    IconButton(
                        onClick = { filterMenuExpanded = !filterMenuExpanded },
                        modifier = Modifier.padding(end = HGTheme.localPaddings.tiny)
                    ) {
                        Row {
                            // The tint shows whether a filter is active: gray when
                            // assignmentTypeFilter is null (show all), brown when any type is
                            // selected.
                            Icon(
                                painter = painterResource(R.drawable.baseline_filter_list_24),
                                contentDescription = stringResource(R.string.contactlist_filter_by),
                                tint = if (uiState.assignmentTypeFilter == null) Color.Gray
                                else HGTheme.localColors.hgBrown
                            )
                            DropdownMenu(
                                expanded = filterMenuExpanded,
                                onDismissRequest = { filterMenuExpanded = false }
                            ) {
                                // Picking an entry applies the filter and closes the menu in one
                                // step; a null argument clears the filter.
                                AssignmentFilterDropdownMenuItemOptions(uiState.assignmentTypeFilter) {
                                    onFilterTypeChange(it)
                                    filterMenuExpanded = false
                                }
                            }
                        }
                    }
                    // The declined toggle is only offered when there is at least one declined assignment.
                    if (uiState.assignments.any { it.notification.status == NotificationStatus.Declined }) {
                        Text(text = stringResource(R.string.schedules_assignment_status_declined))
                        Switch(
                            checked = uiState.showDeclined,
                            onCheckedChange = onShowDeclinedChange,
                            modifier = Modifier.padding(start = 6.dp)
                        )
                    }
                },
                colors = hgTopAppBarColors()
            )
        },
        bottomSheet = sheetContent,
        showBottomSheet = showBottomSheet,
        onDismissBottomSheet = {
            sheetContent = {}
            showBottomSheet = false
        },
        errorMessage = errorMessage,
    ) { values ->
        val pullToRefreshState = rememberPullRefreshState(
            refreshing = uiState.isLoading,
            onRefresh = { onRefreshAssignments(true) },
        )
        // The spinner follows uiState.isLoading, and a pull calls onRefreshAssignments(true). The
        // loading flag must clear once the refresh ends, or the indicator keeps spinning.
        Box(
            modifier = Modifier
                .pullRefresh(pullToRefreshState),
            contentAlignment = Alignment.TopStart,
        ) {
            AssignmentsView(
                uiState = uiState,
                onAssignmentStatusChange = onAssignmentStatusChange,
                assignmentOccursAt = assignmentOccursAt,
                padding = values,
                setBottomSheet = { sheetContent = it },
                setShowBottomSheet = { showBottomSheet = it },
            )
            // Declared after the list so it draws on top of it, centered at the top edge.
            PullRefreshIndicator(
                refreshing = uiState.isLoading,
                state = pullToRefreshState,
                modifier = Modifier.align(Alignment.TopCenter)
            )
        }
    }
}

/**
 * Renders the assignment list, plus the calendar side effect for the last saved status. It is
 * public and takes canAccept, which defaults to always true, and padding, so other screens can
 * embed the list with their own rules. It never owns sheet state; it only forwards setBottomSheet
 * and setShowBottomSheet to the items.
 */
@SuppressLint("PermissionLaunchedDuringComposition")
@Composable
fun AssignmentsView(
    uiState: AssignmentsViewModel.AssignmentsUiState,
    onAssignmentStatusChange: (assignment: Assignment, notification: Notification) -> Unit,
    canAccept: (Assignment) -> Boolean = { true },
    assignmentOccursAt: (Assignment) -> Instant,
    padding: PaddingValues = PaddingValues(0.dp),
    setBottomSheet: ((@Composable ColumnScope.(sheetState: SheetState) -> Unit) -> Unit),
    setShowBottomSheet: (Boolean) -> Unit,
) {
    // The empty placeholder appears only when loading has finished. While loading with no items,
    // the empty list branch is used, so the placeholder does not flash before data arrives.
    if (uiState.filteredAssignments.isEmpty() && !uiState.isLoading) {
        LazyColumn(contentPadding = padding) {
            item { emptyItemLambda() }
        }
    } else {
        // Remembered across recompositions, so the automatic scroll below and the user's own
        // scroll share one position.
        val listState = rememberLazyListState()
        // Scroll to the first assignment that is neither complete nor declined.
        LaunchedEffect(key1 = uiState.filteredAssignments.size) {
            // This filter must match the one used to build the displayed items, or the scroll
            // index would point at the wrong row. The effect is keyed only on the count, so a
            // status change that keeps the count the same does not scroll again. When showDeclined
            // is true, every remaining item is Declined, so indexOfFirst returns -1 and no scroll
            // happens.
            val indexOfFirstIncomplete = uiState.filteredAssignments.filter {
                if (uiState.showDeclined)
                    it.notification.status == NotificationStatus.Declined
                else
                    it.notification.status != NotificationStatus.Declined
            }.indexOfFirst {
                it.notification.status != NotificationStatus.Complete &&
                        it.notification.status != NotificationStatus.Declined
            }
            // Scrolling happens only past the first three rows. For example, index 1 leaves the
            // list at the top, index 5 animates to row 5, and -1 (none found) does nothing.
            if (indexOfFirstIncomplete > 2) {
                listState.animateScrollToItem(indexOfFirstIncomplete)
            }
        }

        LazyColumn(
            state = listState,
            contentPadding = padding,
            verticalArrangement = Arrangement.spacedBy(HGTheme.localPaddings.large)
        ) {
            // The switch replaces the list rather than extending it: on, only Declined assignments
            // show; off, every status except Declined shows.
            val assignments = uiState.filteredAssignments.filter {
                if (uiState.showDeclined)
                    it.notification.status == NotificationStatus.Declined
                else
                    it.notification.status != NotificationStatus.Declined
            }

            // The filtered list and every callback go to the item builder, which sets sheet
            // content and visibility through the two setters.
            assignmentsItemsContent(assignments, onAssignmentStatusChange, canAccept, setBottomSheet, setShowBottomSheet)
        }
    }

    // Read during composition of this view; the calendar step below runs only when consume()
    // returns an assignment.
    val assignment = uiState.lastSavedAssignmentStatus?.consume()

    // Both conditions are needed: calendar sync must be on and there must be a saved status to act
    // on.
    if (uiState.addToCalendarEnabled && assignment != null) {
        // The block gets a contentResolver for the calendar calls. It is composable, which lets it
        // call stringResource to build the title.
        CalendarRequestPermissionsWhenNeeded { contentResolver ->
            val summary = assignment.toSummary(
                avaWeekly = uiState.avaWeekly,
                wmDow = uiState.congregation.wmDow,
                fsGroups = uiState.fsGroups,
                hospByGroup = uiState.hospitalityByGroup
            )
            // The congregation's timezone applies only to public talk assignments; every other
            // case uses the device default. It is used both to turn the occurrence Instant into
            // local time and as the event timezone.
            val timeZone =
                (assignment.publicTalkAssignment)?.congregation?.timezone ?: TimeZone.getDefault()

            var title: String? = null
            var location: String? = null

            // Public talk titles are formatted with the talk number, or an empty string when the
            // number is 0 or missing. The congregation address becomes the event location, and a
            // non-empty congregation name is appended. For example, talk 12 for congregation X
            // gives the formatted title followed by " (X)".
            summary.titleResource?.let { titleResource ->
                if (titleResource == R.string.schedules_assignment_public_talk) {
                    val publicTalkNumber = (assignment.publicTalkAssignment)?.publicTalk?.number ?: 0
                    title = stringResource(
                        titleResource,
                        if (publicTalkNumber > 0) publicTalkNumber.toString() else ""
                    )
                    location = assignment.publicTalkAssignment?.congregation?.address
                    assignment.publicTalkAssignment?.congregation?.name?.let { name ->
                        if (name.isNotEmpty()) {
                            // title was just assigned a non-null string above, so this appends
                            // text and never produces the word null.
                            title += " ($name)"
                        }
                    }
                } else {
                    title = stringResource(titleResource)
                }
            }
            // If no resource title exists, the summary title is used, then its body. If both are
            // null, the lambda returns and no calendar change is made.
            if (title == null) {
                title = summary.title ?: summary.body ?: return@CalendarRequestPermissionsWhenNeeded
            }

            // The event title is derived the same way for adding and removing. Changing the title
            // logic would stop removals from matching events added earlier.
            when (assignment.notification.status) {
                NotificationStatus.Declined -> {
                    // Removal is matched by title and the start of the assignment's date, not by
                    // an exact time.
                    removeEvent(
                        contentResolver = contentResolver,
                        calendarId = uiState.calendarId,
                        title = title!!,
                        assignmentDate = assignment.assignmentDate.atStartOfDay(),
                    )
                }
                NotificationStatus.Complete -> {
                    // The start time is assignmentOccursAt converted into the chosen timezone. The
                    // length comes from durationMillis, and a location is set only for public
                    // talks.
                    addEvent(
                        contentResolver = contentResolver,
                        calendarId = uiState.calendarId,
                        title = title!!,
                        notes = summary.body,
                        assignmentDateTime = LocalDateTime.ofInstant(
                            assignmentOccursAt(assignment),
                            timeZone.toZoneId()
                        ),
                        timeZone = timeZone,
                        durationMillis = assignment.durationMillis,
                        location = location
                    )
                }
                // Pending, Unknown and a null status make no calendar change.
                NotificationStatus.Pending, NotificationStatus.Unknown, null -> {}
            }
        }
    }
}

@Composable
private fun defaultTitle() {
    Text(text = stringResource(R.string.schedules_assignment_list_title))
}

/**
 * Lists a "show all" entry with a null option first, then every NotificationType except
 * PublicTalkOutgoing and Unknown, in enum order.
 */
@Composable
private fun AssignmentFilterDropdownMenuItemOptions(
    selectedOption: NotificationType?,
    onClick: (NotificationType?) -> Unit
) {
    AssignmentFilterDropdownMenuItem(
        option = null,
        label = stringResource(R.string.general_show_all),
        selectedOption = selectedOption,
        onClick = onClick
    )
    NotificationType.entries.filterNot { setOf(
        NotificationType.PublicTalkOutgoing,
        NotificationType.Unknown,
    ).contains(it) }.forEach { enumType ->
        val resource = if (enumType == NotificationType.PublicTalk)
            R.string.schedules_privileges_public_talks
        else enumType.toResource()

        AssignmentFilterDropdownMenuItem(
            option = enumType,
            label = stringResource(resource),
            selectedOption = selectedOption,
            onClick = onClick
        )
    }
}

@Composable
private fun AssignmentFilterDropdownMenuItem(
    option: NotificationType?,
    label: String,
    selectedOption: NotificationType?,
    onClick: (NotificationType?) -> Unit
) {
    DropdownMenuItem(
        text = {
            Row(
                horizontalArrangement = Arrangement.spacedBy(HGTheme.localPaddings.tiny),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The check mark appears when this option equals the current filter. Both are null
                // for "show all" when no filter is set.
                if (option == selectedOption) {
                    Icon(
                        imageVector = Icons.Default.Check,
                        contentDescription = label,
                        modifier = Modifier.size(16.dp)
                    )
                } else {
                    // Fills the space of the check icon so all labels stay aligned whether or not
                    // they are checked.
                    Spacer(Modifier.size(16.dp))
                }
                Text(text = label)
            }
        },
        onClick = { onClick(option) }
    )
}

/**
 * Shows an address as a button that opens map directions to it through the platform URI handler.
 */
@Composable
fun AddressLink(address: String) {
    val uriHandler = LocalUriHandler.current
    // appendQueryParameter encodes the address, so spaces and commas in it do not break the query
    // string.
    val googleMapsDirectionsUri = Uri.parse(BASE_MAPS_API).buildUpon()
        .appendQueryParameter("destination", address)
        .build()
        .toString()

    TextButton(
        onClick = { uriHandler.openUri(googleMapsDirectionsUri) },
        shape = RectangleShape,
    ) {
        Text(
            text = address,
            color = HGTheme.localColors.weekendMeeting,
            fontWeight = FontWeight.Normal,
        )
    }
}

/**
 * Shows the auxiliary classroom label followed by the classroom number badge in one vertically
 * centered row.
 */
@Composable
fun AuxClassroomView(classroom: Int) {
    Row(
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = stringResource(id = R.string.schedules_midweek_auxiliary_classroom),
            modifier = Modifier.padding(end = 8.dp)
        )
        AuxClassroomNumber(classroom)
    }
}

@Composable
fun AuxClassroomNumber(classroom: Int, modifier: Modifier = Modifier) {
    // classroom is zero-based and shown one-based, so 0 displays as "1". The caller's modifier is
    // chained after the background and padding, so its effects apply inside the colored pill.
    Text(
        text = (classroom + 1).toString(),
        modifier = Modifier
            .background(
                color = MaterialTheme.colorScheme.secondary,
                shape = RoundedCornerShape(50)
            )
            .padding(horizontal = HGTheme.localPaddings.default)
            .then(modifier),
        color = MaterialTheme.colorScheme.onSecondary
    )
}
