/*
 * Shows and edits one address of a territory. TerritoryAddressScreen builds
 * TerritoryAddressViewModel from the route arguments, where a null address id means a new address,
 * and wires the model into TerritoryAddressView. The view switches on uiState.editingAddress:
 * while it is set, the form is shown, and every field change sends a whole modified copy back
 * through onUpdateAddress until Save. Otherwise the read-only details allow direct status,
 * do-not-call, tag and visit changes. The tags editor and the two confirm dialogs are local
 * remembered flags, while the visit dialog and the error dialog are driven by the state. "Use my
 * location" asks for location permission when needed before calling the model.
 */
package com.weldato.hourglasstime.ui.territories.address

import android.Manifest
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.ramcosta.composedestinations.annotation.Destination
import com.ramcosta.composedestinations.annotation.RootGraph
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.models.AsyncWork
import com.weldato.hourglasstime.models.HGTag
import com.weldato.hourglasstime.models.TerritoryAddress
import com.weldato.hourglasstime.models.TerritoryAddressLocationType
import com.weldato.hourglasstime.models.TerritoryAddressStatus
import com.weldato.hourglasstime.models.TerritoryAddressVisit
import com.weldato.hourglasstime.service.model.LocationState
import com.weldato.hourglasstime.ui.common.HGHorizontalTagsView
import com.weldato.hourglasstime.ui.common.NavigationIconBack
import com.weldato.hourglasstime.ui.common.Screen
import com.weldato.hourglasstime.ui.common.hgTopAppBarColors
import com.weldato.hourglasstime.ui.utils.HGLocale
import com.weldato.hourglasstime.ui.utils.LinkifyText
import com.weldato.hourglasstime.ui.utils.haveLocationPermission
import kotlinx.datetime.toKotlinLocalDate
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf

/**
 * The three parameters are the navigation arguments. A null territoryAddressId opens the screen
 * for a new address in the given territory.
 */
@Destination<RootGraph>
@Composable
fun TerritoryAddressScreen(
    navigator: DestinationsNavigator,
    isTerritoryBusiness: Boolean,
    territoryId: Int,
    territoryAddressId: Int?,
) {
    // The three arguments go in as one params object, which the Koin definition receives through
    // parametersOf.
    val model: TerritoryAddressViewModel = koinViewModel {
        parametersOf(TerritoryAddressViewModelParams(isTerritoryBusiness, territoryId, territoryAddressId))
    }
    val uiState by model.uiState.collectAsStateWithLifecycle()

    // The arguments are positional and must follow TerritoryAddressView's parameter order. Several
    // share the same type, such as onCancelEdit and onSave, so swapping them would still compile.
    // Delete gives the model a callback that pops this screen.
    TerritoryAddressView(
        uiState,
        { navigator.popBackStack() },
        model::onEdit,
        model::onCancelEdit,
        model::onSave,
        { model.onDelete { navigator.popBackStack() } },
        model::onUpdateAddress,
        model::onUseMyLocation,
        model::onChangeStatus,
        model::saveTags,
        model::onSetDoNotCall,
        model::onShowAddVisitDialog,
        model::onShowEditVisitDialog,
        model::onDeleteVisit,
        model::onSaveVisit,
        model::onDismissVisitDialog,
        { model.authenticatedUserId },
        { model.onRefresh() },
        model::onDismissError
    )
}

