/*
 * Loads FS groups with their members from the repository and exposes them as Compose state. The
 * first load, started from the session callback, and refresh both collect the repository flow in
 * viewModelScope. Every emission goes through handleStatus, the only place that writes uiState.
 */
package com.weldato.hourglasstime.ui.congregation

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.viewModelScope
import com.weldato.hourglasstime.models.AsyncWork
import com.weldato.hourglasstime.models.FSGroupWithMembers
import com.weldato.hourglasstime.repository.FsGroupsRepository
import com.weldato.hourglasstime.ui.AuthenticatedViewModel
import com.weldato.hourglasstime.ui.utils.HGLocale
import kotlinx.coroutines.launch
import org.koin.android.annotation.KoinViewModel
import org.koin.java.KoinJavaComponent

/**
 * ViewModel for displaying the list of FS groups with their members.
 */
@KoinViewModel
class FsGroupsViewModel : AuthenticatedViewModel() {

    private val repository: FsGroupsRepository by KoinJavaComponent.inject(FsGroupsRepository::class.java)

    /**
     * The setter is private, so only this class can change the state. Each update replaces the
     * whole UIState with a copy, so Compose sees a new value.
     */
    var uiState by mutableStateOf(UIState())
        private set

    init {
        onSessionCreated {
            loadGroups()
        }
    }

    fun refresh() {
        viewModelScope.launch {
            // Passes true, where loadGroups uses the repository's default argument.
            repository.getFsGroupMembers(true).collect { handleStatus(it) }
        }
    }

    private fun loadGroups() {
        viewModelScope.launch {
            repository.getFsGroupMembers().collect { handleStatus(it) }
        }
    }

    private fun handleStatus(status: AsyncWork<List<FSGroupWithMembers>>) {
        when (status) {
            is AsyncWork.InProgress -> uiState = uiState.copy(loading = true)
            is AsyncWork.Failure -> {
                uiState = uiState.copy(loading = false)
                onError("Error: ${status.throwable.message}")
            }

            is AsyncWork.Successful -> {
                // Sorts with the locale collator instead of plain string order, so names follow
                // the user's language. Sorts the groups first, then the members inside each group.
                val collator = HGLocale.collator
                val groups = status.successValue
                    .sortedWith(compareBy(collator) { it.displayName })
                    .map { group ->
                        group.copy(
                            members = group.members.sortedWith(compareBy(collator) { it.displayName })
                        )
                    }
                uiState = uiState.copy(loading = false, groups = groups)
            }
        }
    }

    /**
     * loading starts as true, so the screen shows progress until the first emission arrives.
     */
    data class UIState(
        val loading: Boolean = true,
        val groups: List<FSGroupWithMembers> = emptyList(),
    )
}
