/*
 * Shows one territory. TerritoryDetailScreen gets a TerritoryDetailViewModel for territoryId,
 * refreshes it once an authenticated user id is known, and connects every model action to the
 * stateless TerritoryDetailView. The view builds a single lazy list under pull-to-refresh: an
 * optional map or link block, then tags, notes and check-out controls, then shares and share
 * statuses, then the filtered addresses and the check-out records. Sharing runs through a bottom
 * sheet whose visibility comes from uiState.showShareSheet; its form sends the person's id, end
 * date and notes to onShare.
 */
package com.weldato.hourglasstime.ui.territories

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.google.maps.android.compose.MapType
import com.ramcosta.composedestinations.annotation.Destination
import com.ramcosta.composedestinations.annotation.RootGraph
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import com.ramcosta.composedestinations.spec.Direction
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.destinations.TerritoryAddressScreenDestination
import com.weldato.hourglasstime.destinations.TerritoryAddressVisitsScreenDestination
import com.weldato.hourglasstime.models.DelegateUser
import com.weldato.hourglasstime.models.HGTag
import com.weldato.hourglasstime.models.LabeledPolygon
import com.weldato.hourglasstime.models.TerritoryAddress
import com.weldato.hourglasstime.models.TerritoryAddressStatus
import com.weldato.hourglasstime.models.TerritoryRecord
import com.weldato.hourglasstime.models.TerritoryShare
import com.weldato.hourglasstime.models.TerritoryShareStatusType
import com.weldato.hourglasstime.ui.common.HGHorizontalTagsView
import com.weldato.hourglasstime.ui.common.LabelWithDatePicker
import com.weldato.hourglasstime.ui.common.NavigationIconBack
import com.weldato.hourglasstime.ui.common.Screen
import com.weldato.hourglasstime.ui.common.hgTopAppBarColors
import com.weldato.hourglasstime.ui.territories.address.TerritoryAddressListItem
import com.weldato.hourglasstime.ui.territories.address.TerritoryAddressSortFilterMenu
import com.weldato.hourglasstime.ui.utils.LinkifyText
import com.weldato.hourglasstime.ui.utils.formattedLocalDate
import com.weldato.hourglasstime.ui.utils.geoJSONFeatures
import java.time.LocalDate
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf

@Destination<RootGraph>
@Composable
fun TerritoryDetailScreen(navigator: DestinationsNavigator, territoryId: Int) {
    // parametersOf hands territoryId to the Koin definition of the view model.
    val model: TerritoryDetailViewModel = koinViewModel { parametersOf(territoryId) }
    val uiState by model.uiState.collectAsStateWithLifecycle()

    // Runs each time the screen comes back into composition, e.g. after an address was edited.
    if (uiState.authUserId > 0)
        // authUserId > 0 holds back the load until a user id is known. Once it is positive the
        // effect enters composition and runs; it does not run again on later recompositions,
        // because its key is Unit.
        LaunchedEffect(Unit) { model.onRefresh() }

    // onNavigate forwards any Direction, so the view picks destinations and this screen only owns
    // the navigator.
    TerritoryDetailView(
        uiState = uiState,
        errorMessage = model.errorMessage,
        onNavigate = { navigator.navigate(it) },
        onNavigateBack = { navigator.popBackStack() },
        onRefresh = model::onRefresh,
        onMapTypeChange = model::onMapTypeChange,
        onChangeAddressFilter = model::onChangeAddressFilter,
        onChangeAddressSort = model::onChangeAddressSort,
        onChangeAddressStatus = model::onChangeAddressStatus,
        onCheckOut = model::onCheckOut,
        onReturn = model::onReturn,
        onReturnRecord = model::onReturnRecord,
        onShareSheet = model::onShareSheet,
        onShare = model::onShare,
        onDeleteShare = model::onDeleteShare,
        onReturnShare = model::onReturnShare,
    )
}

