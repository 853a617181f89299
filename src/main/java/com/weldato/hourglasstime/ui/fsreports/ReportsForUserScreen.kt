/*
 * Shows one user's monthly report in an editable form with a send button, reached by normal
 * navigation or by a deep link that carries report fields as query strings. The destination
 * composable parses those strings into an IncomingReport and gets a Koin view model built with the
 * user id and that report. It then collects the view model's UI state and passes it to the
 * stateless ReportsForUser. Every user action goes back as a new ReportListUIState through
 * onUiStateChanges, and that state drives the dialogs for a future month, refresh failures, and
 * save progress, errors and success.
 */
package com.weldato.hourglasstime.ui.fsreports

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.NavGraphs
import com.weldato.hourglasstime.destinations.HomeScreenDestination
import com.weldato.hourglasstime.models.AsyncWork
import com.weldato.hourglasstime.ui.common.ErrorDialog
import com.weldato.hourglasstime.ui.common.NavigationIconBack
import com.weldato.hourglasstime.ui.common.SaveDialog
import com.weldato.hourglasstime.ui.common.Screen
import com.weldato.hourglasstime.ui.common.WaitingOverlay
import com.weldato.hourglasstime.ui.common.hgTopAppBarColors
import com.weldato.hourglasstime.ui.fsreports.ReportsForUserViewModel.ReportListUIState
import com.weldato.hourglasstime.ui.fsreports.model.IncomingReport
import com.weldato.hourglasstime.ui.helpers.PreviewHelper
import com.weldato.hourglasstime.ui.utils.localized
import com.weldato.hourglasstime.ui.utils.toErrorValidationFields
import com.ramcosta.composedestinations.annotation.Destination
import com.ramcosta.composedestinations.annotation.RootGraph
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import com.ramcosta.composedestinations.utils.startDestination
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf

/**
 * Every query value arrives as a nullable string: a non-numeric value becomes null through
 * toIntOrNull, and a remarks value that is the literal text "null" is treated as absent, so "abc"
 * for minutes leaves minutes null.
 */
@Destination<RootGraph>
@Composable
fun ReportsForUserScreen(
    navigator: DestinationsNavigator,
    userId: Int? = 0,

    month: String? = null,
    year: String? = null,
    minutes: String? = null,
    studies: String? = null,
    remarks: String? = null,

    isDeepLink: Boolean = false
) {
    // Read query params (related to Deep Link)
    val report = IncomingReport(
        month = month?.toIntOrNull(),
        year = year?.toIntOrNull(),
        minutes = minutes?.toIntOrNull(),
        studies = studies?.toIntOrNull(),
        remarks = remarks?.takeIf { it != "null" }
    )

    // A null userId is passed to the view model as 0, together with the parsed report.
    val viewModel: ReportsForUserViewModel = koinViewModel(parameters = { parametersOf(userId ?: 0, report) })
    // Collection follows the lifecycle, so the screen only gets updates while it is at least
    // started.
    val uiState = viewModel.uiState.collectAsStateWithLifecycle().value

    ReportsForUser(
        viewModel.errorMessage,
        uiState,
        viewModel::onUiStateChanges
    ) {
        // After a deep link, this navigates to Home and clears the back stack up to and including
        // the root start destination, so Back from Home does not return here.
        if (isDeepLink) navigator.navigate(HomeScreenDestination) {
            popUpTo(NavGraphs.root.startDestination) { inclusive = true }
        }
        else {
            // With normal entry, leaving simply returns to the previous screen.
            navigator.popBackStack()
        }
    }
}

/**
 * Local state here covers only the future-month dialog flag and the form's validity; the caller
 * owns all report data.
 */
