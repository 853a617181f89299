/*
 * Keeps one TerritoryAddressUiState in a MutableStateFlow and changes it only through update, so
 * every repository or location flow launched in viewModelScope folds its progress, result or error
 * into that state. Once a session exists, permissions and congregation locale are copied in, the
 * address is loaded and the address tags are fetched. Field edits stay in editingAddress until
 * onSave stores them. Status, tags and visits are stored at once by their own repository calls and
 * merged into address. The visit dialog's flags and pending tags live in the same state and are
 * all cleared when the dialog closes.
 */
package com.weldato.hourglasstime.ui.territories.address

import androidx.lifecycle.viewModelScope
import com.weldato.hourglasstime.HourglassApplication
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.models.AsyncWork
import com.weldato.hourglasstime.models.HGTag
import com.weldato.hourglasstime.models.HGTagLink
import com.weldato.hourglasstime.models.HGTagLinkUnlink
import com.weldato.hourglasstime.models.MapPoint
import com.weldato.hourglasstime.models.PermissionType
import com.weldato.hourglasstime.models.TerritoryAddress
import com.weldato.hourglasstime.models.TerritoryAddressLocationType
import com.weldato.hourglasstime.models.TerritoryAddressStatus
import com.weldato.hourglasstime.models.TerritoryAddressVisit
import com.weldato.hourglasstime.models.WhoamiTerritorySettings
import com.weldato.hourglasstime.repository.TerritoryRepository
import com.weldato.hourglasstime.service.LocationService
import com.weldato.hourglasstime.service.model.LocationState
import com.weldato.hourglasstime.ui.AuthenticatedViewModel
import com.weldato.hourglasstime.ui.utils.onEachFailure
import com.weldato.hourglasstime.ui.utils.onEachSuccess
import com.weldato.hourglasstime.ui.utils.successValue
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import org.koin.android.annotation.KoinViewModel
import org.koin.java.KoinJavaComponent

/**
 * One territory address (a new one when params.territoryAddressId is null): editing, status, tags,
 * the current location, and its visits.
 */
@KoinViewModel
class TerritoryAddressViewModel(private val params: TerritoryAddressViewModelParams) : AuthenticatedViewModel() {
    /**
     * Koin's inject is lazy, so the repository is looked up on first use rather than when the view
     * model is built.
     */
    private val repository: TerritoryRepository by KoinJavaComponent.inject(TerritoryRepository::class.java)
    private val locationService: LocationService by KoinJavaComponent.inject(LocationService::class.java)

    // A new address of a business territory is a business, else a residence.
    private fun newAddress() = TerritoryAddress(
        0,
        params.territoryId,
        locationType = if (params.isTerritoryBusiness) TerritoryAddressLocationType.Business
        else TerritoryAddressLocationType.Residence
    )

    /**
     * Starts with the device locale and no edit rights; onSessionCreated replaces these with the
     * congregation's codes and the session's permissions.
     */
    private val _uiState = MutableStateFlow(
        TerritoryAddressUiState(
            languageCode = Locale.getDefault().language,
            countryCode = Locale.getDefault().country,
            territoryId = params.territoryId,
            isLoading = false,
            error = null,
            visits = null,
            address = newAddress(),
            territorySettings = WhoamiTerritorySettings(),
            locationState = LocationState.NoPermission,
            canEdit = false,
            // A new address starts in edit mode.
            editingAddress = if (params.territoryAddressId == null) newAddress() else null,
            editingVisit = null,
            territoryAddressId = params.territoryAddressId,
            isTerritoryBusiness = params.isTerritoryBusiness,
        )
    )
    internal val uiState: StateFlow<TerritoryAddressUiState> by lazy { _uiState.asStateFlow() }

