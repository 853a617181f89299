/*
 * Holds the list of selectable language groups and the selected group id for the selector. Once a
 * session exists, it merges the user's language groups with their main congregation, sorts them,
 * and takes the user's saved group id as the selection. Later picks change only the id in this
 * in-memory state.
 */
package com.weldato.hourglasstime.ui.utils

import com.weldato.hourglasstime.models.Congregation
import com.weldato.hourglasstime.ui.AuthenticatedViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import org.koin.android.annotation.KoinViewModel

@KoinViewModel
class HGLanguageGroupSelectorViewModel : AuthenticatedViewModel() {
    data class UIState(
        val languageGroups: List<Congregation> = listOf(),
        val selectedLangGroupId: Int = 0
    )
    
    /**
     * Starts with an empty list and id 0 until the session callback replaces both.
     */
    private val _uiState = MutableStateFlow(UIState())
    internal val uiState: StateFlow<UIState> by lazy { _uiState.asStateFlow() }
    
    init {
        onSessionCreated {
            val ids = currentSessionData.whoami.languageGroups
            val congregation = currentSessionData.whoami.congregation
            // If either the group ids or the congregation is missing, the list is empty. A
            // selection id is still worked out below.
            val languageGroups = if (ids != null && congregation != null) {
                // The congregation is appended to the user's groups before sorting. Groups [B, C]
                // plus congregation A give three entries, ordered by Congregation's own
                // comparison.
                ids + congregation
            } else {
                listOf()
            }
            _uiState.update {
                it.copy(
                    languageGroups = languageGroups.sorted(),
                    // Falls back to the main congregation, then to -1 when nothing is known
                    selectedLangGroupId = currentSessionData.whoami.user.languageGroupId
                        ?: congregation?.id ?: -1,
                )
            }
        }
    }
    
    /**
     * Replaces only the selected id in the state; the group list stays the same.
     */
    fun onSelectLanguageGroup(groupId: Int) {
        _uiState.update { it.copy(selectedLangGroupId = groupId) }
    }
}
