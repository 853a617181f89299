/*
 * Backs a territory screen by keeping one immutable UIState in a MutableStateFlow and replacing it
 * through copy on every change. The block given to onSessionCreated fills in the user, permission
 * and settings fields. The refresh and action methods collect repository flows and write each
 * AsyncWork emission into the matching status field. Lists such as sorted, available or owned
 * territories are derived lazily inside UIState from those statuses. checkOut needs a request
 * chosen through onSelectRequest first. A successful checkout reloads records, closes the sheet
 * and deletes the request, which in turn reloads requests.
 */
package com.weldato.hourglasstime.ui.territories

import androidx.compose.runtime.Immutable
import androidx.lifecycle.viewModelScope
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.weldato.hourglasstime.models.AsyncWork
import com.weldato.hourglasstime.models.HGPseudoTag
import com.weldato.hourglasstime.models.HGTag
import com.weldato.hourglasstime.models.PermissionType
import com.weldato.hourglasstime.models.Territory
import com.weldato.hourglasstime.models.TerritoryRecord
import com.weldato.hourglasstime.models.TerritoryRequest
import com.weldato.hourglasstime.models.TerritoryUser
import com.weldato.hourglasstime.models.User
import com.weldato.hourglasstime.repository.TerritoryRepository
import com.weldato.hourglasstime.ui.AuthenticatedViewModel
import com.weldato.hourglasstime.ui.utils.Either
import com.weldato.hourglasstime.ui.utils.successValue
import com.weldato.hourglasstime.ui.utils.onEachFailure
import com.weldato.hourglasstime.ui.utils.onEachSuccess
import java.time.LocalDate
import kotlin.comparisons.naturalOrder
import kotlin.comparisons.then
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import org.koin.android.annotation.KoinViewModel
import org.koin.java.KoinJavaComponent

@KoinViewModel
class TerritoryServantViewModel : AuthenticatedViewModel() {
    /**
     * Resolved from Koin the first time the repository is used, not when the view model is built.
     */
    private val repository: TerritoryRepository by KoinJavaComponent.inject(TerritoryRepository::class.java)

    /**
     * Picks the key for enabledTerritories and whether to reverse its final order;
     * disabledTerritories ignores it.
     */
    data class ListSort(
        val property: TerritorySort = TerritorySort.Name,
        val reverseDirection: Boolean = false
    )

    enum class TerritorySort {
        Name, Assigned, Completed
    }

