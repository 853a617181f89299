/*
 * Shows the signed-in user's regular pioneer summary as a navigation destination. The routed
 * function takes its state from a Koin-provided view model and passes it to a stateless function.
 * That function draws a top bar with the user's name and a back button, then either the summary or
 * a no-reports message.
 */
package com.weldato.hourglasstime.ui.congregation.reports

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.ui.common.NavigationIconBack
import com.weldato.hourglasstime.ui.common.Screen
import com.weldato.hourglasstime.ui.common.hgTopAppBarColors
import com.ramcosta.composedestinations.annotation.Destination
import com.ramcosta.composedestinations.annotation.RootGraph
import com.ramcosta.composedestinations.navigation.DestinationsNavigator

import org.koin.compose.viewmodel.koinViewModel

@Composable
@Destination<RootGraph>
fun MyRegularPioneerReport(navigator: DestinationsNavigator) {

    // koinViewModel keeps the instance across recompositions, so the load started in its init
    // block is not restarted each time the screen redraws.
    val viewModel: MyRegularPioneerReportsViewModel = koinViewModel()
    // uiState is backed by mutableStateOf, so reading it here recomposes this function whenever
    // the view model assigns a new copy.
    val uiState = viewModel.uiState
    val errorMessage = viewModel.errorMessage

    // The stateless split lets the screen be driven by plain values, and back navigation reduces
    // to a popBackStack call on the navigator.
    MyRegularPioneerReportStateless(
        uiState = uiState,
        errorMessage = errorMessage,
        onNavigateBack = { navigator.popBackStack() }
    )
}

@Composable
fun MyRegularPioneerReportStateless(uiState: MyRegularPioneerReportsViewModel.MyRegularPioneerReportsUIState,
                          errorMessage: String?,
                                    onNavigateBack: () -> Unit
) {
    // The title falls back to an empty string until an InProgress emission fills in userName.
    Screen(
        topBar = {
            TopAppBar(title = { Text(uiState.userName ?: "") }, navigationIcon = { NavigationIconBack(onNavigateBack) }, actions = {}, colors = hgTopAppBarColors())

        },
        errorMessage = errorMessage,
    ) { innerPadding: PaddingValues ->
        if (uiState.selectedSummary == null) {
            // selectedSummary starts as null, so this message also shows while the first load is
            // still running, not only when the result is empty.
            Text(stringResource(R.string.popup_no_reports_title))
        } else {
            RPSummaryView(uiState.selectedSummary, innerPadding)
        }
    }
}