/**
 * Shows the address, or while editingAddress is set the form that edits it. Its status, tags and
 * visits are changed right away, outside the form.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TerritoryAddressView(
    uiState: TerritoryAddressUiState,
    onNavigateBack: () -> Unit,
    onEdit: () -> Unit,
    onCancelEdit: () -> Unit,
    onSave: () -> Unit,
    onDelete: () -> Unit,
    onUpdateAddress: (TerritoryAddress) -> Unit,
    onUseMyLocation: (Boolean) -> Unit,
    onChangeStatus: (TerritoryAddressStatus?) -> Unit,
    onUpdateTags: (Set<HGTag>) -> Unit,
    onSetDoNotCall: (Boolean) -> Unit,
    onAddVisit: () -> Unit,
    onEditVisit: (TerritoryAddressVisit) -> Unit,
    onDeleteVisit: (TerritoryAddressVisit) -> Unit,
    onSaveVisit: (TerritoryAddressVisit, () -> Unit) -> Unit,
    onDismissVisitDialog: () -> Unit,
    authenticatedUserId: () -> Int,
    onRefresh: () -> Unit,
    onDismissError: () -> Unit,
) {
    // A non-null editing address is what switches the screen into form mode.
    val editing = uiState.editingAddress
    val address = uiState.address
    // These three flags are local to the view and are not part of the model state, so they are
    // only kept through recomposition.
    var showTagsEditor by remember { mutableStateOf(false) }
    var confirmDelete by remember { mutableStateOf(false) }
    var confirmLoseChanges by remember { mutableStateOf(false) }

    // Leaving the form asks first when something was changed; a new address that is left goes back.
    val original = if (uiState.territoryAddressId != null) address else TerritoryAddress(
        0,
        uiState.territoryId,
        locationType = if (uiState.isTerritoryBusiness) TerritoryAddressLocationType.Business
        else TerritoryAddressLocationType.Residence
    )
    // The edited copy is compared with the stored address, or with a blank new one. Example: a new
    // residence address opened and left untouched equals the default, so leaving goes straight
    // back; any typed field makes them differ and opens the discard dialog. An unchanged existing
    // address just ends editing.
    val leaveForm = {
        if (editing != null && editing != original) confirmLoseChanges = true
        else if (uiState.territoryAddressId == null) onNavigateBack()
        else onCancelEdit()
    }
    // Only active while editing, so system back goes through the same change check. When not
    // editing, back behaves normally.
    BackHandler(enabled = editing != null) { leaveForm() }

    Screen(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        if (uiState.territoryAddressId == null) stringResource(R.string.newaddress_modal_title)
                        else address.name ?: stringResource(R.string.address_details)
                    )
                },
                navigationIcon = { NavigationIconBack { if (editing != null) leaveForm() else onNavigateBack() } },
                actions = {
                    if (editing != null) {
                        // While editing, only Save is offered, disabled during loading. Delete and
                        // Edit appear only outside the form and only when the user may edit.
                        TextButton(onClick = onSave, enabled = !uiState.isLoading) { Text(stringResource(R.string.general_save)) }
                    } else if (uiState.canEdit) {
                        // Delete is not immediate: it only raises the confirmation dialog below.
                        IconButton(onClick = { confirmDelete = true }, content = deleteIcon)
                        TextButton(onClick = onEdit, content = editButtonText)
                    }
                },
                colors = hgTopAppBarColors()
            )
        },
        bottomSheet = {
            if (uiState.showVisitDialog) {
                // Saving builds the visit from the dialog's values: id 0 when no visit is being
                // edited, the address id or 0, and the date converted to a kotlinx LocalDate. The
                // dismiss function goes along so the model can close the dialog. The address tags
                // are shown but cannot be edited here.
                TerritoryAddressVisitDialog(
                    editingVisit = uiState.editingVisit,
                    delegateUsers = uiState.delegateUsers,
                    authenticatedUserId = authenticatedUserId(),
                    onSave = { notes, date, time, status, userId ->
                        onSaveVisit(
                            TerritoryAddressVisit(
                                uiState.editingVisit?.id ?: 0,
                                uiState.territoryAddressId ?: 0,
                                notes,
                                date.toKotlinLocalDate(),
                                time,
                                userId,
                                status,
                            ),
                            onDismissVisitDialog
                        )
                    },
                    onDismiss = onDismissVisitDialog,
                    isSaving = uiState.savingVisit,
                    error = uiState.visitDialogError,
                    pendingTags = address.tags.orEmpty(),
                    canEditTags = false,
                    onEditTags = {},
                )
            } else if (showTagsEditor) {
                // Only reached when no visit dialog is open. The editor starts from the current
                // tags, or an empty set when they are null, and saving sends the set on and closes
                // the sheet.
                TerritoryAddressTagsEditor(
                    initialTags = address.tags.orEmpty(),
                    allTags = uiState.allAddressTags,
                    onSave = { tags ->
                        onUpdateTags(tags)
                        showTagsEditor = false
                    }
                )
            }
        },
        showBottomSheet = uiState.showVisitDialog || showTagsEditor,
        onDismissBottomSheet = {
            showTagsEditor = false
            if (uiState.showVisitDialog) onDismissVisitDialog()
        },
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(horizontal = 16.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // The spinner is drawn above the content, which stays visible and usable while
            // loading.
            if (uiState.isLoading) CircularProgressIndicator(Modifier.align(Alignment.CenterHorizontally))
            if (editing != null) {
                TerritoryAddressForm(uiState, editing, onUpdateAddress, onUseMyLocation)
            } else {
                TerritoryAddressDetails(uiState, onChangeStatus, onSetDoNotCall, onShowTagsEditor = { showTagsEditor = true })
                // Visits need the congregation setting to be exactly true and an address that has
                // already been saved, since a new address has no id to attach visits to.
                if (uiState.territorySettings.addressVisits == true && uiState.territoryAddressId != null) {
                    TerritoryAddressVisits(uiState, onAddVisit, onEditVisit, onDeleteVisit, onRefresh)
                }
            }
        }
    }

    // The flag is cleared before onDelete runs, so the dialog does not stay open while the delete
    // goes on.
    if (confirmDelete) {
        AlertDialog(
            onDismissRequest = { confirmDelete = false },
            confirmButton = {
                Button(onClick = {
                    confirmDelete = false
                    onDelete()
                }, content = deleteButtonText)
            },
            dismissButton = { TextButton(onClick = { confirmDelete = false }, content = cancelButtonText) },
            title = confirmTitleText,
            text = confirmButtonText,
        )
    }
    // Discarding follows the same split as leaveForm: a new address leaves the screen, and an
    // existing one just ends editing.
    if (confirmLoseChanges) {
        AlertDialog(
            onDismissRequest = { confirmLoseChanges = false },
            confirmButton = {
                TextButton(onClick = {
                    confirmLoseChanges = false
                    if (uiState.territoryAddressId == null) onNavigateBack() else onCancelEdit()
                }, content = dontSaveButtonText)
            },
            dismissButton = { TextButton(onClick = { confirmLoseChanges = false }, content = cancelTextButtonText) },
            title = confirmTitleDialogText,
            text = loseChangesText,
        )
    }
    // This dialog is shown whenever the state carries an error; the OK button and dismissal both
    // call onDismissError.
    uiState.error?.let { error ->
        AlertDialog(
            onDismissRequest = onDismissError,
            confirmButton = { TextButton(onClick = onDismissError) { Text(stringResource(R.string.popup_error_button_ok)) } },
            text = { Text(error) }
        )
    }
}

/**
 * The read-only view of the address. Only the status chips, the do-not-call switch and the tags
 * can be changed from here, each on its own permission.
 */