    /**
     * Every copy is a new instance, so each lazy value below is computed at most once per state
     * and recomputed for the next state.
     */
    @Immutable
    data class UIState(
        val authUserId: Int = 0,
        val canRequest: Boolean = false,
        val isSGO: Boolean = false,
        val users: List<User> = listOf(),
        val selectedRequest: TerritoryRequest? = null,
        val showCheckoutSheet: Boolean = false,
        val showRequestSheet: Boolean = false,
        val checkoutDisplayCount: Int = 10,
        val territoryRequestsStatus: AsyncWork<List<TerritoryRequest>>? = null,
        val territoriesStatus: AsyncWork<List<Territory>>? = null,
        val territoryRecordsStatus: AsyncWork<List<TerritoryRecord>>? = null,
        val deleteRequestStatus: AsyncWork<Unit>? = null,
        val saveTerritoryRequestStatus: AsyncWork<TerritoryRequest>? = null,
        val checkoutTerritoryRecordStatus: AsyncWork<TerritoryRecord>? = null,
        val searchQuery: String = "",
        val sort: ListSort = ListSort(),
        val checkoutTags: Set<Either<HGTag, HGPseudoTag>> = setOf(),
        val allTerritoryTags: Set<HGTag> = setOf(),
        val maxTerritoriesRequest: Int? = null,
        val canViewTerritories: Boolean = false,
    ) {
        /**
         * A status that is still null has never started and counts as idle, so loading is false
         * before any fetch.
         */
        val loading by lazy {
            listOf(
                territoryRequestsStatus,
                territoriesStatus,
                territoryRecordsStatus,
                deleteRequestStatus,
                saveTerritoryRequestStatus,
                checkoutTerritoryRecordStatus
            ).any { it?.isInFlight == true }
        }

        /**
         * The helpers below and checkedOutTo take the last matching entry in this sorted order as
         * a territory's latest record.
         */
        val records by lazy {
            territoryRecordsStatus?.successValue?.sorted()
                ?: listOf()
        }

        val requests by lazy {
            territoryRequestsStatus?.successValue?.sorted()
                ?: listOf()
        }

        /**
         * associateBy keeps the last territory when ids repeat.
         */
        val territories by lazy {
            territoriesStatus
                ?.successValue?.associateBy { it.id }
                ?: mapOf()
        }

        /**
         * A territory with no returned record gets LocalDate.MIN, so it sorts first in ascending
         * Completed order.
         */
        private fun lastCheckedIn(territory: Territory): LocalDate {
            return records.findLast {
                it.territoryId == territory.id && it.end != null
            }?.end ?: LocalDate.MIN
        }

        /**
         * Only the latest record counts. A checked-out territory yields its start date, or MIN if
         * start is null. Any other territory yields MAX, so in ascending Assigned order it comes
         * after every checked-out one.
         */
        private fun checkOutDate(territory: Territory): LocalDate {
            val record = records.findLast { it.territoryId == territory.id }
            return if (record != null && record.isCheckedOut) {
                record.start ?: LocalDate.MIN
            } else {
                LocalDate.MAX
            }
        }

        /**
         * Drops disabled territories, sorts by the chosen key and breaks ties by natural order,
         * then reverses the whole list if asked. For example, under Assigned, territories checked
         * out on March 1 and March 5 come first in that order, and territories not checked out
         * come last.
         */
        val enabledTerritories by lazy {
            val terrs = territories.values.filter { !it.disabled }
            try {
                when (sort.property) {
                    TerritorySort.Name -> {
                        terrs.sorted()
                    }

                    TerritorySort.Assigned -> {
                        terrs.sortedWith(
                            compareBy<Territory> { checkOutDate(it) }.then(naturalOrder())
                        )
                    }

                    TerritorySort.Completed -> {
                        terrs.sortedWith(
                            compareBy<Territory> { lastCheckedIn(it) }.then(naturalOrder())
                        )
                    }
                }
                    .let { if (sort.reverseDirection) it.reversed() else it }
            } catch (t: Throwable) {
                // If sorting throws, the error is logged and the filtered list is returned in map
                // order rather than crashing the screen.
                FirebaseCrashlytics.getInstance().recordException(t)
                terrs
            }
        }

        /**
         * Always in natural order, whatever the selected sort.
         */
        val disabledTerritories by lazy {
            territoriesStatus?.successValue?.filter { it.disabled }?.sorted()
                ?: listOf()
        }

        /**
         * Builds the checkout candidates. Territories with no record come first, in natural order.
         * Next come territories not currently checked out, one record each. sortedByDescending
         * followed by distinctBy keeps the newest record by start, or by end when start is null.
         * The list is then re-sorted ascending so the least recently used come first. The filter
         * and take below then cut it to checkoutDisplayCount.
         */
        val availableRecords by lazy {
            val recordTerrs = records.map { it.territoryId }.toSet()
            val checkedOutTerrs =
                records.filter { it.isCheckedOut }.map { it.territoryId }.toSet()
            // Territories that have never had a record get a placeholder record with a negative id
            val recordlessTerritories =
                territories.values.filter { !recordTerrs.contains(it.id) }.sorted()
                    .map {
                        TerritoryRecord(-it.id, it.id, 0)
                    }
            (recordlessTerritories + records.filter { !checkedOutTerrs.contains(it.territoryId) }
                .sortedByDescending { it.start ?: it.end }
                .distinctBy { it.territoryId }
                .sortedBy { it.start ?: it.end })
                .filter { record ->
                    val territory = territories[record.territoryId] ?: return@filter false
                    if (territory.disabled) return@filter false
                    // With tags selected, a territory passes if any tag matches. All matches every
                    // territory, NonBusiness matches non-business ones and Untagged matches those
                    // with null or empty tags. A real tag matches a territory tag. With no tags
                    // selected, only non-business territories pass.
                    if (checkoutTags.isNotEmpty()) checkoutTags.any { tag ->
                        tag.rightOrNull == HGPseudoTag.All ||
                                (tag.rightOrNull == HGPseudoTag.NonBusiness && !territory.business) ||
                                (tag.rightOrNull == HGPseudoTag.Untagged && territory.tags.isNullOrEmpty()) ||
                                territory.tags?.any {
                                    // Both id and global must agree, so a global tag and a local
                                    // tag with the same id do not match.
                                    tag.leftOrNull?.id == it.id &&
                                            tag.leftOrNull?.global == it.global
                                } == true
                    }
                    else !territory.business
                }
                .take(checkoutDisplayCount)
        }

        /**
         * Stays empty until both territories and records have loaded. Each territory is listed
         * once, keeping its last record checked out to the signed-in user. Records whose territory
         * is not in the map are dropped.
         */
        val myTerritories by lazy {
            if (territories.isNotEmpty() && records.isNotEmpty()) {
                records
                    .filter { record ->
                        record.userId == authUserId && record.isCheckedOut
                    }
                    .associateBy { it.territoryId }
                    .values
                    .mapNotNull { record ->
                        territories[record.territoryId]?.let { terr ->
                            TerritoryUser(
                                record.id,
                                record.territoryId,
                                record.userId,
                                record.startStr,
                                record.endStr,
                                record.notes,
                                terr,
                                null
                            )
                        }
                    }
            } else listOf()
        }

        /**
         * SGO users see the button even while loading. Others see it while their count is below
         * the limit, which defaults to 2. For example, holding 1 keeps it shown and holding
         * 2 hides it.
         */
        val showRequestButton by lazy {
            if (!canRequest) false
            else if (isSGO) true
            else if (loading) false
            else myTerritories.size < (maxTerritoriesRequest ?: 2)
        }
    }

