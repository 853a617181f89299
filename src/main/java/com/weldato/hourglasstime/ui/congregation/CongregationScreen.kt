/*
 * Builds the congregation menu, a column of entries that each open another destination when
 * tapped. CongregationScreen gets the view model from Koin, collects its UI state and hands that
 * state, plus one navigation lambda per entry, to SelectReport. SelectReport lays out the column
 * and delegates report entries to ReportOptions and territory entries to TerritoryOptions. It then
 * adds attendance, publishers and FsGroups entries, each gated by a flag in the state, and an
 * unconditional information entry. The child composables keep no state of their own: they read
 * flags and call the callbacks passed down.
 */
package com.weldato.hourglasstime.ui.congregation

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.destinations.AuxiliaryPioneerReportScreenDestination
import com.weldato.hourglasstime.destinations.CongregationInformationScreenDestination
import com.weldato.hourglasstime.destinations.FsGroupsScreenDestination
import com.weldato.hourglasstime.destinations.MeetingAttendanceScreenDestination
import com.weldato.hourglasstime.destinations.MissingReportDestination
import com.weldato.hourglasstime.destinations.MyRegularPioneerReportDestination
import com.weldato.hourglasstime.destinations.PublishersListScreenDestination
import com.weldato.hourglasstime.destinations.RegularPioneerReportListDestination
import com.weldato.hourglasstime.destinations.TerritoriesDestination
import com.weldato.hourglasstime.destinations.TerritoryServantScreenDestination
import com.weldato.hourglasstime.ui.common.HGListItem
import com.weldato.hourglasstime.ui.common.Screen
import com.weldato.hourglasstime.ui.common.hgTopAppBarColors
import com.ramcosta.composedestinations.annotation.Destination
import com.ramcosta.composedestinations.annotation.RootGraph
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import org.koin.compose.viewmodel.koinViewModel

/**
 * Registered on the root navigation graph; navigation stays in this wrapper, so SelectReport
 * depends only on state and plain callbacks.
 */
@Destination<RootGraph>
@Composable
fun CongregationScreen(
    navigator: DestinationsNavigator
) {

    // VIEW_MODEL
    val viewModel: CongregationViewModel = koinViewModel()
    // The lifecycle-aware collection pauses while the screen is below STARTED, and each new state
    // value recomposes the menu so entries appear or vanish as flags change.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()

    // Each lambda maps exactly one entry to one destination; calling navigate pushes that
    // destination onto the back stack.
    SelectReport(
        uiState = uiState,
        onMissingReports = { navigator.navigate(MissingReportDestination) },
        onRegularPioneersReports = { navigator.navigate(RegularPioneerReportListDestination) },
        onAuxiliaryPioneerReports = { navigator.navigate(AuxiliaryPioneerReportScreenDestination) },
        onMyRegularPioneerReport = { navigator.navigate(MyRegularPioneerReportDestination) },
        onMyTerritories = { navigator.navigate(TerritoriesDestination) },
        onTerritoryServant = { navigator.navigate(TerritoryServantScreenDestination) },
        onMeetingAttendance = { navigator.navigate(MeetingAttendanceScreenDestination) },
        onInformation = { navigator.navigate(CongregationInformationScreenDestination) },
        onFsGroups = { navigator.navigate(FsGroupsScreenDestination) },
        onPublishers = { navigator.navigate(PublishersListScreenDestination) },
    )
}

/**
 * Draws the entries in a fixed order: reports, territories, attendance, publishers, FsGroups,
 * information; an entry whose flag is false takes no space in that order.
 */