@OptIn(ExperimentalMaterialApi::class, ExperimentalMaterial3Api::class)
@Composable
fun TerritoryDetailView(
    uiState: TerritoryDetailViewModel.UIState,
    errorMessage: String?,
    onNavigate: (Direction) -> Unit,
    onNavigateBack: () -> Unit,
    onRefresh: (Boolean) -> Unit,
    onMapTypeChange: (MapType) -> Unit,
    onChangeAddressFilter: (Set<HGTag>?, Set<TerritoryAddressStatus>?) -> Unit,
    onChangeAddressSort: (TerritoryDetailViewModel.TerritoryAddressSort) -> Unit,
    onChangeAddressStatus: (TerritoryAddress, TerritoryAddressStatus?) -> Unit,
    onCheckOut: () -> Unit,
    onReturn: () -> Unit,
    onReturnRecord: (TerritoryRecord) -> Unit,
    onShareSheet: (Boolean) -> Unit,
    onShare: (Int, LocalDate, String?) -> Unit,
    onDeleteShare: (TerritoryShare) -> Unit,
    onReturnShare: (TerritoryShareStatusType) -> Unit,
) {
    // territory is null until loaded. Until then only the address header, the shown addresses and
    // any records appear.
    val territory = uiState.territory
    // A null territory counts as not a business territory. The flag goes to every address
    // destination.
    val business = territory?.business == true
    // The list stops scrolling while the map is being moved.
    var cameraMoving by remember { mutableStateOf(false) }

    Screen(
        topBar = {
            TopAppBar(
                title = { Text(territory?.description ?: stringResource(R.string.schedules_territory_territory)) },
                navigationIcon = { NavigationIconBack { onNavigateBack() } },
                actions = {
                    TerritoryAddressSortFilterMenu(uiState, onChangeAddressFilter, onChangeAddressSort)
                    if (uiState.canUpdate && territory != null) {
                        // Passing null as the address id is what sets this action apart from
                        // opening an existing address in the list.
                        IconButton(onClick = { onNavigate(TerritoryAddressScreenDestination(business, territory.id, null)) }) {
                            Icon(Icons.Default.Add, contentDescription = stringResource(R.string.general_new))
                        }
                    }
                },
                colors = hgTopAppBarColors()
            )
        },
        bottomSheet = {
            TerritoryShareForm(users = uiState.shareUsers, onShare = onShare)
        },
        showBottomSheet = uiState.showShareSheet,
        onDismissBottomSheet = { onShareSheet(false) },
        errorMessage = errorMessage,
    ) { paddingValues ->
        val pullRefreshState = rememberPullRefreshState(uiState.loading, { onRefresh(true) })
        // Pulling calls onRefresh(true). The load on entry calls model.onRefresh() with its
        // default argument instead.
        Box(Modifier.pullRefresh(pullRefreshState)) {
            // Scrolling is switched off while the map reports camera movement, so dragging the map
            // does not also scroll the list. contentPadding puts Screen's insets inside the
            // scrollable area.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = paddingValues,
                userScrollEnabled = !cameraMoving
            ) {
                if (territory != null) {
                    val boundaries = territory.allBoundaries
                    // The map is drawn when there are boundaries or at least one address with a
                    // location. With neither, a territory url alone still adds the block, with
                    // showMap = false.
                    val showMap = boundaries != null || uiState.addresses.any { it.location != null }
                    if (showMap || territory.url != null) {
                        item(key = "map") {
                            // Child territories are drawn as labelled sections.
                            val sections = territory.children.orEmpty().flatMap { child ->
                                child.allBoundaries.orEmpty().map { LabeledPolygon(it, child.number) }
                            }
                            // Every polygon of a child becomes its own LabeledPolygon carrying the
                            // child's number, so a child with two polygons gives two labelled
                            // sections. The fixed 300 dp height gives the map a bounded size
                            // inside the lazy list. The map gets all addresses, not the filtered
                            // list, and a tapped address opens with its id.
                            TerritoryAddressMapView(
                                modifier = Modifier.fillMaxWidth().height(300.dp),
                                showMap = showMap,
                                url = territory.url,
                                mapType = uiState.mapType,
                                allBoundaries = boundaries,
                                sections = sections,
                                addresses = uiState.addresses,
                                annotations = geoJSONFeatures(territory.annotations),
                                onMapTypeChanges = onMapTypeChange,
                                invertedShading = uiState.invertedShading,
                                setCameraPositionMoving = { cameraMoving = it },
                                navigateToAddress = { id ->
                                    onNavigate(TerritoryAddressScreenDestination(business, territory.id, id))
                                }
                            )
                        }
                    }
                    // String keys keep items apart by kind. For example, share_3 and record_3
                    // never clash even when their ids are equal.
                    item(key = "info") {
                        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                            territory.tags?.let { HGHorizontalTagsView(tags = it) }
                            territory.notes?.let { LinkifyText(it) }
                            // Placed inside the info item, so the check-out controls stay directly
                            // under the notes.
                            TerritoryCheckOutRow(uiState, onCheckOut, onReturn, onShareSheet, onReturnShare)
                        }
                    }
                    if (uiState.shares.isNotEmpty()) {
                        item(key = "sharesTitle") { SectionTitle(stringResource(R.string.general_shared)) }
                        // The shared-with name is looked up first among congregation users, then
                        // among shareUsers. If neither has the id, the headline is empty. Deleting
                        // needs either the user's own check-out record or update rights.
                        items(uiState.shares, key = { "share_${it.id}" }) { share ->
                            TerritoryShareItem(
                                share = share,
                                user = uiState.congregationUsers.firstOrNull { it.id == share.sharedWithUserId }?.displayName
                                    ?: uiState.shareUsers.firstOrNull { it.id == share.sharedWithUserId }?.displayName,
                                canDelete = uiState.myRecord != null || uiState.canUpdate,
                                onDelete = { onDeleteShare(share) }
                            )
                        }
                    }
                    if (uiState.shareStatuses.isNotEmpty()) {
                        // Every status other than Worked is labelled as returned unworked. Notes
                        // add supporting text only when present, and an unformattable date shows
                        // as empty text.
                        items(uiState.shareStatuses, key = { "shareStatus_${it.id}" }) { status ->
                            ListItem(
                                headlineContent = {
                                    Text(
                                        stringResource(
                                            if (status.status == TerritoryShareStatusType.Worked) R.string.schedules_territory_worked
                                            else R.string.schedules_territory_return_territory_as_unworked
                                        )
                                    )
                                },
                                supportingContent = status.notes?.let { { Text(it) } },
                                trailingContent = { Text(status.date.formattedLocalDate() ?: "") }
                            )
                        }
                    }
                }

                // The count is of shownAddresses, the list that filter and sort produce, not of
                // uiState.addresses, which the map uses.
                item(key = "addressesTitle") {
                    SectionTitle("${stringResource(R.string.schedules_territory_addresses)} (${uiState.shownAddresses.size})")
                }
                // Addresses open through uiState.territoryId rather than territory.id, so this
                // works before the territory loads. The status and visit callbacks are null unless
                // canUpdateStatus is true.
                items(uiState.shownAddresses, key = { "address_${it.id}" }) { address ->
                    TerritoryAddressListItem(
                        address = address,
                        onSelectAddress = { id ->
                            onNavigate(TerritoryAddressScreenDestination(business, uiState.territoryId, id))
                        },
                        onChangeStatus = if (uiState.canUpdateStatus) { status -> onChangeAddressStatus(address, status) } else null,
                        onAddVisit = if (uiState.canUpdateStatus) {
                            { onNavigate(TerritoryAddressVisitsScreenDestination(uiState.territoryId, address.id, business)) }
                        } else null
                    )
                    // The divider is emitted inside each address item, after the row.
                    HorizontalDivider()
                }

                // This block is outside the territory null check, so records can show before the
                // territory itself loads. canReturn comes from canUpdate.
                if (uiState.records.isNotEmpty()) {
                    item(key = "recordsTitle") { SectionTitle(stringResource(R.string.schedules_territory_records)) }
                    items(uiState.records, key = { "record_${it.id}" }) { record ->
                        TerritoryRecordItem(
                            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                            record = record,
                            congUsers = uiState.congregationUsers,
                            canReturn = uiState.canUpdate,
                            onReturn = { onReturnRecord(record) }
                        )
                        HorizontalDivider()
                    }
                }
            }
            // The top padding moves the indicator below the top bar, matching the insets the list
            // receives through paddingValues.
            PullRefreshIndicator(
                uiState.loading,
                pullRefreshState,
                Modifier.align(Alignment.TopCenter).padding(top = paddingValues.calculateTopPadding())
            )
        }
    }
}

