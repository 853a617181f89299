/*
 * Holds the address search screen's state in one StateFlow and runs searches from it. The two
 * update methods write the search text and selected tags into that state. A pipeline started at
 * construction watches those two fields, waits for input to settle, then calls the repository and
 * writes the loading flag and results back into the same state. Tags are loaded once at
 * construction, with a fixed global "dnc" tag placed first.
 */
package com.weldato.hourglasstime.ui.territories.address

import androidx.lifecycle.viewModelScope
import com.weldato.hourglasstime.models.HGTag
import com.weldato.hourglasstime.models.HGTagCategory
import com.weldato.hourglasstime.models.TerritoryAddress
import com.weldato.hourglasstime.repository.TerritoryRepository
import com.weldato.hourglasstime.ui.AuthenticatedViewModel
import com.weldato.hourglasstime.ui.utils.onEachFailure
import com.weldato.hourglasstime.ui.utils.onEachSuccess
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.flow.update
import org.koin.android.annotation.KoinViewModel
import org.koin.java.KoinJavaComponent

@KoinViewModel
class TerritoryAddressSearchViewModel : AuthenticatedViewModel() {
    private val repository: TerritoryRepository by KoinJavaComponent.inject(TerritoryRepository::class.java)

    /**
     * Lazy because _uiState is declared below; an eager initializer would run first and read it
     * before it is assigned.
     */
    internal val uiState: StateFlow<UIState> by lazy { _uiState.asStateFlow() }
    private val _uiState = MutableStateFlow(UIState())

    data class UIState(
        val searchText: String = "",
        val selectedTags: Set<HGTag> = setOf(),
        val allTags: List<HGTag> = emptyList(),
        val isLoading: Boolean = false,
        val results: List<TerritoryAddress> = emptyList(),
    )

    init {
        getTags()
        // The pipeline waits for 500 ms without changes, so typing "ma" then "mai" within that
        // time runs one search, for "mai". transformLatest cancels a search still running when
        // newer input arrives. When the text is blank and no tags are selected, no search runs and
        // the old results stay. Global tags are never sent as ids; a global "dnc" tag only sets
        // dncOnly.
        uiState
            .map { it.searchText to it.selectedTags }
            .distinctUntilChanged()
            .debounce(500.milliseconds)
            .filter { (searchText, tags) ->
                searchText.isNotBlank() || tags.isNotEmpty()
            }
            .transformLatest { (searchText, tags) ->
                emitAll(
                    repository.searchAddresses(
                        searchText = searchText,
                        tagIdToInclude = tags.filterNot { it.global }.map { it.id },
                        dncOnly = tags.any { it.global && it.name == "dnc" },
                    ).onStart {
                        _uiState.update { state ->
                            state.copy(isLoading = true)
                        }
                    }.onEachSuccess { addresses ->
                        _uiState.update { state ->
                            state.copy(isLoading = false, results = addresses)
                        }
                    }.onEachFailure {
                        // On failure the results are cleared, so results from an earlier query
                        // never stay on screen.
                        _uiState.update { state ->
                            state.copy(isLoading = false, results = emptyList())
                        }
                    }
                )
            }.launchIn(viewModelScope)
    }

    fun onUpdateSearchText(text: String) {
        _uiState.update { it.copy(searchText = text) }
    }

    fun onUpdateSelectedTags(tags: Set<HGTag>) {
        _uiState.update { it.copy(selectedTags = tags) }
    }

    private fun getTags() {
        // Built-in global "dnc" tag, always listed first
        val dnc = HGTag(2, "dnc", HGTagCategory.Address, null, true, true)

        // Only successes update allTags. On failure the list stays empty, even of "dnc".
        repository.getAddressTags()
            .onEachSuccess { tags ->
                _uiState.update { state -> state.copy(allTags = listOf(dnc) + tags.sorted()) }
            }
            .launchIn(viewModelScope)
    }
}
