/*
 * Shows one month's list of auxiliary pioneer reports with each report's hours compared against a
 * chosen hour quota of 15 or 30. Users can be added through a searchable bottom sheet, and removed
 * through a confirmation dialog. AuxiliaryPioneerReportScreen gets the view model from Koin,
 * collects its uiState and passes the state plus method references into the stateless composable.
 * Every user action therefore becomes a view-model call and comes back only as a new uiState. The
 * stateless composable keeps just UI-local flags: which dropdown is open, whether the sheet is
 * shown, the pending confirmation and the report awaiting deletion.
 */
package com.weldato.hourglasstime.ui.congregation.reports

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.models.Report
import com.weldato.hourglasstime.ui.common.HGDivider
import com.weldato.hourglasstime.ui.common.NavigationIconBack
import com.weldato.hourglasstime.ui.common.Screen
import com.weldato.hourglasstime.ui.common.hgTopAppBarColors
import com.weldato.hourglasstime.ui.publishers.SearchView
import com.weldato.hourglasstime.ui.theme.HGTheme
import com.weldato.hourglasstime.ui.utils.Loading
import com.weldato.hourglasstime.ui.utils.localized
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import java.time.YearMonth
import org.koin.compose.viewmodel.koinViewModel

/**
 * Route-level entry that joins the view model to the stateless UI; the back arrow pops the
 * navigator's back stack and does nothing else.
 */
@Composable
fun AuxiliaryPioneerReportScreen(navigator: DestinationsNavigator) {
    // koinViewModel resolves the instance from the current ViewModelStoreOwner, so the same view
    // model survives recomposition instead of being recreated on each pass.
    val vm = koinViewModel<AuxiliaryPioneerReportViewModel>()
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so state
    // updates arriving in the background are picked up when the screen becomes visible again.
    val state by vm.uiState.collectAsStateWithLifecycle()

    // Pull-to-refresh is wired to getSummary. deleteDisabled is passed as a predicate that each
    // row calls with its own report, not as a stored flag.
    AuxiliaryPioneerReportListStateless(
        uiState = state,
        errorMessage = vm.errorMessage,
        onNavigateBack = { navigator.popBackStack() },
        onSelectMonth = vm::onSelectMonth,
        onSelectQuota = vm::onSelectQuota,
        setBottomSheetSearchText = vm::setBottomSheetSearchText,
        addFutureAP = vm::addFutureAP,
        deleteFutureAP = vm::deleteFutureAP,
        onRefresh = vm::getSummary,
        deleteDisabled = vm::deleteDisabled
    )
}

/**
 * Draws everything from uiState and the callbacks and never changes uiState itself. The flags
 * below are held with remember, so they persist across recompositions but start over whenever this
 * composable re-enters the composition.
 */