/**
 * A common heading style for the shares, addresses and records sections.
 */
@Composable
private fun SectionTitle(text: String) {
    Text(
        text = text,
        style = MaterialTheme.typography.titleMedium,
        modifier = Modifier.padding(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 8.dp)
    )
}

/**
 * The user's own check-out with its return-by date and the Return and Share buttons; Check out
 * when the territory is free; the return buttons when it is shared with the user.
 */
@Composable
private fun TerritoryCheckOutRow(
    uiState: TerritoryDetailViewModel.UIState,
    onCheckOut: () -> Unit,
    onReturn: () -> Unit,
    onShareSheet: (Boolean) -> Unit,
    onReturnShare: (TerritoryShareStatusType) -> Unit,
) {
    // The branches are checked in order: the user's own check-out wins over a share with the user,
    // which wins over a free territory. With none of these, the row is empty.
    val myRecord = uiState.myRecord
    if (myRecord != null) {
        // Without a start date, the checked-out text and the return-by line are skipped, but the
        // buttons still appear.
        myRecord.start?.let { start ->
            Text(stringResource(R.string.schedules_territory_checked_out, start.formattedLocalDate() ?: ""))
            TerritoryReturnBy(startDate = start)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Every button in this row is disabled while uiState.loading is true.
            Button(onClick = onReturn, enabled = !uiState.loading) {
                Text(stringResource(R.string.schedules_territory_return))
            }
            OutlinedButton(onClick = { onShareSheet(true) }, enabled = !uiState.loading) {
                Text(stringResource(R.string.general_share))
            }
        }
    } else if (uiState.sharedWithMe != null) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Return reports the share as Worked, and the outlined button reports it as NotWorked.
            Button(onClick = { onReturnShare(TerritoryShareStatusType.Worked) }, enabled = !uiState.loading) {
                Text(stringResource(R.string.schedules_territory_return))
            }
            OutlinedButton(onClick = { onReturnShare(TerritoryShareStatusType.NotWorked) }, enabled = !uiState.loading) {
                Text(stringResource(R.string.schedules_territory_return_territory_as_unworked))
            }
        }
    } else if (uiState.canCheckOut) {
        Button(onClick = onCheckOut, enabled = !uiState.loading) {
            Text(stringResource(R.string.schedules_territory_checkout))
        }
    }
}

