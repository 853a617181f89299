/*
 * Keeps everything the detail screen shows for one territory in a single MutableStateFlow of
 * UIState. Every loader and action replaces that state with a modified copy through update. Once a
 * session exists, the init block fills in the user id, the permission flags and the congregation
 * users. onRefresh then starts repository flows for the territory, its addresses, the user's
 * territories and, only when records may be viewed, the records; each flow writes its AsyncWork
 * into its own status field. Changes go through onAction, which tracks progress in actionStatus
 * and, on success, forces a reload of what the change touched.
 */
package com.weldato.hourglasstime.ui.territories

import androidx.compose.runtime.Immutable
import androidx.lifecycle.viewModelScope
import com.google.maps.android.compose.MapType
import com.weldato.hourglasstime.models.AsyncWork
import com.weldato.hourglasstime.models.DelegateUser
import com.weldato.hourglasstime.models.HGTag
import com.weldato.hourglasstime.models.PermissionType
import com.weldato.hourglasstime.models.Territory
import com.weldato.hourglasstime.models.TerritoryAddress
import com.weldato.hourglasstime.models.TerritoryAddressStatus
import com.weldato.hourglasstime.models.TerritoryRecord
import com.weldato.hourglasstime.models.TerritoryShare
import com.weldato.hourglasstime.models.TerritoryShareStatus
import com.weldato.hourglasstime.models.TerritoryShareStatusType
import com.weldato.hourglasstime.models.TerritoryUser
import com.weldato.hourglasstime.models.User
import com.weldato.hourglasstime.repository.TerritoryRepository
import com.weldato.hourglasstime.ui.AuthenticatedViewModel
import com.weldato.hourglasstime.ui.utils.HGLocale
import com.weldato.hourglasstime.ui.utils.onEachFailure
import com.weldato.hourglasstime.ui.utils.onEachSuccess
import com.weldato.hourglasstime.ui.utils.successValue
import java.time.LocalDate
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import org.koin.android.annotation.KoinViewModel
import org.koin.java.KoinJavaComponent

/**
 * One territory: its map and addresses, the user's own check-out of it, its shares, and for those
 * who may view territories its records.
 */
@KoinViewModel
class TerritoryDetailViewModel(private val territoryId: Int) : AuthenticatedViewModel() {
    /**
     * Resolved from Koin on first use rather than passed in, so the constructor only needs the
     * territory id.
     */
    private val repository: TerritoryRepository by KoinJavaComponent.inject(TerritoryRepository::class.java)

    /**
     * Address sorts by each address's text through the locale collator; the other four sort by
     * last worked date or by language.
     */
    enum class TerritoryAddressSort {
        Address, DateAscending, DateDescending, LanguageAscending, LanguageDescending
    }

    /**
     * A null or empty set does not filter; an address passes when it has any of the tags and any
     * of the statuses (no status counts as Unknown).
     */
    data class AddressFilter(
        val tags: Set<HGTag>? = null,
        val status: Set<TerritoryAddressStatus>? = null
    )

