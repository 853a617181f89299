/*
 * Renders one week of public witnessing shifts as a grid per date. PublicWitnessingTable gets
 * PublicWitnessingTableViewModel from Koin, loads the week's summaries when its page is told to
 * fetch, and passes the state and callbacks to the stateless PublicWitnessingTableView. For each
 * date the view draws a pinned date header and a horizontally scrolling block: location columns
 * come from locationsByDate, time rows from timesByDate, and each cell asks summaryForDateTime for
 * its summary and draws one PublicWitnessingScheduleRow per schedule. Adding an assignee goes out
 * through showUserSelection, while removing one calls the view model directly.
 */
package com.weldato.hourglasstime.ui.publicWitnessing

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.models.Notification
import com.weldato.hourglasstime.models.PublicWitnessingLocation
import com.weldato.hourglasstime.models.PublicWitnessingSchedule
import com.weldato.hourglasstime.models.PublicWitnessingSummary
import com.weldato.hourglasstime.ui.common.IconNotificationStatus
import com.weldato.hourglasstime.ui.theme.HGTheme
import com.weldato.hourglasstime.ui.utils.Formatters
import com.weldato.hourglasstime.ui.utils.localizedFull
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneOffset
import org.koin.compose.viewmodel.koinViewModel

/**
 * The week as one table per date: a row per start time and a column per location, each cell
 * listing the shift's places. Open places can be filled through [showUserSelection].
 */
@Composable
fun PublicWitnessingTable(
    selectedWeek: LocalDate,
    shouldFetchData: Boolean,
    showUserSelection: (
        PublicWitnessingDetailViewModel.TimeSlot,
        PublicWitnessingSchedule,
        (PublicWitnessingSchedule, Int) -> Unit,
    ) -> Unit,
) {
    // The uiState flow is collected with lifecycle awareness, so collection pauses while the
    // screen's lifecycle is below STARTED.
    val viewModel = koinViewModel<PublicWitnessingTableViewModel>()
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // Only load the week once this page is the selected one
    LaunchedEffect(selectedWeek, shouldFetchData) {
        // The effect restarts whenever selectedWeek or shouldFetchData changes. A page that turns
        // selected again therefore fetches again. With the flag false nothing loads, and the last
        // uiState stays on screen.
        if (shouldFetchData) {
            viewModel.getSummaries(selectedWeek)
        }
    }
    // uiState::summaryForDateTime is bound to this composition's uiState, so cells look up
    // summaries in the same state they draw from. onAdd builds a TimeSlot from the summary's
    // fullTimeRange and all of its schedules, passes the tapped schedule, and hands over
    // viewModel::addAssignee as the callback the selection completes with a schedule and an Int.
    // onRefresh reloads selectedWeek even when shouldFetchData is false.
    PublicWitnessingTableView(
        uiState = uiState,
        summaryForDateTime = uiState::summaryForDateTime,
        canSelectSlot = viewModel::canSelectSlot,
        findNotification = viewModel::findNotification,
        onAdd = { summary, schedule ->
            showUserSelection(
                PublicWitnessingDetailViewModel.TimeSlot(summary.fullTimeRange, summary.schedules),
                schedule,
                viewModel::addAssignee,
            )
        },
        onRemove = viewModel::removeAssignee,
        onRefresh = { viewModel.getSummaries(selectedWeek) },
    )
}

