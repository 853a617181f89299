/*
 * Holds the state of the publisher's territory list screen in one StateFlow of UIState and turns
 * repository results into it. When the session is created, the user id, the request settings and
 * the canViewAll flag are copied in. onRefresh then starts the repository flows, and each
 * AsyncWork they emit is written into its own status field. The derived lists and flags are
 * computed lazily from each immutable state copy. A request that is saved or deleted successfully
 * reloads the user's requests with the cache bypassed. onRefresh reads canViewAll, so the full
 * territory list is only fetched if the session has already been created.
 */
package com.weldato.hourglasstime.ui.territories

import androidx.compose.runtime.Immutable
import androidx.lifecycle.viewModelScope
import com.weldato.hourglasstime.models.AsyncWork
import com.weldato.hourglasstime.models.PermissionType
import com.weldato.hourglasstime.models.Territory
import com.weldato.hourglasstime.models.TerritoryRequest
import com.weldato.hourglasstime.models.TerritoryUser
import com.weldato.hourglasstime.repository.TerritoryRepository
import com.weldato.hourglasstime.ui.AuthenticatedViewModel
import com.weldato.hourglasstime.ui.utils.onEachFailure
import com.weldato.hourglasstime.ui.utils.onEachSuccess
import com.weldato.hourglasstime.ui.utils.successValue
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import org.koin.android.annotation.KoinViewModel
import org.koin.java.KoinJavaComponent

/**
 * The publisher's own territories and requests; every territory too when the congregation lets
 * publishers view all, or the user may view territories.
 */
@KoinViewModel
class TerritoryListViewModel : AuthenticatedViewModel() {
    /**
     * Resolved through Koin the first time it is used, not when the view model is built.
     */
    private val repository: TerritoryRepository by KoinJavaComponent.inject(TerritoryRepository::class.java)

    /**
     * Every change makes a new copy through _uiState.update, so each lazy value below is worked
     * out at most once per copy and always matches the fields of that copy.
     */
    @Immutable
    data class UIState(
        val authUserId: Int = 0,
        val canRequest: Boolean = false,
        val canViewAll: Boolean = false,
        val maxTerritoriesRequest: Int? = null,
        val showRequestSheet: Boolean = false,
        val searchQuery: String = "",
        val myTerritoriesStatus: AsyncWork<List<TerritoryUser>>? = null,
        val myRequestsStatus: AsyncWork<List<TerritoryRequest>>? = null,
        val territoriesStatus: AsyncWork<List<Territory>>? = null,
        val saveRequestStatus: AsyncWork<TerritoryRequest>? = null,
        val deleteRequestStatus: AsyncWork<Unit>? = null,
    ) {
        // A status that is still null has never started, so it does not count as loading. Any
        // single request in flight, such as a delete, makes the whole screen report loading.
        val loading by lazy {
            listOf(
                myTerritoriesStatus,
                myRequestsStatus,
                territoriesStatus,
                saveRequestStatus,
                deleteRequestStatus
            ).any { it?.isInFlight == true }
        }

        // The list is empty until the first success and is sorted by the model's natural ordering.
        // myRequests below follows the same rule.
        val myTerritories by lazy { myTerritoriesStatus?.successValue?.sorted() ?: listOf() }

        val myRequests by lazy { myRequestsStatus?.successValue?.sorted() ?: listOf() }

        // Enabled territories whose description holds the search text, in territory order.
        val territories by lazy {
            // The query is trimmed before matching, so a query of only spaces becomes "" and
            // matches every enabled territory.
            territoriesStatus?.successValue
                ?.filter { !it.disabled && it.description.contains(searchQuery.trim(), ignoreCase = true) }
                ?.sorted()
                ?: listOf()
        }

        // The same rule as the territory servant's: shown while the user holds fewer than the
        // limit, which defaults to 2.
        val showRequestButton by lazy {
            // Example: with no limit set and two territories held, 2 < 2 is false and the button
            // is hidden; with one territory it shows, unless a load is in flight.
            canRequest && !loading && myTerritories.size < (maxTerritoriesRequest ?: 2)
        }
    }

    /**
     * Only this view model writes the state; the UI gets the read-only view below.
     */
    private val _uiState = MutableStateFlow(UIState())
    internal val uiState: StateFlow<UIState> by lazy { _uiState.asStateFlow() }

    init {
        // canViewAll is true when the congregation setting is exactly true (null counts as false)
        // or the user holds either the view or the update territory permission.
        onSessionCreated {
            val settings = currentSessionData.whoami.settings.territory
            val perms = currentSessionData.permissions
            _uiState.update {
                it.copy(
                    authUserId = currentSessionData.authenticatedUser.id,
                    canRequest = settings.allowRequests,
                    maxTerritoriesRequest = settings.maxTerritoriesRequest,
                    canViewAll = settings.pubViewAll == true ||
                            perms.contains(PermissionType.ViewTerritory) ||
                            perms.contains(PermissionType.UpdateTerritory)
                )
            }
        }
    }

    /**
     * force is passed on to the repository as its ignore-cache flag, so a pull to refresh can
     * bypass cached data. Every emission, including in-flight and failure states, is written into
     * the state, and failures are also passed to onError.
     */
    fun onRefresh(force: Boolean = false) {
        repository.getMyTerritories(force)
            .onEach { _uiState.update { state -> state.copy(myTerritoriesStatus = it) } }
            .onEachFailure { onError(it) }
            .launchIn(viewModelScope)
        getMyRequests(force)
        // This uses the canViewAll value at the moment of the call. If it is false,
        // territoriesStatus stays null and the territories list stays empty.
        if (uiState.value.canViewAll) {
            repository.getTerritories(force)
                .onEach { _uiState.update { state -> state.copy(territoriesStatus = it) } }
                .onEachFailure { onError(it) }
                .launchIn(viewModelScope)
        }
    }

    /**
     * Used by onRefresh and, with the cache bypassed, after a successful save or delete, so the
     * request list shows the change.
     */
    private fun getMyRequests(ignoreCache: Boolean) {
        repository.getMyRequests(ignoreCache)
            .onEach { _uiState.update { state -> state.copy(myRequestsStatus = it) } }
            .onEachFailure { onError(it) }
            .launchIn(viewModelScope)
    }

    fun onChangeSearchQuery(query: String) {
        _uiState.update { it.copy(searchQuery = query) }
    }

    fun onRequestSheet(show: Boolean) {
        _uiState.update { it.copy(showRequestSheet = show) }
    }

    fun onRequestTerritory(notes: String) {
        // The request carries the authUserId from the current state, which is 0 until the session
        // has been created.
        repository.saveRequest(TerritoryRequest(userId = uiState.value.authUserId, notes = notes))
            .onEach { _uiState.update { state -> state.copy(saveRequestStatus = it) } }
            .onEachFailure { onError(it) }
            .onEachSuccess {
                // On success the sheet closes and the requests are fetched again without the
                // cache, so the new request appears in the list.
                _uiState.update { it.copy(showRequestSheet = false) }
                getMyRequests(true)
            }
            .launchIn(viewModelScope)
    }

    /**
     * The status is tracked in its own field, so a delete in flight also makes loading true and
     * hides the request button.
     */
    fun onDeleteRequest(request: TerritoryRequest) {
        repository.deleteRequest(request)
            .onEach { _uiState.update { state -> state.copy(deleteRequestStatus = it) } }
            .onEachFailure { onError(it) }
            .onEachSuccess { getMyRequests(true) }
            .launchIn(viewModelScope)
    }
}