    init {
        onSessionCreated {
            val canEdit = currentSessionData.permissions.contains(PermissionType.UpdateTerritory)
            // Those who hold the territory, or have it shared with them, work its addresses.
            val holdsTerritory = currentSessionData.userTerritories.any { it.territoryId == params.territoryId }
            // For example, a user without UpdateTerritory who holds this territory gets canEdit
            // false but may still change status and tags.
            _uiState.update {
                it.copy(
                    languageCode = currentSessionData.congregation.locale.code,
                    countryCode = currentSessionData.congregation.country.code,
                    territorySettings = currentSessionData.whoami.settings.territory,
                    canEdit = canEdit,
                    canUpdateStatus = canEdit || holdsTerritory,
                    canEditTags = canEdit || holdsTerritory,
                    delegateUsers = currentSessionData.delegateUsers,
                )
            }
            // Called without force; for a new address it returns at once, since territoryAddressId
            // is still null.
            onRefresh(false)
            // Tags are stored sorted, so the tag editor and the do-not-call lookup read them in
            // HGTag's natural order.
            repository.getAddressTags()
                .onEachSuccess { tags -> _uiState.update { it.copy(allAddressTags = tags.sorted()) } }
                .launchIn(viewModelScope)
        }
    }

    /**
     * The text shown is whatever errorMessage holds once onError has run, so these two steps must
     * stay in this order.
     */
    private fun showError(throwable: Throwable) {
        onError(throwable)
        _uiState.update { it.copy(error = errorMessage) }
    }

    fun onDismissError() {
        _uiState.update { it.copy(error = null) }
    }

    /**
     * The repository loads a whole territory, so the address is picked from that list by id. Each
     * emission sets isLoading and maps the work to the visits list; for example, a successful list
     * that lacks address 12 keeps the old address but shows no visits.
     */
    fun onRefresh(force: Boolean = true) {
        // Nothing can be loaded before a new address has been saved and given an id.
        val id = uiState.value.territoryAddressId ?: return
        repository.getAddresses(params.territoryId, force)
            .onEach { work ->
                _uiState.update { state ->
                    val address = work.successValue?.firstOrNull { it.id == id }
                    state.copy(
                        isLoading = work.isInFlight,
                        address = address ?: state.address,
                        visits = when (work) {
                            is AsyncWork.InProgress -> AsyncWork.InProgress()
                            is AsyncWork.Successful -> AsyncWork.Successful(address?.visits.orEmpty())
                            is AsyncWork.Failure -> AsyncWork.Failure(work.throwable)
                        }
                    )
                }
            }
            .onEachFailure { showError(it) }
            .launchIn(viewModelScope)
    }

    fun onEdit() {
        // Edits work on a copy of the shown address; address itself is replaced only when a save
        // succeeds.
        _uiState.update { it.copy(editingAddress = it.address) }
    }

    fun onCancelEdit() {
        // A location that arrives after cancelling changes nothing, because it is copied into a
        // null editingAddress.
        _uiState.update { it.copy(editingAddress = null, locationState = LocationState.NoPermission) }
    }

    fun onUpdateAddress(address: TerritoryAddress) {
        _uiState.update { it.copy(editingAddress = address) }
    }

    /**
     * Edit mode ends and the new id is taken only on success, so a failed save keeps the edits.
     * The id lets onRefresh work for an address that was new; visits already loaded are kept.
     */
    fun onSave() {
        val address = uiState.value.editingAddress ?: return
        saveAddress(address) { saved ->
            _uiState.update {
                it.copy(
                    editingAddress = null,
                    territoryAddressId = saved.id,
                    visits = it.visits ?: AsyncWork.Successful(saved.visits.orEmpty())
                )
            }
        }
    }

    /**
     * Every address save goes through here, so edits and status changes report loading and errors
     * the same way; onSaved gets the merged address.
     */
    private fun saveAddress(address: TerritoryAddress, onSaved: (TerritoryAddress) -> Unit = {}) {
        repository.saveAddress(address)
            .onEach { work -> _uiState.update { it.copy(isLoading = work.isInFlight) } }
            .onEachFailure { showError(it) }
            .onEachSuccess { saved ->
                // Tags and visits are saved on their own, so the ones already shown are kept.
                val shown = saved.copy(tags = saved.tags ?: address.tags, visits = saved.visits ?: address.visits)
                _uiState.update { it.copy(address = shown) }
                onSaved(shown)
            }
            .launchIn(viewModelScope)
    }