@Composable
private fun TerritoryAddressDetails(
    uiState: TerritoryAddressUiState,
    onChangeStatus: (TerritoryAddressStatus?) -> Unit,
    onSetDoNotCall: (Boolean) -> Unit,
    onShowTagsEditor: () -> Unit,
) {
    val address = uiState.address
    val context = LocalContext.current
    // The headline is whatever TerritoryAddress.toString() returns; the lines below are drawn only
    // for the fields that are set.
    Text(address.toString(), style = MaterialTheme.typography.titleMedium)
    address.name?.let { Text(it) }
    address.locationType?.let { Text(stringResource(it.stringResourceId)) }
    // The stored language code is shown as the language's name localised for this device.
    address.lang?.let { Text(HGLocale.localizedLanguageName(context, it)) }
    // The notes are shown with their links made tappable.
    address.notes?.let { LinkifyText(it) }
    if (address.hideOnMap) Text(stringResource(R.string.schedules_territory_address_hide_on_map))

    HorizontalDivider()
    // Example: an address with a null status shows Unknown selected, and tapping Unknown sends
    // null. The chips are disabled without the status permission or while loading.
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Unknown stands for no status, so choosing it clears the status.
        TerritoryAddressStatus.entries.forEach { status ->
            FilterChip(
                selected = (address.status ?: TerritoryAddressStatus.Unknown) == status,
                onClick = { onChangeStatus(if (status == TerritoryAddressStatus.Unknown) null else status) },
                enabled = uiState.canUpdateStatus && !uiState.isLoading,
                label = { Text(stringResource(status.stringResourceId)) }
            )
        }
    }
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(stringResource(R.string.schedules_territory_do_not_call), modifier = Modifier.weight(1f))
        // The do-not-call switch depends on the tag permission, not the status permission, and is
        // also disabled while loading.
        Switch(
            checked = address.doNotCall,
            onCheckedChange = onSetDoNotCall,
            enabled = uiState.canEditTags && !uiState.isLoading
        )
    }
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(stringResource(R.string.tags_title), modifier = Modifier.weight(1f))
        // Without the tag permission, the tags are shown with no edit button.
        if (uiState.canEditTags) {
            TextButton(onClick = onShowTagsEditor) { Text(stringResource(R.string.general_edit)) }
        }
    }
    // Neither a null tag set nor an empty one draws a tag row.
    address.tags?.takeIf { it.isNotEmpty() }?.let { HGHorizontalTagsView(tags = it) }
}

