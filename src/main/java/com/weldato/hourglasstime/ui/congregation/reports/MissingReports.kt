/*
 * Shows the missing reports screen. MissingReport gets MissingReportsViewModel from Koin, reads
 * its uiState and errorMessage, and passes them with callbacks to MissingReportStateless.
 * MissingReportStateless draws a top bar and a pull-to-refresh list grouped under sticky headers.
 * A pull calls refreshMissingReports on the view model, and uiState.loading drives the refresh
 * spinner. Tapping an item passes an Int to onNavigateToReport, which opens
 * PublisherScreenDestination.
 */
package com.weldato.hourglasstime.ui.congregation.reports

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.destinations.PublisherScreenDestination
import com.weldato.hourglasstime.ui.common.NavigationIconBack
import com.weldato.hourglasstime.ui.common.Screen
import com.weldato.hourglasstime.ui.common.hgTopAppBarColors
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun MissingReport(
    navigator: DestinationsNavigator
)
{
    val missingReportsViewModel: MissingReportsViewModel = koinViewModel()
    // These values are read on each recomposition and passed straight down, so the stateless
    // composable holds none of its own state.
    val uiState = missingReportsViewModel.uiState
    val errorMessage = missingReportsViewModel.errorMessage

    MissingReportStateless(
        uiState = uiState,
        errorMessage = errorMessage,
        onRefreshMissingReports = missingReportsViewModel::refreshMissingReports,
        onNavigateToReport = remember(navigator){{
            // The Int given to onNavigateToReport is passed unchanged as the
            // PublisherScreenDestination argument.
            navigator.navigate(PublisherScreenDestination(it))
        } },
        onNavigateBack = remember(navigator){{ navigator.popBackStack() }}
    )
}

/**
 * Stateless composable that displays the missing report summary.
 *
 * @param uiState The current UI state for missing reports.
 * @param errorMessage An optional error message to display if there is an issue.
 * @param onRefreshMissingReports Callback to refresh the missing reports data.
 * @param onNavigateToReport Callback to navigate to the publisher screen, identified by an integer.
 * @param onNavigateBack Callback to navigate back to the previous screen.
 */
@OptIn(ExperimentalMaterialApi::class, ExperimentalMaterial3Api::class)
@Composable
fun MissingReportStateless(
    uiState: MissingReportsViewModel.MissingReportsUIState,
    errorMessage: String?,
    onRefreshMissingReports: () -> Unit,
    onNavigateToReport: (Int) -> Unit,
    onNavigateBack: () -> Unit
){
    Screen(
        topBar = {
            TopAppBar(
                title = { R.string.missing_reports_title.toTitleText() },
                navigationIcon = {
                    NavigationIconBack(onClick = onNavigateBack)
                },
                colors = hgTopAppBarColors()
            )
        },
        errorMessage = errorMessage
    ) {
        // The empty text is drawn in addition to the list, not in place of it, so the
        // pull-to-refresh Box below stays in place even when there are no groups.
        if (uiState.missingByGroup.isEmpty()){
            Text(text = stringResource(id = R.string.report_missing_none), modifier = Modifier.padding(it))
        }
        // The refreshing flag comes from uiState.loading, so the indicator shows whenever the view
        // model reports loading, whether the load began from a pull or elsewhere.
        val pullRefreshState = rememberPullRefreshState(refreshing = uiState.loading, onRefresh = onRefreshMissingReports)
        Box(modifier = Modifier.pullRefresh(pullRefreshState)) {
            // contentPadding is the padding that Screen passes in, so the first header and the
            // last item are not drawn under the screen's bars.
            LazyColumn(contentPadding = it){
                // Each entry is taken apart as a group name and that group's reports, which keeps
                // headers and items in the same order as missingByGroup.
                uiState.missingByGroup.forEach { (groupName, reports) ->
                    stickyHeader {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .background(MaterialTheme.colorScheme.secondary),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top
                        ){
                            Text(
                                text = groupName ?: stringResource(id = R.string.fsgroup_no_group),
                                color = MaterialTheme.colorScheme.onSecondary,
                                style = MaterialTheme.typography.titleLarge
                            )
                        }
                    }
                    // Adds one list item per report, each passing onNavigateToReport on for taps.
                    items(reports){ report -> missingReportItem(report, onNavigateToReport) }
                }
            }
            // The indicator is declared after the LazyColumn, so it draws on top of the list,
            // centred at the top of the Box.
            PullRefreshIndicator(refreshing = uiState.loading, state = pullRefreshState, modifier = Modifier.align(Alignment.TopCenter))
        }
    }
}