@OptIn(ExperimentalMaterialApi::class, ExperimentalMaterial3Api::class)
@Composable
fun AuxiliaryPioneerReportListStateless(
    uiState: AuxiliaryPioneerReportViewModel.UIState,
    errorMessage: String?,
    onNavigateBack: () -> Unit,
    onSelectMonth: (YearMonth) -> Unit,
    onSelectQuota: (Int) -> Unit,
    setBottomSheetSearchText: (String) -> Unit,
    addFutureAP: (Int) -> Unit,
    deleteFutureAP: (Int) -> Unit,
    onRefresh: () -> Unit,
    deleteDisabled: (Report) -> Boolean
) {
    // Pending action awaiting the user's answer in the confirmation dialog (ConfirmAction.kt)

    var selectMonthMenuExpanded by remember { mutableStateOf(false) }
    var selectQuotaMenuExpanded by remember { mutableStateOf(false) }
    // Set by the add action in the top bar; cleared by dismissing the sheet or by choosing a user
    // in it.
    var showBottomSheet by remember { mutableStateOf(false) }
    var confirmAction by remember { mutableStateOf<ConfirmAction?>(null) }
    // Set when a row's delete icon is tapped and cleared by Cancel or an outside dismiss.
    // Confirming leaves it set, so that row keeps its spinner and disabled button after
    // deleteFutureAP has been called.
    var selectedReport by remember { mutableStateOf<Report?>(null) }

    // The dialog exists only while confirmAction is non-null; clearing it removes the dialog on
    // the next recomposition. Cancel and outside taps both call dismiss() and clear
    // selectedReport, which brings back the row's delete icon, while Yes calls confirm() and keeps
    // it.
    confirmAction?.let { action ->
        AlertDialog(
            onDismissRequest = {
                action.dismiss()
                confirmAction = null
                selectedReport = null
            },
            confirmButton = {
                TextButton(onClick = {
                    action.confirm()
                    confirmAction = null
                }) { Text(stringResource(R.string.general_yes)) }
            },
            dismissButton = {
                TextButton(onClick = {
                    action.dismiss()
                    confirmAction = null
                    selectedReport = null
                }) { Text(stringResource(R.string.general_cancel)) }
            },
            title = { Text(text = stringResource(R.string.general_confirm_delete)) },
            text = { Text(text = stringResource(R.string.regpio_confirm_delete)) }
        )
    }

    // Screen receives the top bar, the sheet content, the sheet's visibility, its dismiss handler
    // and the error message; the trailing lambda gets innerPadding for the list.
    Screen(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        text = stringResource(R.string.regpio_title),
                        style = MaterialTheme.typography.titleLarge
                    )
                },
                navigationIcon = {
                    NavigationIconBack(onClick = { onNavigateBack() })
                },
                actions = {
                    uiState.summary?.let {
                        // The add action appears only once a summary is loaded and it allows
                        // adding; while summary is null the bar shows no actions.
                        if (it.canAddFutureAP) {
                            IconButton(
                                onClick = { showBottomSheet = true }
                            ) {
                                Icon(
                                    imageVector = Icons.Default.PersonAdd,
                                    contentDescription = stringResource(R.string.regpio_add_future_ap)
                                )
                            }
                        }
                    }
                },
                colors = hgTopAppBarColors()
            )
        },
        bottomSheet = {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The search text lives in uiState, so each keystroke goes to
                // setBottomSheetSearchText and the field shows it only after it returns as new
                // state.
                SearchView(
                    searchText = uiState.bottomSheetSearchText,
                    onSearchTextChanged = { setBottomSheetSearchText(it) }
                )

                LazyColumn(modifier = Modifier.fillMaxWidth()) {
                    // The candidate list is recomputed from the current search text whenever this
                    // sheet content recomposes, so each edit to the text can change which users
                    // are offered.
                    val list = uiState.selectableUsers(uiState.bottomSheetSearchText)
                    items(list.size) { index ->
                        val user = list[index]
                        // Tapping add sends only the user's id to addFutureAP and closes the sheet
                        // at once, without waiting for any result.
                        ListItem(
                            headlineContent = { Text(text = user.displayName) },
                            trailingContent = {
                                IconButton(
                                    onClick = {
                                        addFutureAP(user.id)
                                        showBottomSheet = false
                                    }
                                ) {
                                    Icon(
                                        imageVector = Icons.Default.Add,
                                        contentDescription = null
                                    )
                                }
                            }
                        )
                        HGDivider()
                    }
                }
            }
        },
        showBottomSheet = showBottomSheet,
        onDismissBottomSheet = { showBottomSheet = false },
        errorMessage = errorMessage
    ) { innerPadding ->
        if (uiState.loading && uiState.summary == null) {
            // The full-screen Loading appears only on the first load; once a summary exists, later
            // loads keep the list visible and show the pull-refresh indicator instead.
            Loading()
        } else {
            // refreshing follows uiState.loading, so the indicator keeps spinning until the view
            // model clears loading; onRefresh only forwards the gesture.
            val refreshState = rememberPullRefreshState(
                refreshing = uiState.loading,
                onRefresh = { onRefresh() }
            )

            // pullRefresh on the Box feeds the list's overscroll drag into refreshState, which
            // drives the indicator drawn on top.
            Box(
                modifier = Modifier.pullRefresh(refreshState),
                contentAlignment = Alignment.TopStart
            ) {
                // innerPadding goes into contentPadding rather than a modifier, so the first rows
                // start below the top bar yet can still scroll underneath it.
                LazyColumn(
                    contentPadding = innerPadding
                ) {
                    item {
                        // COMBOBOX: Select month
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.Top
                        ) {
                            // Tapping toggles the menu; the DropdownMenu is placed inside this
                            // button, so it opens anchored to it.
                            TextButton(onClick = { selectMonthMenuExpanded = !selectMonthMenuExpanded }) {
                                Text(
                                    text = uiState.selectedMonth.localized(),
                                    style = MaterialTheme.typography.titleLarge
                                )
                                Icon(
                                    imageVector = Icons.Default.ArrowDropDown,
                                    contentDescription = null
                                )

                                DropdownMenu(
                                    expanded = selectMonthMenuExpanded,
                                    onDismissRequest = { selectMonthMenuExpanded = false }
                                ) {

                                    // Only months in otherMonths are listed. If that list contains
                                    // selectedMonth, its entry is disabled and checked so it
                                    // cannot be chosen again; if not, every entry stays enabled
                                    // and none is checked.
                                    uiState.otherMonths.forEach {
                                        DropdownMenuItem(
                                            text = { Text(it.localized()) },
                                            onClick = {
                                                onSelectMonth(it)
                                                selectMonthMenuExpanded = false
                                            },
                                            enabled = it != uiState.selectedMonth,
                                            trailingIcon = {
                                                if (it == uiState.selectedMonth) {
                                                    Icon(
                                                        imageVector = Icons.Default.Check,
                                                        contentDescription = null
                                                    )
                                                }
                                            }
                                        )
                                    }
                                }
                            }
                        }
                    }

                    item {
                        // COMBOBOX: Select Hour Quota (30, 15)
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(stringResource(R.string.regpio_hour_quota))
                            // Shows the current quota as text; tapping opens the fixed list of
                            // choices below.
                            TextButton(onClick = { selectQuotaMenuExpanded = !selectQuotaMenuExpanded }) {
                                Text(uiState.hourQuota.toString())
                                Icon(
                                    imageVector = Icons.Default.ArrowDropDown,
                                    contentDescription = null
                                )

                                DropdownMenu(
                                    expanded = selectQuotaMenuExpanded,
                                    onDismissRequest = { selectQuotaMenuExpanded = false }
                                ) {
                                    // The choices are fixed at 15 and 30, and the current one is
                                    // disabled and checked. If hourQuota holds any other value,
                                    // both entries stay enabled and neither shows a check.
                                    for (value in intArrayOf(15, 30)) {
                                        DropdownMenuItem(
                                            text = { Text(value.toString()) },
                                            onClick = {
                                                onSelectQuota(value)
                                                selectQuotaMenuExpanded = false
                                            },
                                            enabled = value != uiState.hourQuota,
                                            trailingIcon = {
                                                if (value == uiState.hourQuota) {
                                                    Icon(
                                                        imageVector = Icons.Default.Check,
                                                        contentDescription = null
                                                    )
                                                }
                                            }
                                        )
                                    }
                                }
                            }
                        }
                    }

                    // Badge with the number of reports in the loaded summary.
                    item {
                        // LABEL: 'AP Count'
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(10.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(stringResource(R.string.general_count))
                            // Shows "0" while no summary is loaded. RoundedCornerShape(50) means
                            // fifty percent of the size, which rounds the background into a pill
                            // around the number.
                            Text(
                                text = uiState.summary?.reports?.count()?.toString() ?: "0",
                                modifier = Modifier
                                    .background(
                                        color = MaterialTheme.colorScheme.secondary,
                                        shape = RoundedCornerShape(50)
                                    )
                                    .padding(horizontal = HGTheme.localPaddings.default),
                                color = MaterialTheme.colorScheme.onSecondary
                            )
                        }
                    }

                    // Falls back to an empty list when summary is null, so items below gets a
                    // count of 0 and renders no rows.
                    val reports = uiState.summary?.reports ?: emptyList()
                    // Each key joins the user id, year, month and report id, and LazyColumn
                    // requires keys to be unique within the list. Keys also let a row's state
                    // follow its report when the list changes order.
                    items(
                        count = reports.size,
                        key = { "apItem_${reports[it].user.id}_${reports[it].year}_${reports[it].month}_${reports[it].id}" }
                    ) { index ->
                        fun diffDescription(diff: Int, report: Report): String {
                            // Example: 32 hours against quota 30 gives "+2"; 12 hours against
                            // quota 15 gives "-3" through toString(); 30 against 30 gives "". A
                            // report with id 0 or below shows no text, whatever its hours.
                            return when {
                                diff == 0 || report.id <= 0 -> ""
                                diff > 0 -> "+$diff"
                                else -> diff.toString()
                            }
                        }

                        val report = reports[index]
                        // Null hours count as 0, so with quota 30 a report without hours gets a
                        // difference of -30.
                        val diff = (report.hours ?: 0) - uiState.hourQuota
                        ListItem(
                            headlineContent = {
                                Row(
                                    modifier = Modifier.fillMaxWidth(),
                                    horizontalArrangement = Arrangement.SpaceBetween
                                ) {
                                    // The name is looked up in uiState.users by user id rather
                                    // than read from report.user; a user missing from that map
                                    // shows an empty name.
                                    Text(
                                        text = uiState.users[report.user.id]?.displayName ?: "",
                                        style = MaterialTheme.typography.titleSmall
                                    )
                                    // The color test is diff >= 0, so zero would be green, but
                                    // zero also yields empty text. Only non-zero differences
                                    // therefore ever show a color.
                                    Text(
                                        text = diffDescription(diff, report),
                                        color = if (diff >= 0) Color.Green else Color.Red
                                    )
                                }
                            },
                            supportingContent = {
                                Text(
                                    text = LocalContext.current.auxiliaryPioneerHoursDescription(report),
                                    style = MaterialTheme.typography.labelSmall
                                )
                            },
                            trailingContent = {
                                Row(
                                    verticalAlignment = Alignment.CenterVertically,
                                    horizontalArrangement = Arrangement.spacedBy(10.dp)
                                ) {
                                    // The delete control is shown only when canDeleteFutureAP is
                                    // true; a null summary makes the comparison false.
                                    if (uiState.summary?.canDeleteFutureAP == true) {
                                        // Tapping does not delete anything yet. It marks the
                                        // report and opens the dialog, and deleteFutureAP runs
                                        // only inside the confirm lambda, receiving the report's
                                        // user id rather than the report id.
                                        IconButton(
                                            onClick = {
                                                selectedReport = report
                                                confirmAction = ConfirmAction(confirm = {
                                                    confirmAction = null
                                                    deleteFutureAP(report.user.id)
                                                })
                                            },
                                            enabled = report != selectedReport && !deleteDisabled(report)
                                        ) {
                                            // A row whose report equals selectedReport shows a spinner
                                            // instead of the delete icon. The same match disables
                                            // its button, so one report cannot be sent for
                                            // deletion twice while it is pending.
                                            if (report == selectedReport) {
                                                // Shown in place of the icon while this row's report
                                                // is the one marked for deletion; the button around
                                                // it is disabled at the same time.
                                                CircularProgressIndicator(
                                                    modifier = Modifier.size(16.dp),
                                                    color = MaterialTheme.colorScheme.primary
                                                )
                                            } else {
                                                // The usual state: a red delete icon whenever this
                                                // row is not the one marked for deletion.
                                                Icon(
                                                    imageVector = Icons.Default.Delete,
                                                    contentDescription = "",
                                                    tint = Color.Red
                                                )
                                            }
                                        }
                                    }
                                }
                            }
                        )
                        // A divider follows every row, the last one included.
                        HGDivider()
                    }
                }

                // Composed after the list inside the same Box, so it draws above the rows,
                // centered at the top; it reads the same loading flag as refreshState.
                PullRefreshIndicator(
                    refreshing = uiState.loading,
                    state = refreshState,
                    modifier = Modifier.align(Alignment.TopCenter)
                )
            }
        }
    }
}