    /**
     * Every change makes a new copy, so each lazy value below is computed at most once per copy
     * and always reflects the fields of that copy.
     */
    @Immutable
    data class UIState(
        val territoryId: Int = 0,
        val authUserId: Int = 0,
        val canUpdate: Boolean = false,
        val canViewRecords: Boolean = false,
        val pubViewAll: Boolean = false,
        val congregationUsers: List<User> = listOf(),
        val mapType: MapType = MapType.NORMAL,
        val invertedShading: Boolean = false,
        val addressSort: TerritoryAddressSort = TerritoryAddressSort.Address,
        val addressFilter: AddressFilter? = null,
        val showShareSheet: Boolean = false,
        val territoryStatus: AsyncWork<Territory>? = null,
        val addressesStatus: AsyncWork<List<TerritoryAddress>>? = null,
        val myTerritoriesStatus: AsyncWork<List<TerritoryUser>>? = null,
        val recordsStatus: AsyncWork<List<TerritoryRecord>>? = null,
        val shareUsersStatus: AsyncWork<List<DelegateUser>>? = null,
        // The last check-out, return, share or record change.
        val actionStatus: AsyncWork<*>? = null,
    ) {
        /**
         * shareUsersStatus is not in this list, so loading share users never sets loading.
         */
        val loading by lazy {
            listOf(territoryStatus, addressesStatus, myTerritoriesStatus, recordsStatus, actionStatus)
                .any { it?.isInFlight == true }
        }

        /**
         * Null until territoryStatus carries a success value.
         */
        val territory by lazy { territoryStatus?.successValue }

        // Every address of the territory, unsorted and unfiltered.
        val addresses by lazy { addressesStatus?.successValue ?: territory?.addresses ?: listOf() }

        /**
         * For example, with tags {A} and no statuses, an address tagged A and B passes whatever
         * its status. An address with null tags fails, because null == true is false. With
         * statuses {Unknown}, addresses whose status is null pass.
         */
        val shownAddresses by lazy {
            val filtered = addresses.filter { address ->
                val tags = addressFilter?.tags
                val statuses = addressFilter?.status
                (tags.isNullOrEmpty() || address.tags?.any { it in tags } == true) &&
                        (statuses.isNullOrEmpty() || (address.status ?: TerritoryAddressStatus.Unknown) in statuses)
            }
            // The Address sort compares toString() through the locale collator, so the order
            // follows the language's rules rather than raw character codes.
            when (addressSort) {
                TerritoryAddressSort.Address ->
                    filtered.sortedWith { a1, a2 -> HGLocale.collator.compare(a1.toString(), a2.toString()) }
                // Addresses never worked, or with no language, come first ascending and last
                // descending.
                TerritoryAddressSort.DateAscending -> filtered.sortedBy { it.lastWorked }
                TerritoryAddressSort.DateDescending -> filtered.sortedByDescending { it.lastWorked }
                TerritoryAddressSort.LanguageAscending -> filtered.sortedBy { it.lang }
                TerritoryAddressSort.LanguageDescending -> filtered.sortedByDescending { it.lang }
            }
        }

        // The user's own open check-out of this territory.
        val myRecord by lazy {
            // If several open check-outs match, the first in the repository's order wins.
            myTerritoriesStatus?.successValue?.firstOrNull {
                it.territoryId == territoryId && it.userId == authUserId && it.isCheckedOut
            }
        }

        /**
         * getRecords is not given the territory id, so the list is narrowed to this territory
         * here; sortedDescending relies on TerritoryRecord's own ordering.
         */
        val records by lazy {
            recordsStatus?.successValue?.filter { it.territoryId == territoryId }?.sortedDescending() ?: listOf()
        }

        val shares by lazy { territory?.shares.orEmpty() }

        /**
         * Until the session fills authUserId it is 0, so this normally finds nothing before then.
         */
        val sharedWithMe by lazy { shares.firstOrNull { it.sharedWithUserId == authUserId } }

        /**
         * Statuses created here store LocalDate.toString(), an ISO date whose text order matches
         * date order, so newest comes first.
         */
        val shareStatuses by lazy { territory?.shareStatuses.orEmpty().sortedByDescending { it.dateStr } }

        val shareUsers by lazy { shareUsersStatus?.successValue?.sorted() ?: listOf() }

        // Those who may check a territory out for themselves see it as long as nobody is known to
        // hold it.
        val canCheckOut by lazy {
            // While the territory is not loaded, disabled == false is false, so the answer is
            // false. Records load only with canViewRecords. A user without that permission
            // therefore has an empty list, and this check passes for them.
            territory?.disabled == false && myRecord == null && records.none { it.isCheckedOut } &&
                    (canUpdate || pubViewAll)
        }

        /**
         * Any of the three grants it: the user's own check-out, a share to the user, or update
         * permission.
         */
        val canUpdateStatus by lazy { myRecord != null || sharedWithMe != null || canUpdate }
    }

    /**
     * Map type and shading come from globalSettingsRepo, so the choices persist beyond this
     * screen.
     */
    private val _uiState = MutableStateFlow(
        UIState(
            territoryId = territoryId,
            mapType = globalSettingsRepo.territoryMapType,
            invertedShading = globalSettingsRepo.territoryInvertedShading
        )
    )
    internal val uiState: StateFlow<UIState> by lazy { _uiState.asStateFlow() }

    init {
        // Until this runs, authUserId is 0 and every permission flag is false. As a result,
        // canViewRecords, canCheckOut and the records load stay off. Either UpdateTerritory or
        // ViewTerritory is enough to view records.
        onSessionCreated {
            val perms = currentSessionData.permissions
            _uiState.update {
                it.copy(
                    authUserId = currentSessionData.authenticatedUser.id,
                    canUpdate = perms.contains(PermissionType.UpdateTerritory),
                    canViewRecords = perms.contains(PermissionType.UpdateTerritory) ||
                            perms.contains(PermissionType.ViewTerritory),
                    pubViewAll = currentSessionData.whoami.settings.territory.pubViewAll == true,
                    congregationUsers = currentSessionData.congregationUsers
                )
            }
        }
    }

    /**
     * force becomes ignoreCache for each loader. Records are skipped when canViewRecords is still
     * false, for instance before the session arrives.
     */
    fun onRefresh(force: Boolean = false) {
        getTerritory(force)
        getAddresses(force)
        getMyTerritories(force)
        if (uiState.value.canViewRecords) getRecords(force)
    }

    /**
     * Each emission replaces territoryStatus; failures are also passed to onError so the screen
     * can report them.
     */
    private fun getTerritory(ignoreCache: Boolean) {
        repository.getTerritory(territoryId, ignoreCache)
            .onEach { _uiState.update { state -> state.copy(territoryStatus = it) } }
            .onEachFailure { onError(it) }
            .launchIn(viewModelScope)
    }

