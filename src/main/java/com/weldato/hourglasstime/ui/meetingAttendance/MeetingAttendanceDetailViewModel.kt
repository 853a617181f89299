/*
 * Holds one month's attendance while it is edited and saved. The screen sends edited copies
 * through onChange and calls save. Save collects the repository's status flow into saveStatus, and
 * isLoading and saveSuccess are derived from it for the screen.
 */
package com.weldato.hourglasstime.ui.meetingAttendance

import androidx.lifecycle.viewModelScope
import com.weldato.hourglasstime.models.AsyncWork
import com.weldato.hourglasstime.models.MeetingAttendance
import com.weldato.hourglasstime.repository.MeetingAttendanceRepository
import com.weldato.hourglasstime.ui.AuthenticatedViewModel
import com.weldato.hourglasstime.ui.utils.onEachFailure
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
class MeetingAttendanceDetailViewModel(
    @InjectedParam attendance: MeetingAttendance,
    @InjectedParam editable: Boolean,
    @InjectedParam private val langGroupId: Int,
) : AuthenticatedViewModel() {
    /**
     * Resolved from Koin on first use rather than passed in.
     */
    private val repository: MeetingAttendanceRepository by KoinJavaComponent.inject(MeetingAttendanceRepository::class.java)

    data class UIState(
        val attendance: MeetingAttendance,
        val editable: Boolean,
        val saveStatus: AsyncWork<MeetingAttendance>? = null,
    ) {
        // Both flags are computed once per UIState instance. Every update makes a new copy, so
        // they always match that copy's saveStatus.
        val isLoading: Boolean by lazy { saveStatus?.isInFlight == true }
        val saveSuccess: Boolean by lazy { saveStatus?.isSuccessful == true }
    }

    private val _uiState = MutableStateFlow(UIState(attendance, editable))
    internal val uiState: StateFlow<UIState> by lazy { _uiState.asStateFlow() }

    /**
     * Edits are kept only while the attendance is editable.
     */
    fun onChange(attendance: MeetingAttendance) {
        if (_uiState.value.editable) {
            _uiState.update { it.copy(attendance = attendance) }
        }
    }

    /**
     * Saves for the language group the screen was opened with; on success the saved attendance
     * replaces the one shown.
     */
    fun save() {
        repository.saveAttendance(_uiState.value.attendance, langGroupId)
            .onEachFailure { onError(it) }
            .onEach { status ->
                _uiState.update {
                    // Only a successful status replaces the attendance. While a save is in
                    // progress or after a failure, the edited values stay on screen, so the user
                    // can save again.
                    it.copy(
                        attendance = (status as? AsyncWork.Successful)?.successValue ?: it.attendance,
                        saveStatus = status,
                    )
                }
            }
            .launchIn(viewModelScope)
    }
}
