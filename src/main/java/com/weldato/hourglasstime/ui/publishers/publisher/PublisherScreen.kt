/*
 * Shows one publisher's record as a navigation destination. PublisherViewModel, created with the
 * user id and the optional tab filter, supplies the user, the visible and selected tabs, invite
 * permission, loading, and any QR invite link. The top bar adds an edit/save toggle for the
 * details tab and an invite menu. The body shows a tab row only when more than one tab is visible
 * and composes the selected tab, each with its own Koin view model for the user id. The details
 * read-only flag and the bottom sheet's content and visibility live here, so the top bar, the tabs
 * and Screen can share them.
 */
package com.weldato.hourglasstime.ui.publishers.publisher

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.SheetState
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.weldato.hourglasstime.QREncoder
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.destinations.EmergencyContactsScreenDestination
import com.weldato.hourglasstime.destinations.ReportSubmitDestination
import com.weldato.hourglasstime.ui.assignments.AssignmentsView
import com.weldato.hourglasstime.ui.assignments.AssignmentsViewModel
import com.weldato.hourglasstime.ui.common.HGSaveButton
import com.weldato.hourglasstime.ui.common.NavigationIconBack
import com.weldato.hourglasstime.ui.common.Screen
import com.weldato.hourglasstime.ui.common.WaitingOverlay
import com.weldato.hourglasstime.ui.common.hgTopAppBarColors
import com.weldato.hourglasstime.ui.publishers.publisher.PublisherViewModel.UIState.InviteKind
import com.weldato.hourglasstime.ui.theme.HGIcons
import com.ramcosta.composedestinations.annotation.Destination
import com.ramcosta.composedestinations.annotation.RootGraph
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf

/**
 * A publisher's record: one tab each for reports, assignments, details and absences, as far as
 * PublisherViewModel makes them visible. With showOnlyPublisherTabType only that tab is shown.
 */
