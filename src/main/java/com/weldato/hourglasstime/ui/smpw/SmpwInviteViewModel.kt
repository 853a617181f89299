/*
 * Keeps the invite list in step with the session repository and tracks a reply to one invite.
 * respondToInvite marks the invite, then copies each repository result into responseStatus. A
 * success removes the invite and refreshes the session. Success or failure clears the responding
 * id, and clearResponseStatus resets both fields.
 */
package com.weldato.hourglasstime.ui.smpw

import androidx.lifecycle.viewModelScope
import com.weldato.hourglasstime.models.AsyncWork
import com.weldato.hourglasstime.models.SmpwInvite
import com.weldato.hourglasstime.repository.SmpwRepository
import com.weldato.hourglasstime.ui.AuthenticatedViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.koin.android.annotation.KoinViewModel
import org.koin.java.KoinJavaComponent

@KoinViewModel
class SmpwInviteViewModel : AuthenticatedViewModel() {
    data class UiState(
        val invites: List<SmpwInvite> = emptyList(),
        val respondingInviteId: Int? = null,
        val responseStatus: AsyncWork<Unit>? = null,
    )

    private val smpwRepo: SmpwRepository by KoinJavaComponent.inject(SmpwRepository::class.java)

    private val _uiState = MutableStateFlow(UiState())
    val uiState = _uiState.asStateFlow()

    /**
     * Each non-null status replaces the whole invite list, so a later session emission overwrites
     * any local removal.
     */
    init {
        sessionRepo.sessionDataStatus.filterNotNull().onEach { status ->
            _uiState.update { currentState ->
                currentState.copy(invites = status.smpwInvites)
            }
        }.launchIn(viewModelScope)
    }

    /**
     * The pending state is set before the coroutine starts, so observers see InProgress ahead of
     * any repository result.
     */
    fun respondToInvite(invite: SmpwInvite, accepted: Boolean) {
        _uiState.update { currentState ->
            currentState.copy(
                respondingInviteId = invite.id,
                responseStatus = AsyncWork.InProgress()
            )
        }

        viewModelScope.launch {
            smpwRepo.respondToSmpwInvite(invite, accepted).onEach { result ->
                _uiState.update { currentState ->
                    currentState.copy(responseStatus = result)
                }

                // A result that is neither success nor failure only updates responseStatus and
                // leaves respondingInviteId set.
                if (result.isSuccessful) {
                    _uiState.update { currentState ->
                        currentState.copy(invites = currentState.invites.filter { it.id != invite.id })
                    }
                    // collect() suspends until the refresh flow completes, so the responding id
                    // stays set until then.
                    sessionRepo.refreshWhoami(true).collect()
                    _uiState.update { it.copy(respondingInviteId = null) }
                } else if (result.isFailure) {
                    _uiState.update { it.copy(respondingInviteId = null) }
                }
            }.launchIn(this)
        }
    }

    fun clearResponseStatus() {
        _uiState.update { currentState ->
            currentState.copy(responseStatus = null, respondingInviteId = null)
        }
    }
}