/**
 * Visits are listed under the details, in descending natural order. Adding, editing and deleting
 * them all need the status permission.
 */
@Composable
private fun TerritoryAddressVisits(
    uiState: TerritoryAddressUiState,
    onAddVisit: () -> Unit,
    onEditVisit: (TerritoryAddressVisit) -> Unit,
    onDeleteVisit: (TerritoryAddressVisit) -> Unit,
    onRefresh: () -> Unit,
) {
    HorizontalDivider()
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(
            stringResource(R.string.schedules_territory_address_visits),
            style = MaterialTheme.typography.titleMedium,
            modifier = Modifier.weight(1f)
        )
        // The add button is only shown with the status permission.
        if (uiState.canUpdateStatus) {
            IconButton(onClick = onAddVisit) {
                Icon(Icons.Default.Add, contentDescription = stringResource(R.string.general_new))
            }
        }
    }
    // A failure shows a button that retries through onRefresh. Any other state, such as null or
    // loading, draws nothing, and the spinner at the top covers loading.
    when (val visits = uiState.visits) {
        is AsyncWork.Failure ->
            TextButton(onClick = onRefresh) { Text(stringResource(R.string.general_unknown_error)) }
        is AsyncWork.Successful ->
            visits.successValue.sortedDescending().forEach { visit ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    TerritoryAddressVisitItem(
                        visit = visit,
                        onTap = { if (uiState.canUpdateStatus) onEditVisit(visit) },
                        modifier = Modifier.weight(1f)
                    )
                    if (uiState.canUpdateStatus) {
                        IconButton(onClick = { onDeleteVisit(visit) }) {
                            Icon(Icons.Default.Delete, contentDescription = stringResource(R.string.general_delete))
                        }
                    }
                }
            }
        else -> Unit
    }
}

/**
 * The edit form. Each control hands back a copy of editing with one property changed, so the model
 * always holds the whole edited address.
 */
