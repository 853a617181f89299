/*
 * Holds the screen state for viewing, adding, editing and deleting the signed-in user's emergency
 * contacts, exposed as a read-only StateFlow. The state is first built when the base class reports
 * a session, from the session user and their settings. Save and delete go through the repository
 * as flows in viewModelScope. On success they patch the local list, then return to read-only mode,
 * which refreshes the session and rebuilds the state. Failures are passed to onError.
 */
package com.weldato.hourglasstime.ui.home

import androidx.lifecycle.viewModelScope
import com.weldato.hourglasstime.models.AsyncWork
import com.weldato.hourglasstime.models.EmergencyContact
import com.weldato.hourglasstime.repository.UserRepository
import com.weldato.hourglasstime.ui.AuthenticatedViewModel
import com.weldato.hourglasstime.ui.utils.copyWithUpdatedOrNewItem
import com.weldato.hourglasstime.ui.utils.onEachFailure
import com.weldato.hourglasstime.ui.utils.onEachSuccess
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.update
import org.koin.android.annotation.KoinViewModel
import org.koin.java.KoinJavaComponent

@KoinViewModel
class MyEmergencyContactsViewModel : AuthenticatedViewModel() {

    private val repository: UserRepository by KoinJavaComponent.inject(UserRepository::class.java)

    /**
     * A userId of 0 marks state that has not been loaded yet. refreshUIState replaces the whole
     * object, so the selection and both statuses fall back to their defaults on every refresh.
     */
    internal data class UIState(
        val userId: Int,
        val emergencyContacts: List<EmergencyContact>,
        val selectedEmergencyContact: EmergencyContact? = null,
        val canEdit: Boolean = false,
        val isEditReadOnly: Boolean = false,
        val updateStatus: AsyncWork<EmergencyContact>? = null,
        val deleteStatus: AsyncWork<Unit>? = null,
        val canDelete: Boolean = false
    )

    private val _uiState = MutableStateFlow(UIState(0, listOf()))

    internal val uiState: StateFlow<UIState> by lazy { _uiState.asStateFlow() }

    init {
        onSessionCreated { refreshUIState() }
    }

    private fun refreshUIState() {
        val whoami = currentSessionData.whoami
        // Comparing with true means a null setting denies editing just as false does.
        val canEmergencyContactEdit: Boolean = whoami.settings.editMyEmergencyContacts == true

        // The local list is kept once loaded, so saved or deleted contacts survive a refresh. The
        // session user's contacts are used only on the first load (user id still 0).
        var emergencyContacts = _uiState.value.emergencyContacts
        if (_uiState.value.userId == 0) {
            emergencyContacts = currentSessionData.authenticatedUser.emergencyContacts
        }

        _uiState.update {
            // Deleting is allowed only with more than one contact: two contacts give true, one
            // gives false, so the last contact can't be removed.
            UIState(
                userId = currentSessionData.authenticatedUser.id,
                emergencyContacts = emergencyContacts,
                canEdit = canEmergencyContactEdit,
                isEditReadOnly = true,
                canDelete = canEmergencyContactEdit && emergencyContacts.count() > 1
            )
        }
    }

    /**
     * This does nothing unless editing is permitted. Entering edit mode only clears the flag,
     * while returning to read-only also refreshes the session and rebuilds the state.
     */
    fun onEditIsReadOnlyChange(isReadOnly: Boolean) {
        if (!uiState.value.canEdit) return
        _uiState.update { it.copy(isEditReadOnly = isReadOnly) }
        if (!isReadOnly) return
        refreshUserSession()
        refreshUIState()
    }

    fun onEmergencyContactChange(emergencyContact: EmergencyContact) {
        _uiState.update { it.copy(selectedEmergencyContact = emergencyContact) }
    }

    fun onSelectEmergencyContact(emergencyContact: EmergencyContact) {
        _uiState.update { it.copy(selectedEmergencyContact = emergencyContact) }
    }

    /**
     * A new contact starts with id 0 and an empty value, and opens straight into edit mode.
     */
    fun onAddEmergencyContact() {
        _uiState.update {
            it.copy(
                selectedEmergencyContact = EmergencyContact(0, ""),
                isEditReadOnly = false
            )
        }
    }

    fun onSave(emergencyContact: EmergencyContact) {
        // The list is patched before onEditIsReadOnlyChange runs, so the rebuild keeps it. That
        // rebuild creates a fresh UIState, so updateStatus returns to null whenever editing is
        // allowed.
        repository.saveEmergencyContact(uiState.value.userId, emergencyContact).onEachSuccess {
            onSaveEmergencyContact(it)
            onEditIsReadOnlyChange(true)
        }.onEachFailure { onError(it) }.launchIn(viewModelScope)
    }

    private fun onSaveEmergencyContact(emergencyContact: EmergencyContact) {
        // The list is matched by id, and the matching item is replaced with the contact returned
        // by the repository.
        val emergencyContacts = _uiState.value.emergencyContacts.copyWithUpdatedOrNewItem(
            { c -> c.id == emergencyContact.id },
            { _ -> emergencyContact }
        )
        _uiState.update {
            it.copy(
                emergencyContacts = emergencyContacts,
                updateStatus = AsyncWork.Successful(emergencyContact)
            )
        }
    }

    fun onDelete(emergencyContact: EmergencyContact) {
        // The contact passed in is used for the local removal, because a delete returns no
        // contact.
        repository.deleteEmergencyContact(uiState.value.userId, emergencyContact).onEachSuccess {
            onDeleteEmergencyContact(emergencyContact)
            onEditIsReadOnlyChange(true)
        }.onEachFailure { onError(it) }.launchIn(viewModelScope)
    }

    private fun onDeleteEmergencyContact(emergencyContact: EmergencyContact) {
        _uiState.update {
            it.copy(
                emergencyContacts = it.emergencyContacts.filterNot { c -> c.id == emergencyContact.id },
                deleteStatus = AsyncWork.Successful(Unit)
            )
        }
    }

}