    fun onDelete(onDeleted: () -> Unit) {
        repository.deleteAddress(uiState.value.address)
            .onEach { work -> _uiState.update { it.copy(isLoading = work.isInFlight) } }
            .onEachFailure { showError(it) }
            .onEachSuccess { onDeleted() }
            .launchIn(viewModelScope)
    }

    fun onChangeStatus(status: TerritoryAddressStatus?) {
        // Saved straight from the shown address, so unsaved changes in editingAddress are neither
        // included nor updated.
        saveAddress(uiState.value.address.copy(status = status))
    }

    /**
     * Puts the device's location into the address being edited, then fills the address lines from
     * it.
     */
    fun onUseMyLocation(permissionsGranted: Boolean) {
        // Every location state is stored so the screen can show permission or progress; only an
        // available location changes the edited address.
        locationService.getCurrentLocation(permissionsGranted)
            .onEach { location ->
                _uiState.update { it.copy(locationState = location) }
                if (location is LocationState.LocationAvailable) {
                    val latLng = location.latLang
                    _uiState.update {
                        // Longitude is passed before latitude. When not editing, editingAddress is
                        // null and the point is dropped.
                        it.copy(editingAddress = it.editingAddress?.copy(location = MapPoint(latLng.longitude, latLng.latitude)))
                    }
                    // A reverse lookup is launched for each available location that is emitted.
                    locationService.getAddressByLocation(latLng)
                        .onEachSuccess { found ->
                            _uiState.update {
                                // House number and street are joined with a space, so "12" and
                                // "Main St" give "12 Main St"; when both are null the text is
                                // blank and the first full address line is used. City, state and
                                // postal code are replaced even when null.
                                it.copy(
                                    editingAddress = it.editingAddress?.copy(
                                        addressLine1 = listOfNotNull(found.subThoroughfare, found.thoroughfare)
                                            .joinToString(" ").ifBlank { found.getAddressLine(0) },
                                        city = found.locality,
                                        state = found.adminArea,
                                        postalCode = found.postalCode
                                    )
                                )
                            }
                        }
                        .onEachFailure { showError(it) }
                        .launchIn(viewModelScope)
                }
            }
            .launchIn(viewModelScope)
    }

    /**
     * Links the tags added to the address and unlinks the ones taken away.
     */
    fun saveTags(tags: Set<HGTag>) {
        val address = uiState.value.address
        val current = address.tags.orEmpty().toSet()
        // Global tags go in globalTagId and others in tagId; the same builder serves the link and
        // the unlink list.
        val link = { tag: HGTag ->
            HGTagLink(
                tagId = if (tag.global) null else tag.id,
                globalTagId = if (tag.global) tag.id else null,
                territoryId = null,
                userId = null,
                addressId = address.id,
                territoryRecordId = null
            )
        }
        // The diff is taken against the shown tags: with {A, B} shown and {B, C} requested, C is
        // linked, A unlinked and B left alone.
        repository.updateTags(HGTagLinkUnlink((tags - current).map(link), (current - tags).map(link)))
            .onEach { work -> _uiState.update { it.copy(isLoading = work.isInFlight) } }
            .onEachFailure { showError(it) }
            .onEachSuccess {
                // The shown tags change only after the update succeeds, stored sorted like
                // allAddressTags.
                _uiState.update { it.copy(address = it.address.copy(tags = tags.sorted())) }
            }
            .launchIn(viewModelScope)
    }

    // Do-not-call is the global "dnc" address tag.
    fun onSetDoNotCall(doNotCall: Boolean) {
        // Does nothing until the tags are loaded, or if no global tag is named dnc.
        val dnc = uiState.value.allAddressTags.firstOrNull { it.global && it.name == "dnc" } ?: return
        val tags = uiState.value.address.tags.orEmpty().toSet()
        // Removal matches by global and name, not by equality, so a shown dnc tag is taken away
        // even if it isn't equal to the loaded one.
        saveTags(if (doNotCall) tags + dnc else tags.filterNot { it.global && it.name == "dnc" }.toSet())
    }