@Composable
fun ReportsForUser(
    errorMessage: String?,
    uiState: ReportListUIState,
    onUiStateChanges: (ReportListUIState) -> Unit,
    onNavigateBack: () -> Unit
) {
    val yearMonth = uiState?.selectedReport?.yearMonth
    // The flag is re-created whenever the selected report's yearMonth changes and starts from that
    // report's isCurrentMonthYear, or false when no report is selected.
    var showDialog = remember(yearMonth) { mutableStateOf(uiState?.selectedReport?.isCurrentMonthYear ?: false)}
    // This flag has no key, so it keeps the last value the form reported even after the selected
    // month changes.
    val formIsValid = remember { mutableStateOf(true) }

    Screen(
        topBar = {
            TopAppBar(
                title = {
                    Column() {
                        Text(stringResource(R.string.general_reports), style = MaterialTheme.typography.titleMedium )
                        // The user's display name appears as a subtitle only when a user is
                        // selected.
                        uiState?.selectedUser?.let{Text(it.displayName, style = MaterialTheme.typography.titleSmall)}
                    }
                },
                navigationIcon = { NavigationIconBack(onNavigateBack) },
                colors = hgTopAppBarColors()
            )
        },
        errorMessage = errorMessage
    ) { innerPadding ->
        uiState?.selectedReport.let { report ->
            if (report == null) {
                // With no report selected, a prompt to pick a month replaces the form.
                DetailLogo(stringResource(R.string.message_select_month))
            }
            else {
                Column(modifier = Modifier.padding(innerPadding)
                    .verticalScroll(rememberScrollState())
                ) {
                    // Report
                    ReportEntryForm(
                        report = report,
                        isEditable = uiState.isEditable,
                        showCredits = uiState.showCredits,
                        showPioneer = uiState.showPioneer,
                        canTogglePioneer = uiState.canTogglePioneer,
                        onReportChangeValue = { currentReport, isValid ->
                            onUiStateChanges(uiState.onSelectedReportChanges(currentReport))
                            formIsValid.value = isValid
                        }
                    )

                    // Send is enabled only when the report is editable, the form is valid and
                    // minutes is non-null; for example, a valid form with minutes null stays
                    // disabled. Clicking wraps the current report in a SaveReportRequest with null
                    // as the second argument.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.Top
                    ) {
                        // "Send report" button
                        Button(
                            onClick = {
                                onUiStateChanges(uiState.onSaveReportRequest(ReportListUIState.SaveReportRequest(report, null)))
                            },
                            enabled = uiState.isEditable && formIsValid.value && report.minutes != null
                        ) { Text(stringResource(R.string.general_send_report)) }
                    }
                }
            }
        }
    }

    // Handle "Future report" confirmation dialog
    if (showDialog.value) {
        // The dialog is shown only for a report whose id is null or 0, so a report that already
        // has an id never triggers it.
        if ((uiState?.selectedReport?.id ?: 0) == 0) {

            // The dismiss request does nothing, so tapping outside cannot close the dialog; the
            // user must choose Yes or No.
            AlertDialog(
                onDismissRequest = { /* Nothing to do */ },
                title = { Text("⚠️", fontSize = 32.sp) },
                text = { Text(String.format(stringResource(R.string.popup_confirm_future_month), uiState?.selectedReport?.yearMonth?.localized() ?: "?")) },
                confirmButton = {
                    Button(
                        onClick = { if (uiState?.selectedReport != null) {
                            // Yes only closes the dialog, and only while a report is still
                            // selected.
                            showDialog.value = false
                        } },
                    ) { Text(stringResource(R.string.popup_btnyes)) }
                },
                dismissButton = {
                    Button(
                        onClick = {
                            showDialog.value = false
                            onNavigateBack()
                        },
                    ) { Text(stringResource(R.string.popup_btnno)) }
                }
            )
        }
    }

    // If a refresh fails, the error shows the exception message or a generic fallback, and the
    // retry callback asks for the reports to be refreshed again.
    when (val state = uiState?.refreshReportsState) {
        is AsyncWork.Failure -> {
            ErrorDialog(state.throwable.message ?: stringResource(R.string.general_unknown_error)) {
                onUiStateChanges(uiState.onRetryRefreshReports())
            }
        }
        is AsyncWork.InProgress -> WaitingOverlay()
        else -> {}
    }

    when (val state = uiState?.saveReportRequest?.saveState) {
        is AsyncWork.InProgress -> WaitingOverlay()
        is AsyncWork.Failure -> {
            val saveRequest = uiState.saveReportRequest
            var errorMessage = stringResource(R.string.popup_error_body_cant_send_report)
            // Only the first validation field is reported: "minutes" adds the invalid-time line,
            // any other name fills the generic invalid-input text, and an empty list leaves only
            // the base message.
            state.throwable.toErrorValidationFields().getOrNull(0)?.let { error ->
                errorMessage += "\n" + if(error == "minutes")
                    stringResource(R.string.popup_error_body_invalid_time)
                else
                    stringResource(R.string.popup_error_body_invalid_input, error)
            }
            ErrorDialog(errorMessage) {
                // Dismissing a save error requests a reports refresh; the save itself is not
                // resent here.
                onUiStateChanges(uiState.onRetryRefreshReports())
            }
        }
        is AsyncWork.Successful -> {
            // After a successful save, closing the confirmation leaves the screen through the same
            // back path as the top bar.
            SaveDialog { onNavigateBack() }
        }
        else -> {}
    }
}

/**
 * The preview wraps empty content, so none of this screen is rendered in it.
 */
@Preview
@Composable
private fun ReportsForUser_Preview() {
    PreviewHelper {

    }
}
