/*
 * Backs a screen showing one user's details. It keeps a UIState in a StateFlow, fills it from
 * session data once a session exists, and then loads the user and, when permitted, that user's
 * address from UserRepository. Later session changes refresh permissions and the formatter and
 * reload the data. Edits pass permission checks before they reach state. Saving writes the address
 * first, only when it can be saved, and then the user details, and it skips the user save if the
 * address save did not succeed. UIState's helper methods fold each AsyncWork status into a new
 * copy of the state.
 */
package com.weldato.hourglasstime.ui.publishers.publisher

import androidx.lifecycle.viewModelScope

import com.weldato.hourglasstime.models.Address
import com.weldato.hourglasstime.models.AsyncWork
import com.weldato.hourglasstime.models.Invite
import com.weldato.hourglasstime.models.PermissionType
import com.weldato.hourglasstime.models.User
import com.weldato.hourglasstime.repository.UserRepository
import com.weldato.hourglasstime.ui.AuthenticatedViewModel
import com.weldato.hourglasstime.ui.PermissionsState
import com.weldato.hourglasstime.ui.utils.Formatters
import com.weldato.hourglasstime.ui.utils.successValue
import com.weldato.hourglasstime.ui.utils.isAdmin
import com.weldato.hourglasstime.ui.utils.onEachFailure
import com.weldato.hourglasstime.ui.utils.onEachFailureOrNull

import java.time.format.DateTimeFormatter
import java.util.Locale

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.flow.updateAndGet

import org.koin.android.annotation.KoinViewModel
import org.koin.core.annotation.InjectedParam
import org.koin.java.KoinJavaComponent