    fun onShowAddVisitDialog() {
        // editingVisit null marks a new visit; pending tags and any earlier error are cleared so
        // the dialog opens fresh.
        _uiState.update {
            it.copy(showVisitDialog = true, editingVisit = null, pendingTagsForVisit = null, visitDialogError = null)
        }
    }

    fun onShowEditVisitDialog(visit: TerritoryAddressVisit) {
        _uiState.update {
            it.copy(showVisitDialog = true, editingVisit = visit, pendingTagsForVisit = null, visitDialogError = null)
        }
    }

    fun onDismissVisitDialog() {
        // Also closes the tag editor and drops tags that were picked but never saved with a visit.
        _uiState.update {
            it.copy(
                showVisitDialog = false,
                showTagEditFromVisitDialog = false,
                editingVisit = null,
                pendingTagsForVisit = null,
                visitDialogError = null
            )
        }
    }

    fun onShowTagEditorFromVisitDialog() {
        _uiState.update { it.copy(showTagEditFromVisitDialog = true) }
    }

    fun onSaveTagsFromVisitDialog(tags: Set<HGTag>) {
        // Only kept here; onSaveVisit stores them after the visit itself succeeds.
        _uiState.update { it.copy(pendingTagsForVisit = tags.sorted(), showTagEditFromVisitDialog = false) }
    }

    /**
     * Saves a new or changed visit, then the tags chosen with it; onSaved runs once the visit is
     * stored. Two visits of one address may not share the same date and time.
     */
    fun onSaveVisit(visit: TerritoryAddressVisit, onSaved: () -> Unit) {
        // Checked against the visits on the shown address, skipping the visit's own id so an
        // edited visit may keep its time. A visit with another id on an already used date and time
        // only sets the error, and no request is sent.
        val visits = uiState.value.address.visits.orEmpty()
        if (visits.any { it.id != visit.id && it.visitedAt == visit.visitedAt && it.visitedTime == visit.visitedTime }) {
            _uiState.update {
                it.copy(visitDialogError = HourglassApplication.res.getString(R.string.schedules_territory_address_visits_dup_error))
            }
            return
        }
        // Read before the request, so the tags saved are those chosen when Save was pressed.
        val pendingTags = uiState.value.pendingTagsForVisit
        repository.saveVisit(visit)
            .onEach { work -> _uiState.update { it.copy(savingVisit = work.isInFlight) } }
            .onEachFailure { throwable ->
                recordException(throwable)
                // Failures stay in the dialog instead of the screen's error field.
                _uiState.update { it.copy(visitDialogError = throwable.localizedMessage ?: throwable.toString()) }
            }
            .onEachSuccess { saved ->
                updateVisits { list -> list.filterNot { it.id == saved.id } + saved }
                // saveTags diffs against the shown address, so only changes are sent; onSaved runs
                // without waiting for that request.
                pendingTags?.let { saveTags(it.toSet()) }
                onSaved()
            }
            .launchIn(viewModelScope)
    }

    /**
     * Sets no loading flag; the visit leaves the list only once the delete succeeds.
     */
    fun onDeleteVisit(visit: TerritoryAddressVisit) {
        repository.deleteVisit(visit)
            .onEachFailure { showError(it) }
            .onEachSuccess { updateVisits { list -> list.filterNot { it.id == visit.id } } }
            .launchIn(viewModelScope)
    }

    /**
     * Keeps address.visits and the visits work state in step, so the duplicate check in
     * onSaveVisit and the shown list see the same visits.
     */
    private fun updateVisits(change: (List<TerritoryAddressVisit>) -> List<TerritoryAddressVisit>) {
        _uiState.update {
            val visits = change(it.address.visits.orEmpty())
            it.copy(address = it.address.copy(visits = visits), visits = AsyncWork.Successful(visits))
        }
    }
}
