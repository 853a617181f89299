/*
 * Shows monthly meeting attendance records as cards, each with counts and weekly averages for
 * midweek and weekend meetings, and opens a detail screen for the card tapped.
 * MeetingAttendanceScreen gets its view model from Koin, collects its UI state in a
 * lifecycle-aware way, and hands plain state and callbacks to MeetingAttendanceList, which draws
 * each record with MeetingAttendanceListItem. State flows down, and events flow back up as lambdas
 * that call the view model or the navigator. When the detail screen returns true, the list reloads
 * with force = false, while pull to refresh reloads with force = true.
 */
package com.weldato.hourglasstime.ui.meetingAttendance

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.destinations.MeetingAttendanceDetailScreenDestination
import com.weldato.hourglasstime.models.MeetingAttendance
import com.weldato.hourglasstime.ui.common.NavigationIconBack
import com.weldato.hourglasstime.ui.common.Screen
import com.weldato.hourglasstime.ui.common.hgTopAppBarColors
import com.weldato.hourglasstime.ui.theme.HGTheme
import com.weldato.hourglasstime.ui.utils.HGLanguageGroupSelector
import com.weldato.hourglasstime.ui.utils.localized
import com.weldato.hourglasstime.ui.utils.toStringOrEmpty
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import com.ramcosta.composedestinations.result.NavResult
import com.ramcosta.composedestinations.result.ResultRecipient
import org.koin.compose.viewmodel.koinViewModel

/**
 * The stateful entry point: it connects navigation and the view model to the stateless list below,
 * and it handles the result sent back from the detail screen.
 */
@Composable
fun MeetingAttendanceScreen(navigator: DestinationsNavigator, resultRecipient: ResultRecipient<MeetingAttendanceDetailScreenDestination, Boolean>) {
    val koinModel = koinViewModel<MeetingAttendanceViewModel>()
    // This keeps the State object rather than its value, and each use reads state.value, so
    // onSelect sees the language group selected at the moment of the tap, not the one current when
    // the lambda was built.
    val state = koinModel.uiState.collectAsStateWithLifecycle()

    // update if changes have been made
    resultRecipient.onNavResult {
        // Only a returned value of true triggers a reload, so a canceled navigation or a false
        // result leaves the list untouched.
        if (it is NavResult.Value && it.value) {
            koinModel.getAttendances(force = false)
        }
    }

    // The view model decides editability separately for each attendance, and the detail screen
    // also gets the current language group id.
    val onSelect = { attendance: MeetingAttendance ->
        navigator.navigate(
            MeetingAttendanceDetailScreenDestination(
                attendance = attendance,
                editable = koinModel.isEditable(attendance),
                langGroupId = state.value.selectedLangGroupId
            )
        )
    }

    // Only the current state value and callbacks are passed down, so the list never touches the
    // view model or the navigator itself.
    MeetingAttendanceList(
        uiState = state.value,
        onSelect = onSelect,
        onRefresh = { koinModel.getAttendances(force = true)},
        onNavigateBack = { navigator.popBackStack() },
        onSelectLanguageGroup = koinModel::onSelectLanguageGroup
    )
}

/**
 * Apart from the pull refresh state it remembers, its output depends only on its arguments, which
 * keeps view model and navigation details out of the drawing code.
 */