@Destination<RootGraph>
@Composable
fun PublisherScreen(
    navigator: DestinationsNavigator,
    userId: Int,
    showOnlyPublisherTabType: PublisherTabType? = null,
) {
    // parametersOf passes userId and the tab filter by position, so their order has to match what
    // the view model's definition expects.
    val model = koinViewModel<PublisherViewModel> { parametersOf(userId, showOnlyPublisherTabType) }
    val uiState by model.uiState.collectAsStateWithLifecycle()

    // The details tab starts read-only; the edit action turns editing on, saving turns it off.
    var detailsReadOnly by remember { mutableStateOf(true) }
    // Content of the bottom sheet an assignment row asks for.
    var sheetContent: @Composable ColumnScope.(SheetState) -> Unit by remember {
        // Starts as an empty composable, so Screen has valid sheet content before any assignment
        // row supplies some.
        mutableStateOf<@Composable ColumnScope.(SheetState) -> Unit>({})
    }
    // Visibility is kept apart from content. The assignments tab sets both, and dismissing resets
    // both, so old content is not shown when the sheet opens again.
    var showBottomSheet by remember { mutableStateOf(false) }

    Screen(
        topBar = {
            TopAppBar(
                title = { Text(uiState.user?.displayName ?: "") },
                navigationIcon = { NavigationIconBack { navigator.popBackStack() } },
                actions = {
                    if (uiState.selectedPublisherTabType == PublisherTabType.PublisherDetails) {
                        // Same view model instance as the details tab below (scoped to this screen).
                        val detailsModel = koinViewModel<UserDetailsViewModel> { parametersOf(userId) }
                        // Read here only to decide whether the edit or save action appears. That
                        // needs update permission and a loaded user.
                        val detailsState by detailsModel.uiState.collectAsStateWithLifecycle()
                        if (detailsState.canUpdateUser && detailsState.user != null) {
                            // Edit makes the details tab editable. Save calls onSaveUserDetails
                            // and switches back to read-only right after the call, without waiting
                            // for the result. The save button is disabled while the details model
                            // reports loading.
                            if (detailsReadOnly) {
                                IconButton(onClick = { detailsReadOnly = false }) {
                                    Icon(HGIcons.edit, stringResource(R.string.general_edit))
                                }
                            } else {
                                HGSaveButton(enabled = !detailsState.isLoading) {
                                    detailsModel.onSaveUserDetails()
                                    detailsReadOnly = true
                                }
                            }
                        }
                    }
                    if (uiState.hasSendInvitationPermission && uiState.user != null) {
                        // Disabled while the publisher model is loading. The chosen InviteKind is
                        // passed on to onInviteSelected.
                        InviteMenu(enabled = !uiState.isLoading, onInviteSelected = model::onInviteSelected)
                    }
                },
                colors = hgTopAppBarColors(),
            )
        },
        bottomSheet = sheetContent,
        showBottomSheet = showBottomSheet,
        onDismissBottomSheet = {
            sheetContent = {}
            showBottomSheet = false
        },
        errorMessage = model.errorMessage,
    ) { innerPadding ->
        Column(modifier = Modifier.padding(innerPadding)) {
            // A single visible tab needs no tab row.
            if (uiState.visibleTabs.size > 1) {
                // indexOf returns -1 while the selected tab is not visible. coerceAtLeast(0) keeps
                // TabRow from getting a negative index and highlights the first tab instead.
                TabRow(selectedTabIndex = uiState.visibleTabs.indexOf(uiState.selectedPublisherTabType).coerceAtLeast(0)) {
                    // Tabs appear in the order of visibleTabs, and tapping one only reports it to
                    // the model, which decides the selection.
                    uiState.visibleTabs.forEach { tab ->
                        Tab(
                            selected = tab == uiState.selectedPublisherTabType,
                            onClick = { model.onTabSelectedChange(tab) },
                            text = { Text(stringResource(tab.titleRes())) }
                        )
                    }
                }
            }
            // Nothing is shown until the session has decided which tabs are visible.
            if (uiState.selectedPublisherTabType in uiState.visibleTabs) when (uiState.selectedPublisherTabType) {
                // A report opens the submit screen for this user, with its month and year passed
                // as strings.
                PublisherTabType.Reports -> PublisherReportsTab(userId) { report ->
                    navigator.navigate(
                        ReportSubmitDestination(
                            userId = userId,
                            month = report.month.toString(),
                            year = report.year.toString()
                        )
                    )
                }

                // The tab writes into this screen's sheet state, so the sheet is hosted by Screen
                // rather than inside the tab.
                PublisherTabType.Assignments -> PublisherAssignmentsTab(
                    userId = userId,
                    setBottomSheet = { sheetContent = it },
                    setShowBottomSheet = { showBottomSheet = it },
                )

                // readOnly is the same detailsReadOnly flag the top-bar edit/save toggle changes.
                PublisherTabType.PublisherDetails -> PublisherDetailsTab(
                    userId = userId,
                    readOnly = detailsReadOnly,
                    onEmergencyContactRequest = { navigator.navigate(EmergencyContactsScreenDestination(userId)) },
                )

                // Absences need the loaded user. While uiState.user is null, this area stays
                // empty.
                PublisherTabType.Absences -> uiState.user?.let { UserAbsencesView(it) }
            }
        }
    }

    // Composed after Screen, so the overlay covers the whole screen while the publisher model
    // loads.
    if (uiState.isLoading) {
        WaitingOverlay()
    }

    // The QR code of the invite link, until dismissed.
    uiState.qrInviteUrl?.let { url ->
        val bitmap = remember(url) { QREncoder.encodeToQrCode(url, 512, 512) }
        // The code is encoded once per URL at 512 × 512 pixels and shown at 256 dp. If encoding
        // returns null, the dialog body is empty. Dismissing and Done both call onDismissInvite,
        // and the dialog stays as long as qrInviteUrl is non-null.
        AlertDialog(
            onDismissRequest = model::onDismissInvite,
            confirmButton = {
                TextButton(onClick = model::onDismissInvite) { Text(stringResource(R.string.general_done)) }
            },
            title = { Text(stringResource(R.string.popup_invite_title)) },
            text = {
                bitmap?.let { Image(bitmap = it.asImageBitmap(), contentDescription = url, modifier = Modifier.size(256.dp)) }
            },
        )
    }
}

