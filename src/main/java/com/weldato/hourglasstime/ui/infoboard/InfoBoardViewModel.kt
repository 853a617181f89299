/*
 * Holds the info board screen's state: the loaded overview, the chosen language group, category
 * and item, and a loading flag. Once a session exists, it picks a default language group from the
 * signed-in user, then the congregation, then -1, and loads that group's board. Each load collects
 * the repository's overview flow and cancels the load before it, so only the latest group's result
 * reaches the state. Choosing a category or an item only changes the state, and the filtered,
 * sorted lists are derived from it.
 */
package com.weldato.hourglasstime.ui.infoboard

import androidx.lifecycle.viewModelScope
import com.weldato.hourglasstime.models.AsyncWork
import com.weldato.hourglasstime.models.HGInfoBoardCategory
import com.weldato.hourglasstime.models.HGInfoBoardItemLink
import com.weldato.hourglasstime.models.HGInfoBoardOverview
import com.weldato.hourglasstime.repository.InfoBoardRepository
import com.weldato.hourglasstime.ui.AuthenticatedViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.koin.android.annotation.KoinViewModel
import org.koin.java.KoinJavaComponent

@KoinViewModel
class InfoBoardViewModel : AuthenticatedViewModel() {
    private val repository: InfoBoardRepository by KoinJavaComponent.inject(InfoBoardRepository::class.java)

    data class UiState(
        val loading: Boolean = false,
        val overview: HGInfoBoardOverview? = null,
        val selectedLangGroupId: Int = 0,
        val selectedCategoryId: Int? = null,
        val selectedItem: HGInfoBoardItemLink? = null,
    ) {
        // Computed at most once per UiState instance; because each update copies the state into a
        // new instance, the list is rebuilt from the new overview. A missing overview gives an
        // empty list.
        val categories: List<HGInfoBoardCategory> by lazy {
            overview?.categories?.sorted() ?: emptyList()
        }

        /**
         * The items of the selected category, or every item when no category is selected.
         */
        val itemLInks: List<HGInfoBoardItemLink> by lazy {
            // With selectedCategoryId 3, only links whose categoryId is 3 stay; with null, all
            // stay. Sorting happens after filtering, in the links' own natural order.
            overview?.itemLinks
                ?.filter { selectedCategoryId == null || it.categoryId == selectedCategoryId }
                ?.sorted()
                ?: emptyList()
        }
    }

    private val _uiState = MutableStateFlow(UiState())
    internal val uiState: StateFlow<UiState> by lazy { _uiState.asStateFlow() }

    init {
        onSessionCreated {
            // The same default group as the language group selector
            _uiState.update {
                // Falls back to the congregation id and then to -1 when the user has no language
                // group.
                it.copy(
                    selectedLangGroupId = currentSessionData.whoami.user.languageGroupId
                        ?: currentSessionData.whoami.congregation?.id ?: -1
                )
            }
            // Runs only after the group is set, because getBoard reads the group from the state
            // when it starts.
            getBoard(false)
        }
    }

    private var boardJob: Job? = null

    fun getBoard(force: Boolean) {
        // Cancelling the running collection keeps a slower, older load from overwriting the
        // overview of a newly chosen group.
        boardJob?.cancel()
        boardJob = viewModelScope.launch {
            // The group id is read once, when the job starts, so callers must update
            // selectedLangGroupId before calling getBoard.
            repository.getOverview(_uiState.value.selectedLangGroupId, force).collect { result ->
                when (result) {
                    is AsyncWork.InProgress -> _uiState.update { it.copy(loading = true) }
                    is AsyncWork.Failure -> {
                        // A failure keeps the overview from the last success and only clears the
                        // loading flag before passing the error on.
                        _uiState.update { it.copy(loading = false) }
                        onError(result.throwable)
                    }
                    is AsyncWork.Successful -> _uiState.update {
                        it.copy(loading = false, overview = result.successValue)
                    }
                }
            }
        }
    }

    fun onSelectLanguageGroup(groupId: Int) {
        // Clearing the category makes the new group's board open with all of its items.
        _uiState.update { it.copy(selectedLangGroupId = groupId, selectedCategoryId = null) }
        getBoard(false)
    }

    fun onSelectCategory(categoryId: Int?) {
        _uiState.update { it.copy(selectedCategoryId = categoryId) }
    }

    fun onSelectItem(item: HGInfoBoardItemLink?) {
        _uiState.update { it.copy(selectedItem = item) }
    }
}