    /**
     * The public StateFlow is a read-only view of this same flow.
     */
    private val _uiState = MutableStateFlow(UIState())
    internal val uiState: StateFlow<UIState> by lazy { _uiState.asStateFlow() }

    init {
        onSessionCreated {
            // Setting entries whose asEither is null are dropped; a missing setting leaves the
            // selected checkout tags empty.
            val defaultTag =
                currentSessionData.whoami.settings.territory.defaultCheckoutTag?.mapNotNull {
                    it.asEither
                }
                    ?.toSet()
            val perms = currentSessionData.whoami.permissions
            _uiState.update {
                it.copy(
                    authUserId = currentSessionData.authenticatedUser.id,
                    users = currentSessionData.congregationUsers,
                    canRequest = currentSessionData.whoami.settings.territory.allowRequests,
                    isSGO = currentSessionData.authenticatedUser.isGroupSgo,
                    checkoutTags = defaultTag ?: setOf(),
                    checkoutDisplayCount = currentSessionData.whoami.settings.territory.checkoutDisplayCount,
                    maxTerritoriesRequest = currentSessionData.whoami.settings.territory.maxTerritoriesRequest,
                    canViewTerritories = perms.contains(PermissionType.UpdateTerritory) || perms.contains(
                        PermissionType.ViewTerritory
                    )
                )
            }
            // Read after the update above, so the permission check sees the session's values.
            if (uiState.value.canViewTerritories) {
                getAllTerritoryTags()
            }
        }
    }

    /**
     * force is passed as ignoreCache. Until the session block has run, canViewTerritories is false
     * and requests are not fetched.
     */
    fun onRefresh(force: Boolean = false) {
        getTerritories(force)
        getRecords(force)
        if (uiState.value.canViewTerritories) {
            getRequests(force)
        }
    }

    fun onChangeSort(newSort: ListSort) {
        _uiState.update { it.copy(sort = newSort) }
    }

    fun onChangeSearchQuery(query: String) {
        _uiState.update { it.copy(searchQuery = query) }
    }

    /**
     * Also opens the checkout sheet. Passing null opens it with no request, and checkOut then does
     * nothing.
     */
    fun onSelectRequest(request: TerritoryRequest?) {
        _uiState.update { it.copy(selectedRequest = request, showCheckoutSheet = true) }
    }

