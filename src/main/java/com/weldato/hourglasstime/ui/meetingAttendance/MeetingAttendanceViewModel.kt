/*
 * Loads the list of monthly attendance for the selected language group. When a session is created,
 * it picks the starting group and the update permission, then loads. Choosing another group
 * updates the state and loads again. Each load cancels the one before it, so results for an older
 * group cannot overwrite the newer list.
 */
package com.weldato.hourglasstime.ui.meetingAttendance

import androidx.lifecycle.viewModelScope
import com.weldato.hourglasstime.models.AsyncWork
import com.weldato.hourglasstime.models.MeetingAttendance
import com.weldato.hourglasstime.models.PermissionType
import com.weldato.hourglasstime.repository.MeetingAttendanceRepository
import com.weldato.hourglasstime.ui.AuthenticatedViewModel
import java.time.YearMonth
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.koin.android.annotation.KoinViewModel
import org.koin.java.KoinJavaComponent

@KoinViewModel
class MeetingAttendanceViewModel : AuthenticatedViewModel() {
    private val repository: MeetingAttendanceRepository by KoinJavaComponent.inject(MeetingAttendanceRepository::class.java)

    data class UIState(
        val loading: Boolean = true,
        val attendances: List<MeetingAttendance> = emptyList(),
        val selectedLangGroupId: Int = 0,
        val canUpdateAttendance: Boolean = false,
    )

    private val _uiState = MutableStateFlow(UIState())
    internal val uiState: StateFlow<UIState> by lazy { _uiState.asStateFlow() }

    /**
     * The load in progress, if any; getAttendances cancels it before starting the next.
     */
    private var loadJob: Job? = null

    init {
        onSessionCreated {
            // Starts with the same language group as HGLanguageGroupSelector: the user's, else the
            // congregation's, else -1.
            _uiState.update {
                it.copy(
                    selectedLangGroupId = currentSessionData.whoami.user.languageGroupId
                        ?: currentSessionData.whoami.congregation?.id ?: -1,
                    canUpdateAttendance = currentSessionData.permissions.contains(PermissionType.UpdateAttendance),
                )
            }
            // Called after the update above, so the load reads the session's language group and
            // not the default 0.
            getAttendances()
        }
    }

    /**
     * Selecting a group always starts a fresh load, even if it is the group already shown.
     */
    fun onSelectLanguageGroup(langGroupId: Int) {
        _uiState.update { it.copy(selectedLangGroupId = langGroupId) }
        getAttendances()
    }

    /**
     * Attendance may be entered with the update permission, for months that have begun.
     */
    fun isEditable(attendance: MeetingAttendance): Boolean =
        _uiState.value.canUpdateAttendance && attendance.month <= YearMonth.now()

    /**
     * Newest month first. A failure keeps the list shown so far.
     */
    fun getAttendances(force: Boolean = false) {
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            // The group id is read when the load starts, and force is passed on to the repository
            // unchanged.
            repository.getAttendance(_uiState.value.selectedLangGroupId, force).collect { work ->
                when (work) {
                    is AsyncWork.InProgress -> _uiState.update { it.copy(loading = true) }
                    is AsyncWork.Failure -> {
                        // Loading is cleared before the error is reported, so the state leaves
                        // loading even on failure.
                        _uiState.update { it.copy(loading = false) }
                        onError("Error: ${work.throwable.message}")
                    }
                    is AsyncWork.Successful -> _uiState.update {
                        // sortedDescending relies on the natural ordering that MeetingAttendance
                        // defines.
                        it.copy(loading = false, attendances = work.successValue.sortedDescending())
                    }
                }
            }
        }
    }
}