@Composable
private fun TerritoryAddressForm(
    uiState: TerritoryAddressUiState,
    editing: TerritoryAddress,
    onUpdateAddress: (TerritoryAddress) -> Unit,
    onUseMyLocation: (Boolean) -> Unit,
) {
    val context = LocalContext.current
    // Either location permission is enough: if fine or coarse access is granted, the result is
    // true; if both are denied, onUseMyLocation(false) is called.
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { granted -> onUseMyLocation(granted.values.any { it }) }

    AddressField(editing.name, nameLabel) { onUpdateAddress(editing.copy(name = it)) }
    AddressField(editing.addressLine1, addressLabel) { onUpdateAddress(editing.copy(addressLine1 = it)) }
    AddressField(editing.addressLine2, addressLine2Label) { onUpdateAddress(editing.copy(addressLine2 = it)) }
    AddressField(editing.city, cityLabel) { onUpdateAddress(editing.copy(city = it)) }
    // The state list is remembered per country code. With no states, free text is used. Otherwise
    // a menu shows each full name but stores the abbreviation, or the full name when there is
    // none.
    val states = remember(uiState.countryCode) { HGLocale.getStates(context, uiState.countryCode) }
    if (states.isEmpty()) {
        AddressField(editing.state, stateLabel) { onUpdateAddress(editing.copy(state = it)) }
    } else {
        // The displayed text is the full name whose abbreviation matches the stored value; failing
        // that, the raw stored value; and "" when nothing is stored.
        OptionField(
            value = states.firstOrNull { it.abbr == editing.state }?.fullname ?: editing.state ?: "",
            label = stateLabel,
            options = states.map { (it.abbr ?: it.fullname) to it.fullname },
            onSelect = { onUpdateAddress(editing.copy(state = it)) }
        )
    }
    AddressField(editing.postalCode, postalCodeLabel) { onUpdateAddress(editing.copy(postalCode = it)) }
    // The congregation's language is offered first.
    val languages = remember { HGLocale.worldLocales(context).sortedBy { it.locname } }
    // The options start with "none", which stores null, then the congregation's language, then
    // every world locale sorted by name. The world locales are remembered with no key, so they are
    // built once while the form stays on screen.
    OptionField(
        value = editing.lang?.let { HGLocale.localizedLanguageName(context, it) } ?: "",
        label = { Text(stringResource(R.string.congprofile_language)) },
        options = listOf(null to stringResource(R.string.general_none), uiState.languageCode to
                HGLocale.localizedLanguageName(context, uiState.languageCode)) + languages.map { it.code to it.locname },
        onSelect = { onUpdateAddress(editing.copy(lang = it)) }
    )
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Unknown cannot be chosen as a location type here, though an address may still hold it.
        TerritoryAddressLocationType.entries.filter { it != TerritoryAddressLocationType.Unknown }.forEach { type ->
            FilterChip(
                selected = editing.locationType == type,
                onClick = { onUpdateAddress(editing.copy(locationType = type)) },
                label = { Text(stringResource(type.stringResourceId)) }
            )
        }
    }
    // Only the notes field may span several lines.
    AddressField(editing.notes, emergencyNotesLabel, singleLine = false) { onUpdateAddress(editing.copy(notes = it)) }
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(stringResource(R.string.schedules_territory_address_hide_on_map), modifier = Modifier.weight(1f))
        Switch(checked = editing.hideOnMap, onCheckedChange = { onUpdateAddress(editing.copy(hideOnMap = it)) })
    }

    HorizontalDivider()
    // With permission already held, the location is used at once; otherwise both permissions are
    // requested, and the launcher callback above reports the result.
    OutlinedButton(onClick = {
        if (haveLocationPermission(context)) onUseMyLocation(true)
        else permissionLauncher.launch(
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        )
    }) {
        locationIcon()
        Text(stringResource(R.string.schedules_territory_use_my_location), modifier = Modifier.padding(start = 8.dp))
    }
    Text(stringResource(R.string.schedules_territory_current_location_usage), style = MaterialTheme.typography.bodySmall)
    // A loading location shows a spinner and an error shows its message. In every other case, the
    // edited address's coordinates are shown if it has any.
    when (val location = uiState.locationState) {
        is LocationState.LocationLoading -> CircularProgressIndicator()
        is LocationState.Error -> Text(location.throwable.localizedMessage ?: "", color = MaterialTheme.colorScheme.error)
        else -> editing.location?.let { Text("${it.latitude}, ${it.longitude}", style = MaterialTheme.typography.bodySmall) }
    }
}

// A blank field is stored as null.
@Composable
private fun AddressField(
    value: String?,
    label: @Composable () -> Unit,
    singleLine: Boolean = true,
    onChange: (String?) -> Unit
) {
    // Example: typing only spaces sends null, so the field is redrawn as "" and a blank value is
    // never stored.
    OutlinedTextField(
        value = value ?: "",
        onValueChange = { onChange(it.ifBlank { null }) },
        label = label,
        singleLine = singleLine,
        modifier = Modifier.fillMaxWidth()
    )
}

/**
 * A read-only field that opens a menu of options, each a stored value and the text shown for it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun OptionField(
    value: String,
    label: @Composable () -> Unit,
    options: List<Pair<String?, String>>,
    onSelect: (String?) -> Unit
) {
    // Whether the menu is open is kept locally for each field.
    var expanded by remember { mutableStateOf(false) }
    ExposedDropdownMenuBox(expanded = expanded, onExpandedChange = { expanded = it }) {
        // The text field is read-only and acts as the menu's anchor, so tapping it opens the
        // options rather than a keyboard.
        OutlinedTextField(
            value = value,
            onValueChange = {},
            readOnly = true,
            label = label,
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded) },
            modifier = Modifier.menuAnchor(MenuAnchorType.PrimaryNotEditable).fillMaxWidth()
        )
        // Dismissing the menu only closes it; the value is not changed.
        ExposedDropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            // Choosing an option passes on its stored value, which may be null, and then closes
            // the menu.
            options.forEach { (code, text) ->
                DropdownMenuItem(
                    text = { Text(text) },
                    onClick = {
                        onSelect(code)
                        expanded = false
                    }
                )
            }
        }
    }
}
