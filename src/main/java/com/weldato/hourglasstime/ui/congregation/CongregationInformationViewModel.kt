/*
 * Holds the congregation name, address and online notes for a screen, exposed read-only as
 * uiState. The state keeps its defaults (empty name, null address and notes) until the
 * onSessionCreated block copies values from the current session data.
 */
package com.weldato.hourglasstime.ui.congregation

import com.weldato.hourglasstime.ui.AuthenticatedViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import org.koin.android.annotation.KoinViewModel

@KoinViewModel
class CongregationInformationViewModel : AuthenticatedViewModel() {

    private val _uiState = MutableStateFlow(UIState())
    internal val uiState: StateFlow<UIState> by lazy { _uiState.asStateFlow() }

    data class UIState(
        val congregationName: String = "",
        val congregationAddress: String? = null,
        val onlineNotes: String? = null
    )

    init {
        onSessionCreated {
            // Address and notes are trimmed, and a blank result becomes null, so "  " gives null
            // and the UI can treat it as absent. A missing congregation gives an empty name.
            _uiState.update {
                it.copy(
                    congregationName = currentSessionData.whoami.congregation?.name.orEmpty(),
                    congregationAddress = currentSessionData.whoami.congregation?.address?.trim()
                        ?.takeIf { address -> address.isNotEmpty() },
                    onlineNotes = currentSessionData.whoami.settings.onlineNotes?.trim()
                        ?.takeIf { notes -> notes.isNotEmpty() },
                )
            }
        }
    }

}