@KoinViewModel
class UserDetailsViewModel(
    @InjectedParam private val userId: Int,
) : AuthenticatedViewModel() {
    /**
     * Resolved lazily through Koin on first use, not passed in by the constructor.
     */
    private val repository: UserRepository by KoinJavaComponent.inject(UserRepository::class.java)
    private val _uiState = MutableStateFlow(UIState())
    internal val uiState: StateFlow<UIState> by lazy { _uiState.asStateFlow() }
    /**
     * Holds the running refresh collection so that the next refresh can cancel it and two loads
     * never write to the state at once.
     */
    private var refreshJob: Job? = null

    init {
        onSessionCreated {
            // groupName ends up empty when the user is not among allowedUsers or its groupId has
            // no matching group.
            val groupMap = currentSessionData.fsGroups.associateBy { it.id }
            val user = currentSessionData.allowedUsers.find { it.id == userId }
            _uiState.update {
                it.copy(
                    permissions = currentSessionData.permissions,
                    dateTimeFormatter = currentSessionData.dateTimeFormatter,
                    allowedUsers = currentSessionData.allowedUsers,
                    user = user,
                    authenticatedUser = currentSessionData.authenticatedUser,
                    groupName = groupMap[user?.groupId]?.displayName(currentSessionData) ?: "",
                )
            }
            // Runs after the state update because refreshUserAndAddress reads the permissions from
            // _uiState.value.
            refreshUserAndAddress()
        }

        // Later session changes update permissions and formatting, then reload
        sessionRepo
            .sessionDataStatus
            .filterNotNull()
            .drop(1)
            .onEach { sessionData ->
                _uiState.update {
                    it.copy(permissions = sessionData.permissions, dateTimeFormatter = sessionData.dateTimeFormatter)
                }
                // Reloads with the new permissions, which were just written to the state.
                refreshUserAndAddress()
            }
            .launchIn(viewModelScope)
    }

    /**
     * Each call starts a new collection in viewModelScope; the earlier collection is cancelled
     * first.
     */
    fun refreshUserAndAddress(force: Boolean = false) {
        // Cancels before the permission check, so a user who has lost the view permission also
        // stops any earlier load.
        refreshJob?.cancel()
        if (_uiState.value.hasViewUserDetailsPermission) {
            // Each user status is stored first and then drives the address step, so the address
            // lookup sees the freshly loaded addressId.
            refreshJob = repository
                .getUser(userId = userId, force = force)
                .onEachFailure { onError(it) }
                .onEach { userStatus -> _uiState.update { it.onRefreshUserStatus(userStatus) } }
                .transformLatest { userStatus ->
                    val uiState = uiState.value
                    emitAll(
                        if (userStatus.isSuccessful && uiState.hasViewAddressPermission) {
                            // transformLatest drops the address load for an older user status when
                            // a newer one arrives. If the user has no addressId, a successful null
                            // is emitted instead.
                            uiState.user?.addressId?.let { id -> repository.getAddress(addressId = id) } ?: flowOf(
                                AsyncWork.Successful<Address?>(null),
                            )
                        } else {
                            // A successful null leaves userAddress and addressId unchanged in
                            // onUserAddressStatus. This branch covers a user load that is in
                            // flight or failed, and missing address permission.
                            flowOf(AsyncWork.Successful<Address?>(null))
                        },
                    )
                }
                .onEach { addressStatus ->
                    if (addressStatus is AsyncWork.Failure) {
                        // The failure is reported and also stored, so userAddressStatus still
                        // records the failure.
                        onError(addressStatus.throwable)
                    }
                    _uiState.update { it.onUserAddressStatus(addressStatus) }
                }
                .launchIn(viewModelScope)
        }
    }

    fun onUserDetailsChange(user: User) {
        // An edit made without update rights is silently dropped and the state stays unchanged.
        if (uiState.value.canUpdateUser) {
            _uiState.update { it.copy(user = user) }
        }
    }

    fun onUserAddressChange(address: Address) {
        // An address edit made without address update rights is ignored in the same way.
        if (uiState.value.canUpdateAddress) {
            _uiState.update { it.copy(userAddress = address) }
        }
    }

    fun onSaveUserStatus(status: AsyncWork<User>?) {
        _uiState.update {
            it.onSaveUserStatus(userStatus = status)
        }
    }

    fun onSaveDismiss() {
        // Only resets the flag. saveUserStatus keeps its last value.
        _uiState.update { it.copy(saveCompleted = false) }
    }

    fun onSaveUserDetails() {
        // Replaced after each address save status, so the user save uses the user whose addressId
        // was taken from the saved address.
        var updatedState = uiState.value
        val user = updatedState.user
        if (user != null) {
            val userAddress = uiState.value.userAddress
            repository
                .run {
                    // With no address, or one that cannot be saved, a single null goes on and the
                    // user details are saved right away.
                    if (userAddress == null || !userAddress.canBeSaved) {
                        flowOf(null)
                    } else {
                        saveUserAddress(userId = user.id, address = userAddress)
                            .onEachFailure { onError(it) }
                            .onEach { status -> updatedState = _uiState.updateAndGet { it.onUserAddressSavedStatus(status) } }
                    }
                }
                .transformLatest { status ->
                    emitAll(
                        if (status != null && !status.isSuccessful) {
                            // An in-progress or failed address save emits null instead of saving
                            // the user. Because of transformLatest, a later successful status
                            // still starts the user save.
                            flowOf(null)
                        } else {
                            // Never null here, because user was non-null at the start and
                            // onUserAddressStatus only copies it.
                            repository.saveUserDetails(updatedState.user!!)
                        },
                    )
                }
                .onEachFailureOrNull { onError(it) }
                .onEach { userStatus ->
                    _uiState.update {
                        // A null status clears saveUserStatus and leaves saveCompleted false.
                        it.onSaveUserStatus(userStatus)
                    }
                }
                .launchIn(viewModelScope)
        }
    }

    /**
     * The derived flags are lazy, so they are computed once for each copy. Every copy made by
     * update recomputes them from its own fields.
     */
    data class UIState(
        override val permissions: List<PermissionType> = emptyList(),
        val showReportsOnly: Boolean = false,
        val user: User? = null,
        val userAddress: Address? = null,
        val authenticatedUser: User? = null,
        val dateTimeFormatter: DateTimeFormatter = Formatters.mediumDate.withLocale(Locale.getDefault()),
        val refreshUserStatus: AsyncWork<User>? = null,
        val userAddressStatus: AsyncWork<Address?>? = null,
        val saveUserStatus: AsyncWork<User>? = null,
        val inviteStatus: AsyncWork<Invite>? = null,
        val lastUpdatedReport2: Int? = null,
        val isUserViewReadOnly: Boolean = true,
        val currentViewIsReport: Boolean = true,
        val qrInviteUrl: String? = null,
        val saveCompleted: Boolean = false,
        val allowedUsers: List<User> = emptyList(),
        val groupName: String = "",
    ) : PermissionsState(permissions = permissions) {
        /**
         * This is also true when both users are null, since null equals null.
         */
        private val isAuthenticatedUser by lazy { authenticatedUser?.id == user?.id }

        /**
         * The save status is not counted here, so a running save does not by itself mark the
         * screen as loading.
         */
        val isLoading by lazy {
            refreshUserStatus?.isInFlight == true ||
                userAddressStatus?.isInFlight == true ||
                inviteStatus?.isInFlight == true
        }

        /**
         * Group rights cover only users in the editor's own group. An editor with groupId 3 may
         * change a user with groupId 3 but not one with groupId 5, and a null groupId never
         * matches.
         */
        val canUpdateUser by lazy {
            hasUpdateUsersPermission || (
                hasUpdateUsersContactInfoGroupPermission &&
                    user != null &&
                    authenticatedUser?.groupId != null &&
                    authenticatedUser.groupId == user.groupId
                )
        }

        val hasViewUserDetailsPermission by lazy {
            permissions.isAdmin || hasViewUsersPermission
        }

        /**
         * The authenticated user may always see their own address.
         */
        val hasViewAddressPermission by lazy {
            permissions.isAdmin || isAuthenticatedUser || hasViewAddressesPermission
        }

        /**
         * Unlike canUpdateUser, this check also accepts admin rights directly.
         */
        val canUpdateAddress by lazy {
            // With the group permission, the authenticated user's group id must be set and match.
            permissions.isAdmin || hasUpdateAddressesPermission || (hasUpdateAddressesGroupPermission && authenticatedUser?.groupId != null && authenticatedUser.groupId == user?.groupId)
        }

        /**
         * successValue is null while in progress or on failure, so the previously loaded user
         * stays visible.
         */
        fun onRefreshUserStatus(userStatus: AsyncWork<User>?): UIState =
            copy(user = userStatus?.successValue ?: user, refreshUserStatus = userStatus)

        /**
         * saveCompleted is true only for a successful status. In-progress, failure and null all
         * set it to false.
         */
        fun onSaveUserStatus(userStatus: AsyncWork<User>?): UIState =
            copy(
                user = userStatus?.successValue ?: user,
                saveUserStatus = userStatus,
                saveCompleted = userStatus != null && userStatus.isSuccessful,
            )

        /**
         * A loaded address with id 7 sets user.addressId to 7. A null or failed result keeps both
         * the old addressId and the old address.
         */
        fun onUserAddressStatus(userAddressStatus: AsyncWork<Address?>?): UIState {
            return copy(
                user = user?.copy(addressId = userAddressStatus?.successValue?.id ?: user.addressId),
                userAddress = userAddressStatus?.successValue ?: userAddress,
                userAddressStatus = userAddressStatus,
            )
        }

        /**
         * Rebuilds each case of the AsyncWork<Address> save result as AsyncWork<Address?> so that
         * the save result reuses the same merging as a loaded address.
         */
        fun onUserAddressSavedStatus(savedStatus: AsyncWork<Address>): UIState =
            onUserAddressStatus(
                userAddressStatus =
                    when (savedStatus) {
                        is AsyncWork.InProgress -> AsyncWork.InProgress()
                        is AsyncWork.Failure -> AsyncWork.Failure(throwable = savedStatus.throwable)
                        is AsyncWork.Successful -> AsyncWork.Successful(savedStatus.successValue)
                    },
            )
    }
}