@Composable
fun SelectReport(
    uiState: CongregationViewModel.UIState,
    onMissingReports: () -> Unit,
    onRegularPioneersReports: () -> Unit,
    onAuxiliaryPioneerReports: () -> Unit,
    onMyRegularPioneerReport: () -> Unit,
    onMyTerritories: () -> Unit,
    onTerritoryServant: () -> Unit,
    onMeetingAttendance: () -> Unit,
    onInformation: () -> Unit,
    onFsGroups: () -> Unit,
    onPublishers: () -> Unit,
) {

    // The top bar's height comes back as innerPadding, and applying it to the Column keeps the
    // first entry from sitting under the bar.
    Screen(
        topBar = { TopAppBar(title = { Text(text = stringResource(id = R.string.nav_congregation)) }, colors = hgTopAppBarColors()) }
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(innerPadding),
            verticalArrangement = Arrangement.spacedBy(18.dp),
            horizontalAlignment = Alignment.Start
        )
        {

            // ReportOptions and TerritoryOptions emit their items straight into this Column, so
            // those items share the same 18 dp spacing as the entries below.
            ReportOptions(
                uiState = uiState,
                onMissingReports = onMissingReports,
                onRegularPioneersReports = onRegularPioneersReports,
                onAuxiliaryPioneerReports = onAuxiliaryPioneerReports,
                onMyRegularPioneerReport = onMyRegularPioneerReport
            )

            TerritoryOptions(
                uiState = uiState,
                onMyTerritories = onMyTerritories,
                onTerritoryServant = onTerritoryServant
            )

            // With no braces, the if governs only this single HGListItem call; when
            // canUpdateMeetingAttendance is false nothing is emitted.
            if (uiState.canUpdateMeetingAttendance)
                HGListItem(
                    painter = painterResource(id = R.drawable.congregation),
                    modifier = Modifier.clickable(onClick = onMeetingAttendance),
                    headline = stringResource(id = R.string.nav_congregation_attendance)
                )

            // Among the entries shown here, only this one adds fillMaxWidth on the item modifier
            // itself.
            if (uiState.showPublishers) {
                HGListItem(
                    painter = painterResource(id = R.drawable.ic_publishers),
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable(onClick = onPublishers),
                    headline = stringResource(id = R.string.list_publishers_title),
                )
            }

            // Shown only when fsGroupsAllowed is true in the current state.
            if (uiState.fsGroupsAllowed) {
                HGListItem(
                    painter = painterResource(id = R.drawable.congregation),
                    modifier = Modifier.clickable(onClick = onFsGroups),
                    headline = stringResource(id = R.string.nav_congregation_fsgroups)
                )
            }

            // Not gated by any flag, so every state shows this entry, and it is always the last
            // item in the column.
            HGListItem(
                painter = painterResource(id = R.drawable.outline_info_i_24),
                modifier = Modifier.clickable(onClick = onInformation),
                headline = stringResource(id = R.string.smpw_information)
            )
        }
    }
}

/**
 * Emits up to three entries; the middle slot chooses between two alternatives, so two flags can
 * never both produce an item there.
 */
@Composable
private fun ReportOptions(
    uiState: CongregationViewModel.UIState,
    onMissingReports: () -> Unit,
    onRegularPioneersReports: () -> Unit,
    onAuxiliaryPioneerReports: () -> Unit,
    onMyRegularPioneerReport: () -> Unit
) {

    // MISSING REPORTS
    if (uiState.missingReportsAllowed) {
        HGListItem(
            painter = painterResource(id = R.drawable.missing_report),
            modifier = Modifier.clickable(onClick = onMissingReports),
            headline = stringResource(id = R.string.report_title_missing)
        )
    }

    // REGULAR PIONEER SUMMARY LIST
    if (uiState.regularPioneerSummariesAllowed) {
        // The full regular pioneer list takes priority: with regularPioneerSummariesAllowed true
        // and myRegularPioneerSummaryAllowed also true, only this entry appears. The personal
        // report entry below shows only when the first flag is false and the second true.
        HGListItem(
            painter = painterResource(id = R.drawable.ic_graph),
            modifier = Modifier.clickable(onClick = onRegularPioneersReports),
            headline = stringResource(id = R.string.recordcard_svcyeartotals_regular_pioneers)
        )
    } else if (uiState.myRegularPioneerSummaryAllowed) {
        HGListItem(
            painter = painterResource(id = R.drawable.ic_graph),
            modifier = Modifier.clickable(onClick = onMyRegularPioneerReport),
            headline = stringResource(id = R.string.nav_publisher_my_reports)
        )
    }

    // AUXILIARY PIONEER SUMMARY LIST
    if (uiState.auxPioneerSummaryAllowed) {
        // Checked independently of the regular pioneer branch, so it can appear together with
        // either of those entries or alone.
        HGListItem(
            painter = painterResource(id = R.drawable.ic_graph),
            modifier = Modifier.clickable(onClick = onAuxiliaryPioneerReports),
            headline = stringResource(id = R.string.recordcard_svcyeartotals_auxiliary_pioneers)
        )
    }
}

/**
 * Emits at most one territory entry with the same headline in both branches; canUpdateTerritories
 * wins over showTerritories and leads to the territory servant destination instead of the user's
 * own territories.
 */
@Composable
private fun TerritoryOptions(
    uiState: CongregationViewModel.UIState,
    onMyTerritories: () -> Unit,
    onTerritoryServant: () -> Unit
) {
    if (uiState.canUpdateTerritories)
        HGListItem(
            painter = painterResource(id = R.drawable.territory),
            modifier = Modifier.clickable(onClick = onTerritoryServant),
            headline = stringResource(
                id = R.string.schedules_territory_territories,
            ),
            trailingContent = {
                Icon(imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null)
            }
        )
    else if (uiState.showTerritories) {
        // authUser may be null; the safe call then passes null as supporting text, and only the
        // headline is guaranteed to show.
        val user = uiState.authUser
        HGListItem(
            painter = painterResource(id = R.drawable.territory),
            supportingText = user?.displayName,
            headline = stringResource(
                id = R.string.schedules_territory_territories,
            ),
            modifier = Modifier.clickable(onClick = onMyTerritories),
            trailingContent = {
                Icon(imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null)
            }
        )
    }
}