    private fun getAddresses(ignoreCache: Boolean) {
        repository.getAddresses(territoryId, ignoreCache)
            .onEach { _uiState.update { state -> state.copy(addressesStatus = it) } }
            .onEachFailure { onError(it) }
            .launchIn(viewModelScope)
    }

    private fun getMyTerritories(ignoreCache: Boolean) {
        repository.getMyTerritories(ignoreCache)
            .onEach { _uiState.update { state -> state.copy(myTerritoriesStatus = it) } }
            .onEachFailure { onError(it) }
            .launchIn(viewModelScope)
    }

    private fun getRecords(ignoreCache: Boolean) {
        repository.getRecords(false, ignoreCache)
            .onEach { _uiState.update { state -> state.copy(recordsStatus = it) } }
            .onEachFailure { onError(it) }
            .launchIn(viewModelScope)
    }

    /**
     * Runs one change, then reloads what it touched (check-outs also change the session's
     * territories, shown on Home).
     */
    private fun <T : Any> onAction(work: Flow<AsyncWork<T>>, afterSuccess: () -> Unit) {
        // All actions share actionStatus, so it reflects only the latest change; afterSuccess runs
        // for a success emission.
        work.onEach { _uiState.update { state -> state.copy(actionStatus = it) } }
            .onEachFailure { onError(it) }
            .onEachSuccess { afterSuccess() }
            .launchIn(viewModelScope)
    }

    /**
     * Reloads are forced so the cache cannot show the state from before the change;
     * refreshUserSession updates the session's territories.
     */
    private fun afterCheckOutChange() {
        getMyTerritories(true)
        if (uiState.value.canViewRecords) getRecords(true)
        refreshUserSession()
    }

    fun onCheckOut() = onAction(repository.checkOutMine(territoryId)) { afterCheckOutChange() }

    fun onReturn() = onAction(repository.returnMine(territoryId)) { afterCheckOutChange() }

    /**
     * Ending a record means saving a copy with endStr set to today's ISO date; it then reloads
     * like a check-out or return.
     */
    fun onReturnRecord(record: TerritoryRecord) =
        onAction(repository.saveRecord(record.copy(endStr = LocalDate.now().toString()))) { afterCheckOutChange() }

    fun onShareSheet(show: Boolean) {
        _uiState.update { it.copy(showShareSheet = show) }
        // Share users are fetched only when the sheet opens and no successful list exists yet, so
        // an absent or failed load is retried on the next open.
        if (show && uiState.value.shareUsersStatus?.isSuccessful != true) {
            repository.getShareUsers()
                .onEach { _uiState.update { state -> state.copy(shareUsersStatus = it) } }
                .onEachFailure { onError(it) }
                .launchIn(viewModelScope)
        }
    }

    /**
     * Id 0 marks a new share; the end date is sent as an ISO string. Shares come from the
     * territory, so success closes the sheet and reloads the territory.
     */
    fun onShare(userId: Int, end: LocalDate, notes: String?) =
        onAction(repository.addShare(TerritoryShare(0, territoryId, userId, end.toString(), notes))) {
            _uiState.update { it.copy(showShareSheet = false) }
            getTerritory(true)
        }

    fun onDeleteShare(share: TerritoryShare) = onAction(repository.deleteShare(share)) { getTerritory(true) }

    /**
     * The status is stamped with the user's uuid and today's date; shareStatuses are read from the
     * territory, hence the territory reload.
     */
    fun onReturnShare(status: TerritoryShareStatusType) =
        onAction(
            repository.returnShare(
                TerritoryShareStatus(0, authenticatedUserUuid, territoryId, LocalDate.now().toString(), status, null)
            )
        ) { getTerritory(true) }

    /**
     * A null status is allowed. The reload updates addressesStatus, which addresses prefers over
     * the territory's own list.
     */
    fun onChangeAddressStatus(address: TerritoryAddress, status: TerritoryAddressStatus?) =
        onAction(repository.saveAddress(address.copy(status = status))) { getAddresses(true) }

    fun onChangeAddressSort(sort: TerritoryAddressSort) {
        _uiState.update { it.copy(addressSort = sort) }
    }

    /**
     * Null for both clears the filter; otherwise a null part is left as it is.
     */
    fun onChangeAddressFilter(tags: Set<HGTag>?, status: Set<TerritoryAddressStatus>?) {
        // Example: with a filter of tags {A}, calling (null, {Done}) gives tags {A} and status
        // {Done}. Calling (emptySet, null) then clears the tag filter but keeps {Done}, since an
        // empty set does not filter.
        _uiState.update {
            it.copy(
                addressFilter = if (tags == null && status == null) null
                else (it.addressFilter ?: AddressFilter()).let { filter ->
                    filter.copy(tags = tags ?: filter.tags, status = status ?: filter.status)
                }
            )
        }
    }

    /**
     * The setting is saved before the state changes, so later screens open with the same map type.
     */
    fun onMapTypeChange(mapType: MapType) {
        globalSettingsRepo.territoryMapType = mapType
        _uiState.update { it.copy(mapType = mapType) }
    }
}
