/*
 * Loads events for the selected language group over a fixed one-year window and exposes them as
 * EventsUIState. Loading starts once the session exists, and again on each group change or
 * getEvents call. Each call cancels the previous collection, so only the latest request updates
 * the state. Repository results map to loading on InProgress, loading off plus onError on Failure,
 * and sorted events on Successful.
 */
package com.weldato.hourglasstime.ui.events

import androidx.lifecycle.viewModelScope
import com.weldato.hourglasstime.models.AsyncWork
import com.weldato.hourglasstime.models.Event
import com.weldato.hourglasstime.repository.EventsRepository
import com.weldato.hourglasstime.ui.AuthenticatedViewModel
import java.time.DayOfWeek
import java.time.LocalDate
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.koin.android.annotation.KoinViewModel
import org.koin.java.KoinJavaComponent

@KoinViewModel
class EventsViewModel : AuthenticatedViewModel() {
    private val repository: EventsRepository by KoinJavaComponent.inject(EventsRepository::class.java)

    data class EventsUIState(
        val loading: Boolean = false,
        val events: List<Event> = emptyList(),
        val selectedLangGroupId: Int = 0,
    )

    private val _uiState = MutableStateFlow(EventsUIState())
    internal val uiState: StateFlow<EventsUIState> by lazy { _uiState.asStateFlow() }

    /**
     * The events from the Monday of this week through one year later.
     */
    private val start: LocalDate = LocalDate.now().with(DayOfWeek.MONDAY)
    /**
     * The window is fixed when the view model is created: created on a Wednesday, start is two
     * days earlier, and created on a Sunday, six days earlier, since weeks run Monday to Sunday. A
     * view model kept across weeks keeps its old start.
     */
    private val end: LocalDate = start.plusYears(1)

    init {
        onSessionCreated {
            // The same default group as the language group selector
            _uiState.update {
                // The group falls back from the user's language group to the congregation id, and
                // to -1 when neither exists.
                it.copy(
                    selectedLangGroupId = currentSessionData.whoami.user.languageGroupId
                        ?: currentSessionData.whoami.congregation?.id ?: -1
                )
            }
            getEvents(false)
        }
    }

    fun onSelectLanguageGroup(groupId: Int) {
        // The group is stored before getEvents runs, because getEvents reads selectedLangGroupId
        // from the state when it launches.
        _uiState.update { it.copy(selectedLangGroupId = groupId) }
        getEvents(false)
    }

    private var eventsJob: Job? = null

    fun getEvents(refresh: Boolean) {
        // Cancelling the older job stops its collect, so a slow result for a previous group cannot
        // overwrite the events of the newly selected one.
        eventsJob?.cancel()
        eventsJob = viewModelScope.launch {
            repository.getEvents(_uiState.value.selectedLangGroupId, start, end, refresh).collect { result ->
                when (result) {
                    is AsyncWork.InProgress -> _uiState.update { it.copy(loading = true) }
                    is AsyncWork.Failure -> {
                        // A failure keeps the events already shown and only ends loading before
                        // passing the error on.
                        _uiState.update { it.copy(loading = false) }
                        onError(result.throwable)
                    }
                    is AsyncWork.Successful -> _uiState.update {
                        // sorted() uses Event's own natural ordering.
                        it.copy(loading = false, events = result.successValue.sorted())
                    }
                }
            }
        }
    }
}
