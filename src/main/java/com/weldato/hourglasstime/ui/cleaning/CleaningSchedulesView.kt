/*
 * Shows a screen listing cleaning schedules with pull-to-refresh. CleaningScheduleScreen gets the
 * view model from Koin, collects its UI state in a lifecycle-aware way, and hands that state plus
 * refresh and display-name callbacks to the stateless CleaningScheduleView. The view draws a top
 * bar with back navigation. Below it is a lazy column whose header row depends on the loading and
 * empty flags, then one row per schedule, with a refresh indicator drawn over the list.
 */
package com.weldato.hourglasstime.ui.cleaning

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.models.DelegateUser
import com.weldato.hourglasstime.models.OtherSchedule
import com.weldato.hourglasstime.ui.common.NavigationIconBack
import com.weldato.hourglasstime.ui.common.Screen
import com.weldato.hourglasstime.ui.common.hgTopAppBarColors
import com.weldato.hourglasstime.ui.theme.HGTheme
import com.ramcosta.composedestinations.annotation.Destination
import com.ramcosta.composedestinations.annotation.RootGraph
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import org.koin.compose.viewmodel.koinViewModel

@Destination<RootGraph>
@Composable
fun CleaningScheduleScreen(navigator: DestinationsNavigator) {
    // Koin supplies the view model, so the screen composable needs no constructor wiring.
    val vm = koinViewModel<CleaningSchedulesViewModel>()

    val uiState by vm.uiState.collectAsStateWithLifecycle()

    // Each callback is remembered against its key, so recomposition passes the same function
    // instance rather than a new one.
    CleaningScheduleView(
        onRefreshSchedule = remember(vm) { vm::refresh },
        uiState = uiState,
        cleaningDisplayName = remember(vm) { vm::cleaningDisplayName },
        onNavigateBack = remember(navigator) { { navigator.popBackStack() } },
    )
}

@Composable
fun CleaningScheduleView(
    onNavigateBack: () -> Unit,
    uiState: CleaningSchedulesViewModel.CleaningUIState,
    onRefreshSchedule: (ignoreState: Boolean) -> Unit,
    cleaningDisplayName: (schedule: OtherSchedule, user: DelegateUser) -> String,
) {
    Screen(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        stringResource(R.string.cleaning),
                        fontWeight = FontWeight.Bold
                    )
                },
                navigationIcon = { NavigationIconBack(onNavigateBack) },
                colors = hgTopAppBarColors(),
            )
        },
    ) { innerPadding ->

        val pullRefreshState = rememberPullRefreshState(
            uiState.loading,
            onRefresh = remember(onRefreshSchedule) { { onRefreshSchedule(true) } },
        )

        // The pullRefresh modifier on the Box picks up drag gestures from the list inside it. A
        // pull calls onRefreshSchedule with true for ignoreState.
        Box(Modifier.pullRefresh(pullRefreshState)) {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = innerPadding,
                verticalArrangement = Arrangement.spacedBy(HGTheme.localPaddings.tiny),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The branches run in order, so loading wins over empty. An empty list only shows
                // the no-content text once loading is false.
                when {
                    uiState.loading -> {
                        item {
                            CircularProgressIndicator(
                                Modifier.padding(HGTheme.localPaddings.verySmall),
                                strokeWidth = HGTheme.localPaddings.tiny,
                            )
                        }
                    }

                    uiState.schedules.isEmpty() -> {
                        item {
                            NoContentText(Modifier.padding(HGTheme.localPaddings.verySmall))
                        }
                    }
                }

                // Schedule rows are added after the header branch whatever the loading flag is.
                // While a reload runs with schedules already present, the spinner sits above the
                // existing rows. An empty list adds no rows here.
                items(uiState.schedules) { schedule ->
                    CleaningScheduleItem(
                        schedule = schedule,
                        uiState = uiState,
                        onRefresh = onRefreshSchedule,
                        cleaningDisplayName = cleaningDisplayName,
                    )
                }
            }

            // The indicator comes after the list in the Box, so it is drawn on top of it. Its
            // refreshing flag uses the same loading value as the in-list spinner, so both show
            // together.
            PullRefreshIndicator(
                refreshing = uiState.loading,
                state = pullRefreshState,
                modifier = Modifier.align(Alignment.TopCenter)
            )
        }
    }
}
