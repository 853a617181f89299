/*
 * Shows one territory address's tags and its visit history, newest first, and lets permitted users
 * add, edit or delete visits and edit tags. A view model obtained from Koin gets the territory id,
 * address id and business flag, and its state flow drives everything drawn here. Each user action
 * calls back into that view model, except opening the standalone tag sheet, which is a local flag.
 * One bottom sheet is shared by three contents: the standalone tag editor, the tag editor opened
 * from the visit dialog, and the visit dialog. A fixed priority order picks which one shows.
 */
package com.weldato.hourglasstime.ui.territories.address

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.PlaylistAdd
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.models.TerritoryAddressVisit
import com.weldato.hourglasstime.ui.common.HGHorizontalTagsView
import com.weldato.hourglasstime.ui.common.NavigationIconBack
import com.weldato.hourglasstime.ui.common.Screen
import com.weldato.hourglasstime.ui.common.SwipeAction
import com.weldato.hourglasstime.ui.common.SwipeActionIcon
import com.weldato.hourglasstime.ui.common.SwipeToRevealActions
import com.weldato.hourglasstime.ui.common.hgTopAppBarColors
import com.ramcosta.composedestinations.navigation.DestinationsNavigator

import kotlinx.datetime.toKotlinLocalDate

import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf

/**
 * The territoryAddressId argument only reaches the view model; building visits and gating tag
 * edits use uiState.territoryAddressId instead.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TerritoryAddressVisitsScreen(
    navigator: DestinationsNavigator,
    territoryId: Int,
    territoryAddressId: Int,
    isTerritoryBusiness: Boolean,
) {
    // Koin creates the view model with the params object passed through parametersOf, so its
    // definition must take a TerritoryAddressViewModelParams.
    val viewModel: TerritoryAddressViewModel = koinViewModel {
        parametersOf(
            TerritoryAddressViewModelParams(
                isTerritoryBusiness = isTerritoryBusiness,
                territoryId = territoryId,
                territoryAddressId = territoryAddressId,
            )
        )
    }
    // Collection pauses while the lifecycle is below STARTED; every uiState read below uses the
    // latest emitted snapshot.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // Held with remember, not rememberSaveable, so an open standalone tag sheet survives
    // recomposition but is closed again after a configuration change.
    val showTagSheet = remember { mutableStateOf(false) }
    // The sheet is shown if any of the three flags is set; for example, local flag false with
    // showVisitDialog true still shows the sheet, holding the visit dialog.
    val sheetVisible = showTagSheet.value || uiState.showVisitDialog || uiState.showTagEditFromVisitDialog

    // Dismissing the sheet clears the local tag flag and closes the visit dialog only when
    // showVisitDialog is set; a tag editor opened from the visit dialog is therefore closed
    // through the same call only if the dialog flag is still true.
    Screen(
        topBar = {
            TopAppBar(
                title = { Text("Address Visits") },
                colors = hgTopAppBarColors(),
                navigationIcon = {
                    NavigationIconBack(onClick = { navigator.popBackStack() })
                },
            )
        },
        floatingActionButton = {
            if (uiState.canEdit || uiState.canUpdateStatus) {
                // The tap only asks the view model; whether the sheet then opens depends on the
                // state it emits.
                FloatingActionButton(onClick = { viewModel.onShowAddVisitDialog() }) {
                    Icon(Icons.Default.Add, contentDescription = Icons.AutoMirrored.Filled.PlaylistAdd.name)
                }
            }
        },
        bottomSheet = {
            when {
                // The branches are checked in order, so this branch wins over the visit dialog
                // when both showTagSheet and showVisitDialog are true, but yields to a tag edit
                // started from the visit dialog.
                showTagSheet.value && !uiState.showTagEditFromVisitDialog -> TerritoryAddressTagsEditor(
                    initialTags = uiState.address.tags.orEmpty(),
                    allTags = uiState.allAddressTags,
                    onSave = { tags -> viewModel.saveTags(tags);showTagSheet.value = false },
                )

                // Checked before showVisitDialog so the tag editor replaces the visit dialog while
                // both flags are set. It starts from the pending tags if any exist, otherwise from
                // the saved address tags. Saving goes to onSaveTagsFromVisitDialog rather than
                // saveTags.
                uiState.showTagEditFromVisitDialog -> TerritoryAddressTagsEditor(
                    initialTags = uiState.pendingTagsForVisit ?: uiState.address.tags.orEmpty(),
                    allTags = uiState.allAddressTags,
                    onSave = { tags -> viewModel.onSaveTagsFromVisitDialog(tags) },
                )

                // On save, a visit is built with id 0 when no visit is being edited, and address
                // id 0 when the state has none. The date picked in the dialog is a java.time date,
                // converted to a kotlinx LocalDate. Tag editing is offered only for an address id
                // above zero, so an unsaved address cannot edit tags from here.
                uiState.showVisitDialog -> TerritoryAddressVisitDialog(
                    editingVisit = uiState.editingVisit,
                    delegateUsers = uiState.delegateUsers,
                    authenticatedUserId = viewModel.authenticatedUserId,
                    onSave = { notes, date, time, status, userId ->
                        viewModel.onSaveVisit(
                            TerritoryAddressVisit(
                                uiState.editingVisit?.id ?: 0,
                                uiState.territoryAddressId ?: 0,
                                notes,
                                date.toKotlinLocalDate(),
                                time,
                                userId,
                                status,
                            )
                        ) {
                            // Passed to onSaveVisit as a completion callback, so the dialog closes
                            // only when the view model invokes it, not right after the tap.
                            viewModel.onDismissVisitDialog()
                        }
                    },
                    onDismiss = { viewModel.onDismissVisitDialog() },
                    isSaving = uiState.savingVisit,
                    error = uiState.visitDialogError,
                    pendingTags = uiState.pendingTagsForVisit ?: uiState.address.tags.orEmpty(),
                    canEditTags = uiState.canEditTags && (uiState.territoryAddressId ?: 0) > 0,
                    onEditTags = { viewModel.onShowTagEditorFromVisitDialog() },
                )
            }
        },
        showBottomSheet = sheetVisible,
        onDismissBottomSheet = {
            showTagSheet.value = false
            if (uiState.showVisitDialog) viewModel.onDismissVisitDialog()
        },
        content = { innerPadding ->
            val visits = uiState.address.visits
            val sortedVisits = remember(visits) { visits?.sortedByDescending { it.visitedAt }.orEmpty() }
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(innerPadding),
                contentPadding = PaddingValues(vertical = 8.dp),
            ) {
                // This first item is always emitted, so the tags header and divider appear even
                // when there are no visits.
                item {
                    // Tags Section
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 4.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(text = stringResource(R.string.tags_title))
                        // A null address id counts as 0 and hides the Edit button, even when
                        // canEditTags is true.
                        if (uiState.canEditTags && (uiState.territoryAddressId ?: 0) > 0) {
                            // Only sets the local flag; the sheet shows this editor through the
                            // first branch of the bottom-sheet choice above.
                            TextButton(onClick = { showTagSheet.value = true }) {
                                Text(text = stringResource(R.string.general_edit))
                            }
                        }
                    }
                    // Null or empty tags skip the tag row; the header and the divider still
                    // render.
                    if (uiState.address.tags?.isNotEmpty() == true) {
                        HGHorizontalTagsView(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(start = 16.dp, end = 16.dp, bottom = 8.dp),
                            tags = uiState.address.tags.orEmpty(),
                        )
                    }
                    HorizontalDivider(
                        modifier = Modifier.padding(vertical = 8.dp),
                    )
                }
                // Visits Section
                if (sortedVisits.isEmpty()) {
                    // With no visits (a null list also gives an empty sorted list), a single
                    // placeholder item replaces the rows.
                    item {
                        Box(
                            modifier = Modifier
                                .fillMaxHeight(0.8f)
                                .fillMaxWidth(),
                            contentAlignment = Alignment.Center
                        ) {
                            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                Icon(
                                    Icons.AutoMirrored.Filled.PlaylistAdd,
                                    contentDescription = "",
                                    tint = MaterialTheme.colorScheme.primary,
                                    modifier = Modifier.width(100.dp).height(100.dp)
                                )
                                Text(
                                    text = "No visits yet",
                                    color = MaterialTheme.colorScheme.primary,
                                    style = MaterialTheme.typography.titleLarge
                                )
                            }
                        }
                    }
                } else {

                    // Rows are keyed by visit id, so per-row state such as a swipe offset follows
                    // its visit when the sort order changes. Ids must be unique, since LazyColumn
                    // rejects duplicate keys. sortedVisits is recomputed only when the visits
                    // value changes.
                    items(sortedVisits, key = { it.id }) { visit ->
                        if (uiState.canEdit || uiState.canUpdateStatus) {
                            // Swipe-to-delete appears with either edit or status-update
                            // permission. The delete action calls onDeleteVisit directly, with no
                            // confirmation step on this screen.
                            SwipeToRevealActions(
                                endActions = listOf(
                                    SwipeAction(
                                        icon = SwipeActionIcon.Vector(Icons.Default.Delete),
                                        background = Color.Red,
                                        iconTintColor = Color.White,
                                        onAction = { viewModel.onDeleteVisit(visit) },
                                        contentDescription = stringResource(R.string.general_delete)
                                    )
                                )
                            ) {
                                // Tapping opens the shared dialog in edit mode for this visit,
                                // which sets the id reused when it is saved.
                                TerritoryAddressVisitItem(
                                    visit = visit,
                                    onTap = { viewModel.onShowEditVisitDialog(visit) }
                                )
                            }
                        } else {
                            // Without permission, rows are read-only and taps do nothing.
                            TerritoryAddressVisitItem(visit = visit, onTap = {})
                        }
                    }
                }
            }
        },
    )
}
