/*
 * Holds the state for completing one maintenance assignment. The screen reads uiState, limits its
 * date picker with DateValidator, stores the chosen day with setCompletionDate, then calls
 * complete. Once a session exists, the init block turns on canComplete only when the user settings
 * allow completion and the current user is the assignee. complete sends the assignment id and
 * chosen date to the repository, and each AsyncWork it emits becomes completeStatus, from which
 * isLoading and completeSuccess are derived.
 */
package com.weldato.hourglasstime.ui.maintenance

import androidx.compose.material3.SelectableDates
import androidx.lifecycle.viewModelScope

import com.weldato.hourglasstime.models.AsyncWork
import com.weldato.hourglasstime.models.MaintenanceAssignment
import com.weldato.hourglasstime.repository.MaintenanceRepository
import com.weldato.hourglasstime.ui.AuthenticatedViewModel
import com.weldato.hourglasstime.ui.utils.onEachFailure

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset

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
class MaintenanceDetailViewModel(
    @InjectedParam private val maintAssignment: MaintenanceAssignment,
) : AuthenticatedViewModel() {
    private val repository: MaintenanceRepository by KoinJavaComponent.inject(MaintenanceRepository::class.java)

    private val _uiState = MutableStateFlow(MaintenanceDetailUIState(maintAssignment = maintAssignment))
    internal val uiState: StateFlow<MaintenanceDetailUIState> by lazy { _uiState.asStateFlow() }

    /**
     * Allows dates from assignedOn through today. For example, if the assignment was made on the
     * 3rd and today is the 10th, the 2nd and 11th are rejected while the 3rd through the 10th are
     * allowed.
     */
    inner class DateValidator : SelectableDates {
        override fun isSelectableDate(utcTimeMillis: Long): Boolean {
            // The picker reports midnight UTC, so converting at UTC keeps the chosen calendar day,
            // while today comes from the system default zone.
            val date = Instant.ofEpochMilli(utcTimeMillis).atOffset(ZoneOffset.UTC).toLocalDate()
            val today = LocalDate.now()
            val assignedOn = _uiState.value.maintAssignment.assignedOn

            return if (date.isAfter(today)) {
                false
            } else {
                !date.isBefore(assignedOn)
            }
        }

        override fun isSelectableYear(year: Int): Boolean {
            return true
        }
    }

    init {
        onSessionCreated {
            // Completion is offered only when the settings allow it and the current user
            // is the assignee of this assignment
            currentSessionData.run {
                if (whoami.settings.allowMaintCompletion == true &&
                    maintAssignment.assigneeUserId != null &&
                    maintAssignment.assigneeUserId == authenticatedUser.id
                ) {
                    _uiState.update {
                        it.copy(canComplete = true)
                    }
                }
            }
        }
    }

    fun setCompletionDate(date: LocalDate) {
        _uiState.update {
            it.copy(completionDate = date)
        }
    }

    /**
     * Each call starts a new collection in viewModelScope. Failures are reported through onError.
     */
    fun complete() {
        repository
            .completeMaintenanceAssignment(uiState.value.maintAssignment.id, uiState.value.completionDate)
            .onEachFailure { e -> onError("Error: ${e.message}") }
            .onEach { work ->
                _uiState.update { it.copy(completeStatus = work) }
            }.launchIn(viewModelScope)
    }

    data class MaintenanceDetailUIState(
        val maintAssignment: MaintenanceAssignment,
        val completionDate: LocalDate = LocalDate.now(),
        val completeStatus: AsyncWork<Unit>? = null,
        val canComplete: Boolean = false,
    ) {
        /**
         * A lazy value is computed once per instance, and every update makes a new copy, so these
         * flags track the current completeStatus.
         */
        val isLoading: Boolean by lazy {
            completeStatus != null && completeStatus.isInFlight
        }

        val completeSuccess: Boolean by lazy {
            completeStatus != null && completeStatus.isSuccessful
        }
    }
}