@Composable
fun MeetingAttendanceList(
    uiState: MeetingAttendanceViewModel.UIState,
    onSelect: (MeetingAttendance) -> Unit,
    onRefresh: () -> Unit,
    onNavigateBack: () -> Unit,
    onSelectLanguageGroup: (Int) -> Unit,
) {
    // The top bar holds the title, a back icon that calls onNavigateBack, and the language group
    // selector, which forwards the chosen Int id unchanged.
    Screen(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.nav_attendance)) },
                navigationIcon = { NavigationIconBack(onNavigateBack) },
                actions = {
                    HGLanguageGroupSelector(onSelectLanguageGroup = onSelectLanguageGroup)
                },
                colors = hgTopAppBarColors(),
            )
        },
        content = { innerPadding ->
            // pull refresh
            val pullRefreshState = rememberPullRefreshState(refreshing = uiState.loading, onRefresh = { onRefresh() })
            Box(
                modifier = Modifier.pullRefresh(pullRefreshState),
                contentAlignment = Alignment.TopStart
            ) {
                // The inner padding is applied to the list rather than to the Box, so the pull
                // refresh gesture covers the whole Box.
                LazyColumn(
                    modifier = Modifier.padding(innerPadding),
                    verticalArrangement = Arrangement.spacedBy(HGTheme.localPaddings.tiny)
                ) {
                    // Items are keyed by position, and each row's lambda captures its own
                    // attendance, so a tap reports that record.
                    items(uiState.attendances) { attendance ->
                        MeetingAttendanceListItem(
                            attendance = attendance,
                            onSelect = { onSelect(attendance) }
                        )
                    }
                }
                // It is placed after the list so it draws on top of it. Both it and
                // rememberPullRefreshState read uiState.loading, so the spinner stays visible
                // until the view model clears the loading flag.
                PullRefreshIndicator(
                    refreshing = uiState.loading,
                    state = pullRefreshState,
                    modifier = Modifier.align(alignment = Alignment.TopCenter)
                )
            }
        }
    )
}

/**
 * Lays each record out as a three-column grid: a label column, then midweek, then weekend. Every
 * cell uses weight(1f), so each column gets a third of the row width after spacing. For example,
 * on a 300 dp row with two gaps of 8 dp, each column is about 94.7 dp wide, which keeps the
 * header, count and average cells lined up.
 */
@Composable
fun MeetingAttendanceListItem(attendance: MeetingAttendance, onSelect: () -> Unit) {
    Card {
        // clickable comes before padding, so the padded margin is also part of the touch target.
        Column(modifier = Modifier
            .fillMaxWidth()
            .clickable { onSelect() }
            .padding(HGTheme.localPaddings.small)
        ) {
            // The month title sits above the grid. The empty Spacer in the header row holds the
            // label column's place, so the midweek and weekend headers line up with their values.
            Text(text = attendance.month.localized(), fontWeight = FontWeight.Bold)

            // headers
            Row(horizontalArrangement = Arrangement.spacedBy(HGTheme.localPaddings.small)) {
                // empty
                Spacer(modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f))

                // midweek
                Text(
                    text = stringResource(R.string.nav_schedules_meetings_midweek),
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f),
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyMedium
                )

                // weekend
                Text(
                    text = stringResource(R.string.nav_schedules_meetings_weekend),
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f),
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyMedium
                )
            }

            // # meetings row
            Row(horizontalArrangement = Arrangement.spacedBy(HGTheme.localPaddings.small), verticalAlignment = Alignment.CenterVertically) {
                // text
                Text(
                    text = stringResource(R.string.attendance_number_meetings),
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f),
                    style = MaterialTheme.typography.bodyMedium
                )

                // mw
                Text(
                    text = attendance.mwCount.toStringOrEmpty(),
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f),
                    textAlign = TextAlign.Center
                )

                // we
                Text(
                    text = attendance.weCount.toStringOrEmpty(),
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f),
                    textAlign = TextAlign.Center
                )
            }

            // avg row
            Row(horizontalArrangement = Arrangement.spacedBy(HGTheme.localPaddings.small), verticalAlignment = Alignment.CenterVertically) {
                // text
                Text(
                    text = stringResource(R.string.attendance_weekly_average),
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f),
                    style = MaterialTheme.typography.bodyMedium
                )

                // mw
                Text(
                    text = attendance.mwAvg.toStringOrEmpty(),
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f),
                    textAlign = TextAlign.Center
                )

                // we
                Text(
                    text = attendance.weAvg.toStringOrEmpty(),
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f),
                    textAlign = TextAlign.Center
                )
            }
        }
    }
}
