/*
 * Shows the regular pioneer report summaries as a list and, once one is picked, that pioneer's
 * summary view, with the chosen summary held in the view model's UI state.
 * RegularPioneerReportList gets that state and an error message from a Koin-provided view model
 * and passes them, with callbacks, to the stateless composable, which draws one of a loading
 * indicator, the detail view or the list. Tapping a row calls onSelectSummary with that summary.
 * The top bar back icon and the system back button both clear it by passing null, so back leaves
 * the screen only when no summary is selected.
 */
package com.weldato.hourglasstime.ui.congregation.reports

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.ui.common.HGListItem
import com.weldato.hourglasstime.ui.common.NavigationIconBack
import com.weldato.hourglasstime.ui.common.Screen
import com.weldato.hourglasstime.ui.common.hgTopAppBarColors
import com.weldato.hourglasstime.ui.congregation.reports.models.RegularPioneerReportSummary
import com.weldato.hourglasstime.ui.utils.Loading
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun RegularPioneerReportList(navigator: DestinationsNavigator) {
    val model: RegularPioneerReportsViewModel = koinViewModel<RegularPioneerReportsViewModel>()

    RegularPioneerReportListStateless(
        uiState = model.uiState,
        errorMessage = model.errorMessage,
        onSelectSummary = remember(model) { model::onSelectSummary },
        onNavigateBack = remember(navigator) { { navigator.popBackStack() } },
    )
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RegularPioneerReportListStateless(
    uiState: RegularPioneerReportsViewModel.RegularPioneerReportsUIState,
    errorMessage: String?,
    onSelectSummary: (RegularPioneerReportSummary?) -> Unit,
    onNavigateBack: () -> Unit,
) {
    // The title follows the selection, showing the selected pioneer's name and otherwise the
    // generic regular pioneers heading.
    Screen(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        uiState.selectedRegularPioneerReportSummary?.regularPioneerName
                            ?: stringResource(R.string.recordcard_svcyeartotals_regular_pioneers)
                    )
                },
                colors = hgTopAppBarColors(),
                navigationIcon = {
                    // Back first closes the selected summary, then leaves the screen
                    val onBack = remember(uiState, onSelectSummary, onNavigateBack) {
                        {
                            if (uiState.selectedRegularPioneerReportSummary != null) {
                                onSelectSummary(null)
                            } else {
                                onNavigateBack()
                            }
                        }
                    }
                    NavigationIconBack(onBack)
                },
                actions = {},
            )
        },
        errorMessage = errorMessage,
    ) { innerPadding ->
        if (uiState.loading) {
            // Loading is checked first, so the spinner wins even if a summary is still selected.
            Loading()
        } else if (uiState.selectedRegularPioneerReportSummary != null) {
            RPSummaryView(uiState.selectedRegularPioneerReportSummary.regularPioneerSummary, innerPadding)
        } else {
            RPSummaryList(uiState.regularPioneerReportSummaries, onSelectSummary, innerPadding)
        }
    }

    // Enabled only while a summary is selected, so the system back button clears the selection
    // first. With nothing selected, back is left to the other handlers and leaves the screen as
    // usual.
    BackHandler(
        enabled = uiState.selectedRegularPioneerReportSummary != null,
    ) {
        onSelectSummary(null)
    }
}

@Composable
fun RPSummaryList(reportSummaries: List<RegularPioneerReportSummary>, onSelectSummary: (RegularPioneerReportSummary?) -> Unit, padding: PaddingValues) {
    // An empty list shows a single message instead of an empty LazyColumn.
    if (reportSummaries.isEmpty()) {
        Text(stringResource(R.string.report_regpio_none))
    } else {
        LazyColumn(
            contentPadding = padding,
        ) {
            // The icon turns red when the difference is negative. The trailing text adds a plus
            // sign only for positive values, so 5 shows "+5", -3 shows "-3" (the minus comes from
            // the number itself) and 0 shows "0".
            itemsIndexed(reportSummaries) { index, summary ->
                HGListItem(
                    headline = summary.regularPioneerName,
                    leadingContent = { Icon(painterResource(R.drawable.user), contentDescription = null,
                    tint = if (summary.regularPioneerSummary.difference < 0) Color.Red else Color.Unspecified) },
                    trailingContent = { Text("${if (summary.regularPioneerSummary.difference > 0) {
                        "+"
                    } else ""}${summary.regularPioneerSummary.difference}") },
                    modifier = Modifier.fillMaxWidth().clickable(onClick = remember(onSelectSummary, summary) { { onSelectSummary(summary) } }),
                )
                // Dividers go only between rows: with 3 summaries lastIndex is 2, so dividers
                // follow indices 0 and 1 and none follows the last row. The 72.dp start padding
                // indents each divider from the left edge.
                if (index < reportSummaries.lastIndex) {
                    HorizontalDivider(
                        modifier = Modifier.padding(start = 72.dp),
                    )
                }
            }
        }
    }
}
