/*
 * Keeps the view state of upcoming public witnessing shift summaries and the distinct days they
 * fall on. When a session is created, it records the user id and starts loading locations.
 * getSummaries separately loads the schedules for one Monday-to-Sunday week. Each load stores its
 * result in a field, and whichever finishes while the other list is non-empty calls summarize,
 * which joins the two lists and publishes the sorted results.
 */
package com.weldato.hourglasstime.ui.publicWitnessing

import androidx.lifecycle.viewModelScope
import com.weldato.hourglasstime.models.AsyncWork
import com.weldato.hourglasstime.models.PublicWitnessingLocation
import com.weldato.hourglasstime.models.PublicWitnessingSchedule
import com.weldato.hourglasstime.models.PublicWitnessingSummary
import com.weldato.hourglasstime.repository.PublicWitnessingRepository
import com.weldato.hourglasstime.ui.AuthenticatedViewModel
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.LocalDateTime
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.koin.android.annotation.KoinViewModel
import org.koin.java.KoinJavaComponent

@KoinViewModel
class PublicWitnessingDatesViewModel : AuthenticatedViewModel() {
    private val pwRepository: PublicWitnessingRepository by KoinJavaComponent.inject(PublicWitnessingRepository::class.java)
    private val _uiState = MutableStateFlow(UIState())
    internal val uiState: StateFlow<UIState> by lazy { _uiState.asStateFlow() }

    // Set before init runs: with a session at hand, locations may arrive while the constructor runs.
    private var locations: List<PublicWitnessingLocation> = emptyList()
    private var schedules: List<PublicWitnessingSchedule> = emptyList()
    private var summariesJob: Job? = null

    init {
        onSessionCreated {
            _uiState.update { currentState ->
                currentState.copy(authUserId = currentSessionData.authenticatedUser.id)
            }
            getLocations()
        }
    }

    data class UIState(
        val summaries: List<PublicWitnessingSummary> = emptyList(),
        val dates: List<LocalDate> = emptyList(),
        val authUserId: Int = 0,
        val loading: Boolean = false,
    )

    private fun summarize() {
        /**
         * Keyed by location id; when several locations share an id, a summary uses only the first
         * of them.
         */
        val groupedLocations: Map<Int?, List<PublicWitnessingLocation>> = locations.groupBy { it.id }

        val now = LocalDateTime.now()
        /**
         * Schedules ending now or later are grouped by shift into one summary each. For example,
         * two schedules of one shift at location 3 give one summary, and none at all if no
         * location with id 3 is loaded.
         */
        val pwSummaries = schedules
            .filter { it.end >= now } //schedules not in the past
            .groupBy { schedule -> schedule.shift } //one summary per shift
            .mapNotNull { (shift, schedules) ->
                groupedLocations[shift.locationId]?.let { locations ->
                    PublicWitnessingSummary(schedules, locations.first())
                }
            }

        /**
         * Each summary's start day is taken, duplicates are removed and the days are sorted
         * ascending, so two shifts on the same day yield one date.
         */
        val dates = pwSummaries.map { summary -> summary.from.toLocalDate() }.toSet().sorted()

        _uiState.update { currentState ->
            currentState.copy(
                summaries = pwSummaries.sorted(),
                dates = dates,
            )
        }
    }

    fun getSummaries(week: LocalDate) {
        // Any day of a week maps back to that week's Monday, so a Sunday gives the Monday six days
        // earlier, and the range ends on the following Sunday.
        val startOfWeek = week.with(DayOfWeek.MONDAY)
        val endOfWeek = startOfWeek.plusDays(6)

        // A week chosen later replaces a load still running, so the earlier week can't answer last.
        summariesJob?.cancel()
        summariesJob = viewModelScope.launch {
            pwRepository.getSchedules(startOfWeek, endOfWeek).collect { aw ->
                when (aw) {
                    is AsyncWork.InProgress -> _uiState.update { currentState ->
                        currentState.copy(loading = true)
                    }
                    is AsyncWork.Failure -> _uiState.update { currentState ->
                        currentState.copy(loading = false)
                    }.also {
                        // The loading flag is cleared before the error is reported, so the view
                        // doesn't stay in a loading state.
                        onError("Error: ${aw.throwable.message}")
                    }
                    is AsyncWork.Successful -> {
                        // Stored even when no locations have arrived yet, so getLocations can
                        // summarize them later.
                        schedules = aw.successValue
                        if (locations.isNotEmpty()) {
                            summarize()
                        }
                        // Cleared only after summarize, so the new summaries are in place when
                        // loading turns false.
                        _uiState.update { currentState ->
                            currentState.copy(loading = false)
                        }
                    }
                }
            }
        }
    }

    private fun getLocations() {
        viewModelScope.launch {
            // InProgress is ignored because loading locations doesn't drive the loading flag.
            pwRepository.getLocations().collect { aw ->
                when (aw) {
                    is AsyncWork.InProgress -> {}
                    is AsyncWork.Failure -> onError("Error: ${aw.throwable.message}")
                    is AsyncWork.Successful -> {
                        locations = aw.successValue
                        // With no schedules loaded yet there is nothing to join, so summaries wait
                        // for getSummaries.
                        if (schedules.isNotEmpty()) {
                            summarize()
                        }
                    }
                }
            }
        }
    }

}
