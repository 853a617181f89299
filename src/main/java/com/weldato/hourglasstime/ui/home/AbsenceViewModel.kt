/*
 * Keeps the editing state of one absence and runs its save and delete through the absences
 * repository. Every change, whether from onChange, the picker flags or repository results,
 * replaces the single AbsenceUIState in _uiState with a copy, which the screen reads through
 * uiState. DateValidator and dateAsMillis read that same state to limit and preset the date
 * pickers.
 */
package com.weldato.hourglasstime.ui.home

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SelectableDates
import androidx.lifecycle.viewModelScope
import com.weldato.hourglasstime.models.Absence
import com.weldato.hourglasstime.models.AsyncWork
import com.weldato.hourglasstime.repository.AbsencesRepository
import com.weldato.hourglasstime.ui.AuthenticatedViewModel
import com.weldato.hourglasstime.ui.utils.Formatters
import com.weldato.hourglasstime.ui.utils.formattedLocalDate
import com.weldato.hourglasstime.ui.utils.onEachFailure
import com.weldato.hourglasstime.ui.utils.onEachSuccess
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
class AbsenceViewModel(@InjectedParam private val absence: Absence) : AuthenticatedViewModel() {
    private val repository: AbsencesRepository by KoinJavaComponent.inject(AbsencesRepository::class.java)
    data class AbsenceUIState(val absence: Absence, val saveStatus: AsyncWork<Absence>?, val deleteStatus: AsyncWork<Unit>?,
                              val showFrom: Boolean = false, val showTo: Boolean = false) {
        // Each lazy value is computed once per state instance, which holds because every update
        // makes a new copy; this one is true while either request is in flight.
        val isLoading: Boolean by lazy { deleteStatus?.isInFlight == true || saveStatus?.isInFlight == true }
        val saveSuccess: Boolean by lazy { saveStatus?.isSuccessful == true }
        val deleteSuccess: Boolean by lazy { deleteStatus?.isSuccessful == true }
    }
    private val _uiState = MutableStateFlow(AbsenceUIState(absence, null, null))
    internal val uiState: StateFlow<AbsenceUIState> by lazy { _uiState.asStateFlow() }

    /**
     * Returns null while the chosen start or end text is blank, so there is no date to show;
     * otherwise it formats startDate or endDate in the medium date style.
     */
    fun dateButton(isStart: Boolean) = when {
        if (isStart) uiState.value.absence.start.isBlank() else uiState.value.absence.end.isBlank() -> null
        else -> formattedLocalDate(if (isStart) uiState.value.absence.startDate else uiState.value.absence.endDate, Formatters.mediumDate)
    }
    fun onChange(absence: Absence) {
        _uiState.update { it.copy(absence = absence) }
    }

    // Allows no past dates; the start may not pass the end date, the end may not precede the start date.
    inner class DateValidator: SelectableDates {
        @OptIn(ExperimentalMaterial3Api::class)
        override fun isSelectableDate(utcTimeMillis: Long): Boolean {
            // The millis are read at UTC so they map back to the same calendar day that
            // dateAsMillis encoded.
            val dateTime = Instant.ofEpochMilli(utcTimeMillis).atOffset(ZoneOffset.UTC)
            val selectedDate = dateTime.toLocalDate()
            val todayDate = LocalDate.now()
            return when {
                selectedDate.isBefore(todayDate) -> false
                // While the start picker is open, days after the end date are refused, unless the
                // end date is today, in which case later days stay selectable.
                _uiState.value.showFrom && uiState.value.absence.endDate != todayDate && selectedDate.isAfter(uiState.value.absence.endDate) -> false
                // Whenever the start picker is not open, which includes the end picker, days
                // before the start date are refused.
                !_uiState.value.showFrom && selectedDate.isBefore(uiState.value.absence.startDate) -> false
                else -> true
            }
        }

        @OptIn(ExperimentalMaterial3Api::class)
        override fun isSelectableYear(year: Int): Boolean = true
    }

    fun setShowFrom(from: Boolean) = _uiState.update { it.copy(showFrom = from) }
    fun setShowTo(to: Boolean) = _uiState.update { it.copy(showTo = to) }
    /**
     * Gives the chosen date as the epoch millis of its midnight at UTC, or null when that field is
     * blank; for example, a date of 1970-01-02 becomes 86400000.
     */
    fun dateAsMillis(isStart: Boolean): Long? =
        if (isStart) {
            when {
                uiState.value.absence.start.isBlank() -> null
                else -> uiState.value.absence.startDate.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()
            }
        } else {
            when {
                uiState.value.absence.end.isBlank() -> null
                else -> uiState.value.absence.endDate.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()
            }
        }

    /**
     * On success the absence returned by the repository replaces the edited one. Every emission,
     * failures included, is stored as saveStatus, so isLoading and saveSuccess follow it.
     */
    fun save() {
        repository.saveAbsence(uiState.value.absence)
            .onEachFailure { t -> onError("Error: ${t.message}") }
            .onEachSuccess { u -> _uiState.update { it.copy(absence = u) } }
            .onEach { a -> _uiState.update { it.copy(saveStatus = a) } }
            .launchIn(viewModelScope)
    }
    /**
     * Both dates must be filled in, and no save or delete may be running.
     */
    fun saveEnabled(): Boolean = uiState.value.absence.start.isNotBlank() && uiState.value.absence.end.isNotBlank() && !uiState.value.isLoading

    /**
     * Only the status is stored, and a failure is also passed to onError.
     */
    fun delete() {
        repository.deleteAbsence(uiState.value.absence)
            .onEachFailure { t -> onError("Error: ${t.message}") }
            .onEach { a -> _uiState.update { it.copy(deleteStatus = a) } }
            .launchIn(viewModelScope)
    }
}