/**
 * Stateless: everything it shows comes from uiState and the lookups passed in, so fixed data can
 * drive it. It opts in to the experimental Material pull-refresh API.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun PublicWitnessingTableView(
    uiState: PublicWitnessingTableViewModel.UIState,
    summaryForDateTime: (PublicWitnessingLocation, LocalDateTime) -> PublicWitnessingSummary,
    canSelectSlot: (PublicWitnessingSchedule, List<PublicWitnessingSchedule>) -> Boolean,
    findNotification: (PublicWitnessingSchedule) -> Notification?,
    onAdd: (PublicWitnessingSummary, PublicWitnessingSchedule) -> Unit,
    onRemove: (PublicWitnessingSchedule) -> Unit,
    onRefresh: () -> Unit,
) {
    // The indicator counts both loading and saving as refreshing, and a pull during that time does
    // not call onRefresh again. PullRefreshIndicator below uses the same expression, so the
    // gesture state and the drawn spinner agree.
    val pullRefreshState = rememberPullRefreshState(uiState.loading || uiState.saving, onRefresh)
    // The Box stacks the indicator over the list, so it can be aligned at the top centre.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight()
            .pullRefresh(pullRefreshState)
    ) {
        // Each date adds one sticky header and a single item that holds the whole grid, so a
        // date's rows are not lazy one by one.
        LazyColumn(modifier = Modifier.fillMaxWidth()) {
            // The empty placeholder appears only after loading has finished. During the first load
            // an empty week shows just the spinner.
            if (!uiState.loading && uiState.dates.isEmpty()) {
                item(content = emptyItemLambda)
            }
            uiState.dates.forEach { date ->
                stickyHeader {
                    // The opaque background keeps grid rows from showing through the pinned header
                    // as they scroll beneath it.
                    Text(
                        text = localizedFull(date),
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(MaterialTheme.colorScheme.background),
                        style = MaterialTheme.typography.titleLarge
                    )
                }
                item {
                    // A date missing from locationsByDate gives an empty header row, and time rows
                    // that hold only the time column.
                    val locations = uiState.locationsByDate[date] ?: listOf()
                    // One scroll state per date, so the header row and the time rows move together.
                    Column(modifier = Modifier.horizontalScroll(rememberScrollState())) {
                        Row {
                            // A blank spacer as wide as the time column, so each location name
                            // sits above its own column of cells.
                            Box(Modifier.width(timeColumnWidth))
                            locations.forEach { location ->
                                Text(
                                    location.name,
                                    modifier = Modifier
                                        .width(cellWidth)
                                        .padding(HGTheme.localPaddings.tiny),
                                    style = MaterialTheme.typography.titleSmall
                                )
                            }
                        }
                        // Rows follow the order of timesByDate. A date missing there shows only
                        // the header row of locations.
                        uiState.timesByDate[date]?.forEach { time ->
                            Row(modifier = Modifier.height(IntrinsicSize.Min)) {
                                // atOffset attaches UTC without shifting the clock time, which
                                // gives Formatters.shortTime an OffsetDateTime to format.
                                Text(
                                    Formatters.shortTime.format(time.atOffset(ZoneOffset.UTC)),
                                    modifier = Modifier
                                        .width(timeColumnWidth)
                                        .padding(HGTheme.localPaddings.tiny)
                                )
                                // summaryForDateTime returns a non-null summary for every location
                                // and time pair. A summary with no schedules leaves a shaded,
                                // empty cell.
                                locations.forEach { location ->
                                    val summary = summaryForDateTime(location, time)
                                    // fillMaxHeight works with the row's IntrinsicSize.Min height:
                                    // each cell stretches to the tallest cell at that time, so a
                                    // location with three places and one with a single place get
                                    // equal height. Padding comes before background, so each
                                    // shaded area is inset and gaps show between cells.
                                    Column(
                                        modifier = Modifier
                                            .width(cellWidth)
                                            .fillMaxHeight()
                                            .padding(HGTheme.localPaddings.veryTiny)
                                            .background(MaterialTheme.colorScheme.surfaceVariant)
                                    ) {
                                        // sorted() depends on PublicWitnessingSchedule's natural
                                        // order and gives places a stable order whatever order the
                                        // list arrives in. name is null only for an open place,
                                        // and an assignee with no display name shows as "?".
                                        // canSelectSlot also receives the shift's full schedule
                                        // list, while the remove permission is worked out locally
                                        // by canRemoveAssignee.
                                        summary.schedules.sorted().forEach { schedule ->
                                            PublicWitnessingScheduleRow(
                                                name = schedule.assigneeId?.let { uiState.userDisplayNames[it] ?: "?" },
                                                assigneeId = schedule.assigneeId,
                                                notification = findNotification(schedule),
                                                canAdd = canSelectSlot(schedule, summary.schedules),
                                                canRemove = canRemoveAssignee(schedule, uiState.authUserId, uiState.canAssignOthers),
                                                onAdd = { onAdd(summary, schedule) },
                                                onRemove = { onRemove(schedule) },
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Drawn after the list, so it lies on top of it.
        PullRefreshIndicator(
            refreshing = uiState.loading || uiState.saving,
            state = pullRefreshState,
            modifier = Modifier.align(Alignment.TopCenter)
        )
    }
}

/**
 * Fixed widths keep every date's columns aligned and let a block grow wider than the screen, which
 * is why each block scrolls horizontally. For example, three locations need 72 + 3 × 180 = 612 dp.
 */
private val timeColumnWidth = 72.dp
private val cellWidth = 180.dp

/**
 * One place of a shift: the assignee with the status of their notification, or, for an open place,
 * the add button when the place may be taken.
 */
@Composable
internal fun PublicWitnessingScheduleRow(
    name: String?,
    assigneeId: Int?,
    notification: Notification?,
    canAdd: Boolean,
    canRemove: Boolean,
    onAdd: () -> Unit,
    onRemove: () -> Unit,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // A null name marks an open place. canAdd then chooses between the add button and a grey
        // dash for a place that cannot be taken.
        if (name == null) {
            if (canAdd) {
                TextButton(onClick = onAdd, content = addButtonLambda)
            } else {
                Text("–", modifier = Modifier.padding(HGTheme.localPaddings.small), color = Color.Gray)
            }
        } else {
            // The status icon and its spacer appear only when a notification exists. Without one,
            // the name starts at the row's edge.
            notification?.let {
                IconNotificationStatus(it, assigneeId)
                Box(Modifier.size(ButtonDefaults.IconSpacing))
            }
            // weight(1f) lets the name take the leftover width, so the remove button stays at the
            // right edge of the cell.
            Text(name, modifier = Modifier.weight(1f))
            if (canRemove) {
                IconButton(onClick = onRemove) {
                    Icon(Icons.Default.Close, contentDescription = stringResource(R.string.general_remove))
                }
            }
        }
    }
}

/**
 * An assignee may be removed before the shift ends, by those who assign others or by the
 * assignee themselves.
 */
internal fun canRemoveAssignee(schedule: PublicWitnessingSchedule, authUserId: Int, canAssignOthers: Boolean): Boolean =
    schedule.assigneeId != null &&
        LocalDateTime.now() <= schedule.end &&
        (canAssignOthers || schedule.assigneeId == authUserId)

/**
 * A shift of two one-hour places at [location], the first taken, for previews of the table.
 */
internal fun getSummaryPreview(location: PublicWitnessingLocation, dateTime: LocalDateTime): PublicWitnessingSummary {
    // toString of a UTC OffsetDateTime gives ISO-8601 text ending in Z. Both preview places get
    // the same string, and the other fields are passed in constructor order.
    val datetime = dateTime.atOffset(ZoneOffset.UTC).toString()
    return PublicWitnessingSummary(
        listOf(
            PublicWitnessingSchedule(1, location.id, datetime, "1", 1, null),
            PublicWitnessingSchedule(2, location.id, datetime, "1", null, null),
        ),
        location
    )
}
