/*
 * Loads cleaning duty schedules and, for sessions with the schedule-viewing permission,
 * notifications over a window from today to six weeks ahead, and publishes both through one UI
 * state flow. When a session is created, the permission is read and a non-forced refresh runs.
 * Each repository emission either toggles the loading flag or replaces a list in the state, and
 * failures go to onError.
 */
package com.weldato.hourglasstime.ui.cleaning

import androidx.lifecycle.viewModelScope
import com.weldato.hourglasstime.core.network.exception.ServerResponseException
import com.weldato.hourglasstime.models.AsyncWork
import com.weldato.hourglasstime.models.DelegateUser
import com.weldato.hourglasstime.models.Notification
import com.weldato.hourglasstime.models.OtherSchedule
import com.weldato.hourglasstime.models.PermissionType
import com.weldato.hourglasstime.repository.MeetingsRepository
import com.weldato.hourglasstime.repository.OtherSchedulesRepository
import com.weldato.hourglasstime.ui.AuthenticatedViewModel
import com.weldato.hourglasstime.ui.utils.onEachFailure
import com.weldato.hourglasstime.ui.utils.successValue
import java.time.LocalDate
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.koin.android.annotation.KoinViewModel
import org.koin.core.component.inject

@KoinViewModel
class CleaningSchedulesViewModel : AuthenticatedViewModel() {
  private val repository: OtherSchedulesRepository by inject()
  private val meetingsRepo: MeetingsRepository by inject()
  /**
   * Set only in the session callback; until then refresh skips notifications.
   */
  private var canViewSchedules: Boolean = false

  data class CleaningUIState(
    val loading: Boolean,
    val schedules: List<OtherSchedule> = emptyList(),
    val notifications: List<Notification> = emptyList(),
  )

  /**
   * Lazy because _uiState is declared below; an eager initializer here would run before _uiState
   * exists and read null.
   */
  internal val uiState: StateFlow<CleaningUIState> by lazy { _uiState.asStateFlow() }
  private val _uiState = MutableStateFlow(CleaningUIState(true))

  private val start: LocalDate = LocalDate.now()
  /**
   * The window is fixed when the view model is constructed and is not moved forward by later
   * refreshes.
   */
  private val end: LocalDate = start.plusWeeks(6)

  init {
    onSessionCreated {
      canViewSchedules =
        this@CleaningSchedulesViewModel.currentSessionData.permissions.contains(PermissionType.ViewSchedules)
      refresh(false)
    }
  }

  // Name of the member assigned to a cleaning duty; falls back to the
  // assignee's stored name, or "?" when that is unavailable.
  fun cleaningDisplayName(os: OtherSchedule, delegateUser: DelegateUser): String {
    // Any throwable from displayName is caught, not only a missing name, and the fallback is used.
    return try {
      OtherSchedule.displayName(
        delegateUser,
        delegateUser.id,
        os.individual == true,
        sessionData = currentSessionData
      )
    } catch (e: Throwable) {
      os.assignee?.displayName
        ?: "?"
    }
  }

  fun refresh(force: Boolean) {
    getSchedules(force)
    if (canViewSchedules) {
      getNotifications(force)
    }
  }

  fun getSchedules(force: Boolean = false) {
    // Collection runs in viewModelScope, so it stops when the view model is cleared.
    viewModelScope.launch {
      repository.getCleaningSchedules(
        force = force,
        startDate = start,
        endDate = end,
      ).collect { asyncWork ->
        when (asyncWork) {
          is AsyncWork.InProgress -> {
            // Only the flag changes, so previously loaded schedules stay visible while reloading.
            _uiState.update { it.copy(loading = true) }
          }
          is AsyncWork.Failure -> {
            _uiState.update { it.copy(loading = false) }
            onError(
              "Error: ${asyncWork.throwable.message}"
            )
          }
          is AsyncWork.Successful -> {
            // Assignments are merged by combineCleaningAssignments before storing, and the result
            // replaces the whole previous list.
            val schedulesOut: List<OtherSchedule> =
              OtherSchedule.combineCleaningAssignments(asyncWork.successValue)

            _uiState.update {
              it.copy(
                loading = false,
                schedules = schedulesOut
              )
            }
          }
        }
      }
    }
  }


  private fun getNotifications(
    force: Boolean = false
  ) {
    // Non-forced calls skip fetching once notifications exist; an empty result leaves the list
    // empty, so the next non-forced call fetches again.
    if (_uiState.value.notifications.isNotEmpty() && !force) return
    meetingsRepo.getNotifications(
      start,
      end,
      force = force
    ).onEachFailure {
      if (it is ServerResponseException) {
        // A 404 is silent and other server errors are reported; failures that are not
        // ServerResponseException are not reported at all.
        if (it.httpCode == 404) {
        } else {
          onError(it.nonNullLocalizedMessage)
        }
      }
    }.onEach {
      if (it.isSuccessful) {
        // A null success value is stored as an empty list.
        _uiState.update { s ->
          s.copy(
            notifications = it.successValue ?: emptyList()
          )
        }
      }
    }.launchIn(viewModelScope)
  }
}
