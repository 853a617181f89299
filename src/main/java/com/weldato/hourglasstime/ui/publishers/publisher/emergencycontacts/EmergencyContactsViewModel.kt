/*
 * Drives the emergency-contact screen for one user through a single UI state flow. Once a session
 * exists, it copies the permissions and signed-in user into that state and loads the user, whose
 * contacts fill the list. Editing keeps one draft contact in state. Saving sends the draft to the
 * repository, clears it on success and reloads the user. Each repository status is mirrored into
 * state, so the view derives loading and update rights from it.
 */
package com.weldato.hourglasstime.ui.publishers.publisher.emergencycontacts

import androidx.lifecycle.viewModelScope
import com.weldato.hourglasstime.models.AsyncWork
import com.weldato.hourglasstime.models.EmergencyContact
import com.weldato.hourglasstime.models.PermissionType
import com.weldato.hourglasstime.models.User
import com.weldato.hourglasstime.repository.UserRepository
import com.weldato.hourglasstime.ui.AuthenticatedViewModel
import com.weldato.hourglasstime.ui.PermissionsState
import com.weldato.hourglasstime.ui.utils.isAdmin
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
import org.koin.core.annotation.InjectedParam
import org.koin.java.KoinJavaComponent

@KoinViewModel
class EmergencyContactsViewModel(
    @InjectedParam private val userId: Int
) : AuthenticatedViewModel() {

    private val userRepository: UserRepository by KoinJavaComponent.inject(UserRepository::class.java)

    /**
     * Lazy because _uiState is declared below; deferring the read until first use means the
     * backing flow is already initialised.
     */
    internal val uiState: StateFlow<UIState> by lazy {
        _uiState.asStateFlow()
    }

    private val _uiState = MutableStateFlow(UIState())

    init {
        onSessionCreated {
            _uiState.update {
                it.copy(
                    permissions = currentSessionData.permissions,
                    authenticatedUser = currentSessionData.authenticatedUser,
                )
            }
            // Runs after the session data is copied, so permission checks see the signed-in user
            // while the load is in flight.
            refreshUser()
        }
    }

    fun onAddEmergencyContact() {
        // Starts a blank draft with id 0 and an empty name; it exists only in state until saved.
        val emergencyContact = EmergencyContact(id = 0, name = "")
        _uiState.update {
            it.copy(emergencyContact = emergencyContact)
        }
    }

    fun onEmergencyContactChangedOrSelected(emergencyContact: EmergencyContact?) {
        _uiState.update {
            it.copy(emergencyContact = emergencyContact)
        }
    }

    fun onSaveEmergencyContact() {
        // With no draft there is nothing to send, so no repository call is made.
        val emergencyContact = _uiState.value.emergencyContact ?: return
        val flow = userRepository.saveEmergencyContact(userId, emergencyContact)
        flow
            .onEachFailure { onError(it) }
            .onEachSuccess {
                // Clearing the draft ends editing, and the reload brings the saved contact into
                // the list.
                _uiState.update { it.copy(emergencyContact = null) }
                refreshUser()
            }
            .onEach { status -> _uiState.update { it.copy(saveEmergencyContactStatus = status) } }
            .launchIn(viewModelScope)
    }

    fun refreshUser(force: Boolean = false) {
        val flow = userRepository.getUser(userId, force)
        // Storing each status lets user, emergencyContactList and isLoading follow the latest
        // load.
        flow.onEach { status -> _uiState.update { it.copy(userStatus = status) } }
            .onEachFailure { onError(it) }
            .launchIn(viewModelScope)
    }

    data class UIState(
        override val permissions: List<PermissionType> = emptyList(),
        val emergencyContact: EmergencyContact? = null,
        val authenticatedUser: User? = null,
        val saveEmergencyContactStatus: AsyncWork<EmergencyContact>? = null,
        val userStatus: AsyncWork<User>? = null
    ) : PermissionsState(permissions) {

        /**
         * Lazy values are computed once per instance; every update makes a new copy, so they never
         * go stale.
         */
        val isLoading by lazy {
            saveEmergencyContactStatus?.isInFlight == true ||
                userStatus?.isInFlight == true
        }

        val user by lazy {
            userStatus?.successValue
        }

        val emergencyContactList by lazy {
            user?.emergencyContacts ?: emptyList()
        }

        /**
         * A group-only permission passes when both users share a group: signed-in group 3 and
         * loaded group 3 gives true.
         */
        val hasUpdatePermission by lazy {
            permissions.isAdmin || hasUpdateEmergencyContactsAllPermission ||
                ( hasUpdateEmergencyContactsGroupPermission &&
                   authenticatedUser?.groupId == user?.groupId)
        }

    }
}