/**
 * An exhaustive when over the enum, so adding a PublisherTabType fails to compile until it is
 * given a title.
 */
private fun PublisherTabType.titleRes(): Int = when (this) {
    PublisherTabType.Reports -> R.string.general_reports
    PublisherTabType.Assignments -> R.string.schedules_assignment_list_title
    PublisherTabType.PublisherDetails -> R.string.general_general
    PublisherTabType.Absences -> R.string.schedules_absence_title
}

/**
 * Holds its own expanded flag. The DropdownMenu sits inside the IconButton's content, so it opens
 * from the button.
 */
@Composable
private fun InviteMenu(enabled: Boolean, onInviteSelected: (InviteKind) -> Unit) {
    var expanded by remember { mutableStateOf(false) }
    IconButton(onClick = { expanded = true }, enabled = enabled) {
        Icon(painterResource(R.drawable.ic_baseline_share_24), stringResource(R.string.userinfo_button_actions))
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            // One item per InviteKind, in declaration order. The when is exhaustive, so a new kind
            // needs a label. Selecting an item closes the menu first and then reports the kind.
            InviteKind.entries.forEach { kind ->
                DropdownMenuItem(
                    text = {
                        Text(
                            when (kind) {
                                InviteKind.SMS -> "SMS"
                                InviteKind.Email -> stringResource(R.string.popup_invite_button_email)
                                InviteKind.QR -> stringResource(R.string.popup_invite_button_qr)
                                InviteKind.Other -> stringResource(R.string.general_share)
                            }
                        )
                    },
                    onClick = {
                        expanded = false
                        onInviteSelected(kind)
                    }
                )
            }
        }
    }
}

@Composable
private fun PublisherReportsTab(userId: Int, onSelectReport: (com.weldato.hourglasstime.models.Report) -> Unit) {
    // Scoped by userId through parametersOf, like the other tabs' view models.
    val model = koinViewModel<ReportsViewModel> { parametersOf(userId) }
    val uiState by model.uiState.collectAsStateWithLifecycle()
    // Loads each time the tab is shown, e.g. after returning from a submitted report.
    LaunchedEffect(Unit) { model.refreshUserReports() }
    ReportsView(uiState = uiState, onSelectReport = onSelectReport)
}

@Composable
private fun PublisherAssignmentsTab(
    userId: Int,
    setBottomSheet: ((@Composable ColumnScope.(sheetState: SheetState) -> Unit) -> Unit),
    setShowBottomSheet: (Boolean) -> Unit,
) {
    // The Boolean comes before userId because of AssignmentsViewModel's parameter order.
    val model: AssignmentsViewModel = koinViewModel { parametersOf(false, userId) }
    val uiState by model.uiState.collectAsStateWithLifecycle()
    AssignmentsView(
        uiState = uiState,
        onAssignmentStatusChange = { assignment, notification -> model.onAssignmentStatusChange(assignment, notification) },
        assignmentOccursAt = { model.assignmentOccursAt(it) },
        setBottomSheet = setBottomSheet,
        setShowBottomSheet = setShowBottomSheet,
    )
}

@Composable
private fun PublisherDetailsTab(userId: Int, readOnly: Boolean, onEmergencyContactRequest: () -> Unit) {
    val model = koinViewModel<UserDetailsViewModel> { parametersOf(userId) }
    val uiState by model.uiState.collectAsStateWithLifecycle()
    // onRefreshUser turns the view's loadCached flag into force = !loadCached, so loadCached =
    // true refreshes with force = false. onSaveUserStatus always passes null to the model.
    UserDetailsView(
        uiState = uiState,
        readOnly = readOnly,
        onRefreshUser = { loadCached -> model.refreshUserAndAddress(force = !loadCached) },
        onUserChange = model::onUserDetailsChange,
        onAddressChange = model::onUserAddressChange,
        onEmergencyContactRequest = onEmergencyContactRequest,
        onSaveUserDismiss = model::onSaveDismiss,
        onSaveUserStatus = { model.onSaveUserStatus(null) },
    )
}
