/*
 * Holds the state for a screen that shows and edits the signed-in user's contact details and
 * address. When a session is created, the whole state is rebuilt from session data and starts
 * read-only, and editing is allowed only if the settings flag is true. UI callbacks replace the
 * user or address in the state. onSave sends both to the repository and copies each status it
 * emits into updateStatus. On success the screen returns to read-only and calls
 * refreshUserSession, and on failure it calls onError.
 */
package com.weldato.hourglasstime.ui.home

import androidx.lifecycle.viewModelScope
import com.weldato.hourglasstime.models.Address
import com.weldato.hourglasstime.models.AsyncWork
import com.weldato.hourglasstime.models.User
import com.weldato.hourglasstime.models.UserSelfUpdate
import com.weldato.hourglasstime.repository.UserRepository
import com.weldato.hourglasstime.ui.AuthenticatedViewModel
import com.weldato.hourglasstime.ui.utils.onEachFailure
import com.weldato.hourglasstime.ui.utils.onEachSuccess
import kotlin.uuid.Uuid
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import org.koin.android.annotation.KoinViewModel
import org.koin.java.KoinJavaComponent

@KoinViewModel
class MyContactViewModel : AuthenticatedViewModel() {
    private val repository: UserRepository by KoinJavaComponent.inject(UserRepository::class.java)

    data class UIState(
        val authUser: User,
        val country: String = "",
        val address: Address? = null,
        val addressFormat: String = "",
        val canEdit: Boolean = false,
        val isEditReadOnly: Boolean = false,
        val updateStatus: AsyncWork<Unit>? = null,
    ) {
        // A field is shown when viewing read-only, when the country's address format uses it, or when it already has a value
        val hasState by lazy {
            // Computed once per instance, and each copy() makes a new instance, so the value
            // follows the copied fields.
            isEditReadOnly || addressFormat.contains("s") || !address?.state.isNullOrBlank()
        }
        val hasPostalCode by lazy {
            isEditReadOnly || addressFormat.contains("p") || !address?.postalCode.isNullOrBlank()
        }
    }

    /**
     * canEdit is false here, so onEditIsReadOnlyChange ignores calls until onSessionCreated
     * replaces this state.
     */
    private val _uiState = MutableStateFlow(UIState(authUser = User(0, Uuid.NIL, null, null, null, null, null, null)))
    internal val uiState by lazy { _uiState.asStateFlow() }

    init {
        onSessionCreated {
            val address = currentSessionData.whoami.myAddress
            // Comparing with true makes a null flag count as not editable.
            val canEdit = currentSessionData.whoami.settings.editMyContactInfo == true
            _uiState.update {
                // Builds a new UIState rather than copying, so earlier edits and updateStatus are
                // dropped.
                UIState(
                    authUser = currentSessionData.authenticatedUser,
                    country = currentSessionData.congregation.country.code,
                    address = address,
                    addressFormat = currentSessionData.congregation.country.addressFormat,
                    canEdit = canEdit,
                    isEditReadOnly = true,
                )
            }
        }
    }

    fun onEditIsReadOnlyChange(isReadOnly: Boolean) {
        // This also applies to the call from onSave's success path.
        if (!uiState.value.canEdit) return
        _uiState.update { it.copy(isEditReadOnly = isReadOnly) }
        // Only leaving edit mode refreshes, while entering edit mode just flips the flag.
        if (isReadOnly) {
            refreshUserSession()
        }
    }

    fun onUserChange(user: User) {
        _uiState.update { it.copy(authUser = user) }
    }

    fun onAddressChange(address: Address) {
        _uiState.update { it.copy(address = address) }
    }

    fun onSave() {
        // Reads the state once when onSave is called, so edits made afterwards are not part of
        // this request.
        repository.saveSelfUserChanges(
            UserSelfUpdate(
                user = uiState.value.authUser,
                address = uiState.value.address,
            )
        )
            .onEach { status ->
                _uiState.update {
                    // Every status the flow emits replaces the previous one, so the UI can follow
                    // the save through to its result.
                    it.copy(updateStatus = status)
                }
            }
            .onEachSuccess { onEditIsReadOnlyChange(isReadOnly = true) }
            .onEachFailure { onError(it) }
            .launchIn(viewModelScope)
    }

}