@Composable
private fun TerritoryShareItem(share: TerritoryShare, user: String?, canDelete: Boolean, onDelete: () -> Unit) {
    ListItem(
        headlineContent = { Text(user ?: "") },
        supportingContent = {
            Column {
                // Falls back to the raw share.end when endDate cannot be formatted.
                Text("${stringResource(R.string.general_share_until)} ${share.endDate.formattedLocalDate() ?: share.end}")
                share.notes?.let { Text(it) }
            }
        },
        trailingContent = {
            if (canDelete) {
                IconButton(onClick = onDelete) {
                    Icon(Icons.Default.Delete, contentDescription = stringResource(R.string.general_delete))
                }
            }
        }
    )
}

/**
 * Shares the territory with one person until a date, two weeks from today unless changed.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun TerritoryShareForm(users: List<DelegateUser>, onShare: (Int, LocalDate, String?) -> Unit) {
    // The form values live only in this composition. Once the sheet content leaves composition and
    // comes back, it starts again with no person, an end two weeks from today, and empty notes.
    var user by remember { mutableStateOf<DelegateUser?>(null) }
    var end by remember { mutableStateOf<LocalDate?>(LocalDate.now().plusWeeks(2)) }
    var notes by remember { mutableStateOf("") }
    var expanded by remember { mutableStateOf(false) }

    Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(stringResource(R.string.general_share), style = MaterialTheme.typography.titleLarge)
        ExposedDropdownMenuBox(expanded = expanded, onExpandedChange = { expanded = it }) {
            // readOnly together with the PrimaryNotEditable anchor makes a tap open the menu
            // instead of accepting typed text. onValueChange ignores input.
            OutlinedTextField(
                value = user?.displayName ?: "",
                onValueChange = {},
                readOnly = true,
                label = { Text(stringResource(R.string.general_person)) },
                trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded) },
                modifier = Modifier.menuAnchor(MenuAnchorType.PrimaryNotEditable).fillMaxWidth()
            )
            ExposedDropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
                // The options are the users passed in. Choosing one stores it and closes the menu.
                users.forEach { option ->
                    DropdownMenuItem(
                        text = { Text(option.displayName) },
                        onClick = {
                            user = option
                            expanded = false
                        }
                    )
                }
            }
        }
        LabelWithDatePicker(
            label = stringResource(R.string.general_share_until),
            value = end,
            contentDescription = stringResource(R.string.general_share_until),
            onSelect = { end = it }
        )
        OutlinedTextField(
            value = notes,
            onValueChange = { notes = it },
            label = { Text(stringResource(R.string.userinfo_emergency_notes)) },
            modifier = Modifier.fillMaxWidth()
        )
        // Copying to vals lets the null checks smart-cast inside onClick, since delegated vars
        // cannot be smart-cast. The same checks drive enabled. Blank notes are sent as null.
        val selectedUser = user
        val selectedEnd = end
        Button(
            onClick = { if (selectedUser != null && selectedEnd != null) onShare(selectedUser.id, selectedEnd, notes.ifBlank { null }) },
            enabled = selectedUser != null && selectedEnd != null,
            modifier = Modifier.align(Alignment.End)
        ) {
            Text(stringResource(R.string.general_share))
        }
    }
}
