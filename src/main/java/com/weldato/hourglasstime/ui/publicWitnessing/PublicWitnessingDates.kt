/*
 * Shows one week's public witnessing summaries grouped by day, with pull-to-refresh and a row of
 * slot circles on each entry. PublicWitnessingDates gets its view model from Koin and collects its
 * UIState. It asks for the week's summaries once the page is selected, then hands the state to the
 * stateless PublicWitnessingDatesView. The view builds a lazy list with a sticky header for each
 * date and the summaries that start on that date. Tapping a summary calls back up, and the caller
 * turns it into a detail-screen navigation.
 */
package com.weldato.hourglasstime.ui.publicWitnessing

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.destinations.PublicWitnessingDetailScreenDestination
import com.weldato.hourglasstime.models.PublicWitnessingSummary
import com.weldato.hourglasstime.ui.common.HGListItem
import com.weldato.hourglasstime.ui.publicWitnessing.PublicWitnessingDatesViewModel.UIState
import com.weldato.hourglasstime.ui.theme.HGTheme
import com.weldato.hourglasstime.ui.utils.localizedFull
import com.ramcosta.composedestinations.spec.Direction
import java.time.LocalDate
import java.time.YearMonth
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun PublicWitnessingDates(
    week: LocalDate,
    isSelected: Boolean,
    onNavigate: (Direction) -> Unit
) {
    val viewModel = koinViewModel<PublicWitnessingDatesViewModel>()
    // The whole UIState is collected here. Collection pauses while the lifecycle is below STARTED,
    // so updates that arrive in the background appear on return.
    val moveToWeek by viewModel.uiState.collectAsStateWithLifecycle()
    // Only load the week's summaries once this page is the selected one
    LaunchedEffect(week, isSelected) {
        // The effect restarts whenever week or isSelected changes, so the page reloads each time
        // it becomes selected again. When the page turns unselected, the restarted effect does
        // nothing.
        if (isSelected) {
            viewModel.getSummaries(week)
        }
    }
    // The month passed on is taken from the summary's start, so a shift that crosses into the next
    // month opens on its starting month. The schedules are copied into a new ArrayList before
    // being handed to the destination.
    PublicWitnessingDatesView(
        summaries = moveToWeek.summaries,
        dates = moveToWeek.dates,
        authUserId = moveToWeek.authUserId,
        onNavigateToSchedule = { summary ->
            val selectedMonth = YearMonth.of(summary.from.year, summary.from.month)
            onNavigate(
                PublicWitnessingDetailScreenDestination(
                    summary.location,
                    selectedMonth,
                    ArrayList(summary.schedules)
                )
            )
        },
        uiState = moveToWeek,
        onRefresh = { viewModel.getSummaries(week) }
    )
}

/**
 * Draws only what it is given and reports taps and pulls through its two callbacks, so it holds no
 * state of its own apart from the pull gesture.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun PublicWitnessingDatesView(
    summaries: List<PublicWitnessingSummary>,
    dates: List<LocalDate>,
    authUserId: Int,
    onNavigateToSchedule: (PublicWitnessingSummary) -> Unit,
    uiState: UIState,
    onRefresh: () -> Unit
) {
    // refreshing follows uiState.loading, so the indicator also shows during the load started by
    // the selection effect, not just after a pull.
    val pullRefreshState = rememberPullRefreshState(
        refreshing = uiState.loading,
        onRefresh = onRefresh
    )
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight()
            .pullRefresh(pullRefreshState),
        contentAlignment = Alignment.TopStart
    ) {
        LazyColumn(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The empty message is held back while loading so it does not flash before data
            // arrives. It depends on dates alone, so summaries with an empty dates list still show
            // only this message.
            if (!uiState.loading && dates.isEmpty()) {
                item {
                    Text(
                        text = stringResource(R.string.no_scheduled_witnessing),
                        fontStyle = FontStyle.Italic
                    )
                }
            }
            // Only days listed in dates get a section, so a summary whose start day is missing
            // from dates is never drawn.
            dates.forEach { date ->
                stickyHeader {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(color = MaterialTheme.colorScheme.background),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        Text(
                            text = localizedFull(date),
                            style = MaterialTheme.typography.titleLarge
                        )
                    }
                }

                // Grouping is by the start's local date, so a summary running past midnight
                // appears only under its starting day. Each date scans the full summaries list.
                val summariesOnDate = summaries.filter { it.from.toLocalDate() == date }

                items(summariesOnDate) { summary ->
                    HGListItem(
                        painter = painterResource(R.drawable.public_witnessing),
                        modifier = Modifier.clickable {
                            onNavigateToSchedule.invoke(summary)
                        },
                        headline = summary.location.name,
                        supportingText = summary.fullTimeRange,
                        trailingContent = {
                            Row(
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.Top
                            ) {
                                // One circle per slot, and the first assigneeIds.size indices
                                // count as taken. Example: totalSlots 3, assigneeIds [7, 12],
                                // authUserId 12 gives index 0 the other-filled colour, index 1 the
                                // user's colour and index 2 gray. Assignees beyond totalSlots are
                                // not drawn.
                                repeat(summary.totalSlots) { index ->
                                    val isTaken = index < summary.assigneeIds.size
                                    // The user is matched by position, so only the slot at their
                                    // index in assigneeIds is highlighted.
                                    val isAssignee = isTaken && authUserId == summary.assigneeIds[index]
                                    // Check if the current index is within the fraction of filled slots
                                    val circleColor = when {
                                        isTaken && isAssignee -> HGTheme.localColors.reportUpdated // User's own assignment
                                        isTaken -> HGTheme.localColors.publicWitnessing // Other slots filled
                                        else -> Color.Gray // Empty slots beyond filled portion
                                    }

                                    // The 2 dp of padding on each side plus the 15 dp circle give
                                    // each slot 19 dp of width.
                                    Box(
                                        modifier = Modifier
                                            .padding(horizontal = 2.dp) // Adjust spacing between circles
                                            .size(15.dp)
                                            .clip(CircleShape)
                                            .background(circleColor)
                                    )
                                }
                            }
                        }
                    )
                }
            }
        }
        // Placed after the list inside the Box so it draws on top of it, centred at the top edge.
        PullRefreshIndicator(
            refreshing = uiState.loading,
            state = pullRefreshState,
            modifier = Modifier.align(Alignment.TopCenter)
        )
    }
}