    fun onCheckoutSheet(show: Boolean) {
        _uiState.update { it.copy(showCheckoutSheet = show) }
    }

    fun onRequestSheet(show: Boolean) {
        _uiState.update { it.copy(showRequestSheet = show) }
    }

    /**
     * Tests end == null rather than isCheckedOut, and returns null when the holder is not in the
     * loaded users list.
     */
    fun checkedOutTo(territory: Territory): User? {
        val record = _uiState.value.records.findLast { it.territoryId == territory.id }
        return if (record != null && record.end == null) {
            _uiState.value.users.firstOrNull { it.id == record.userId }
        } else null
    }

    fun checkOut(territory: Territory) {
        // Without a selected request there is no user to assign, so nothing is sent.
        val request = uiState.value.selectedRequest ?: return
        repository.checkOut(territory, request.userId)
            .onEach {
                _uiState.update { state -> state.copy(checkoutTerritoryRecordStatus = it) }
            }
            .onEachFailure { exception ->
                onError("Error: ${exception.message}")
            }
            .onEachSuccess {
                // Reloads with the cache allowed so the territory drops out of availableRecords.
                getRecords(false)
                _uiState.update { it.copy(selectedRequest = null, showCheckoutSheet = false) }
                // Removes the fulfilled request; deleteRequest reloads the request list when it
                // succeeds.
                deleteRequest(request)
            }
            .launchIn(viewModelScope)
    }

    /**
     * Each status emission is stored, a failure is shown through onError and success triggers a
     * request reload.
     */
    fun deleteRequest(request: TerritoryRequest) {
        repository.deleteRequest(request)
            .onEach {
                _uiState.update { state -> state.copy(deleteRequestStatus = it) }
            }
            .onEachFailure { exception ->
                onError("Error: ${exception.message}")
            }
            .onEachSuccess { getRequests(false) }
            .launchIn(viewModelScope)
    }

    /**
     * Each call launches another collector in viewModelScope. Every AsyncWork emission, including
     * the in-flight one, replaces territoryRequestsStatus, so loading follows it.
     */
    private fun getRequests(ignoreCache: Boolean = false) {
        repository.getRequests(ignoreCache)
            .onEach {
                _uiState.update { state -> state.copy(territoryRequestsStatus = it) }
            }
            .onEachFailure { exception ->
                onError("Error: ${exception.message}")
            }
            .launchIn(viewModelScope)
    }

    /**
     * The first argument is always false here; only the cache flag varies.
     */
    private fun getRecords(ignoreCache: Boolean = false) {
        repository.getRecords(false, ignoreCache)
            .onEach {
                _uiState.update { state -> state.copy(territoryRecordsStatus = it) }
            }
            .onEachFailure { exception ->
                onError("Error: ${exception.message}")
            }
            .launchIn(viewModelScope)
    }

    private fun getTerritories(ignoreCache: Boolean = false) {
        repository.getTerritories(ignoreCache)
            .onEach {
                _uiState.update { state -> state.copy(territoriesStatus = it) }
            }
            .onEachFailure { exception ->
                onError("Error: ${exception.message}")
            }
            .launchIn(viewModelScope)
    }

    /**
     * After a successful save the request list is reloaded so the new request shows.
     */
    fun onRequestTerritory(request: TerritoryRequest) {
        repository.saveRequest(request)
            .onEach {
                _uiState.update { state -> state.copy(saveTerritoryRequestStatus = it) }
            }
            .onEachFailure { exception ->
                onError("Error: ${exception.message}")
            }
            .onEachSuccess { getRequests(false) }
            .launchIn(viewModelScope)
    }

    /**
     * Only success values reach the state; failures neither set a status nor call onError.
     */
    private fun getAllTerritoryTags() {
        repository.getTerritoryTags()
            .onEachSuccess { opps ->
                _uiState.update {
                    it.copy(
                        allTerritoryTags = opps.toSet()
                    )
                }
            }
            .launchIn(viewModelScope)
    }

    /**
     * Replaces the whole selection; availableRecords is filtered with it on the next state.
     */
    fun setCheckoutTags(tags: Set<Either<HGTag, HGPseudoTag>>) {
        _uiState.update { it.copy(checkoutTags = tags) }
    }
}
