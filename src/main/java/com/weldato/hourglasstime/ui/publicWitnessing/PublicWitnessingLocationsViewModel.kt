/*
 * Loads witnessing locations and a two-month availability overview from the repository and joins
 * them into per-location month slot lists, published through a StateFlow of UI state. Fetching
 * locations is registered with onSessionCreated, while getOverview is called from outside and
 * first requests locations if they are not yet marked as loaded. Both flows store their results in
 * private lists and call buildMonthSlots on success, so the list is rebuilt whichever result
 * arrives later. Each emission also updates the loading and got flags, and failures go to onError.
 */
package com.weldato.hourglasstime.ui.publicWitnessing

import androidx.lifecycle.viewModelScope
import com.weldato.hourglasstime.models.AsyncWork
import com.weldato.hourglasstime.models.PublicWitnessingLocation
import com.weldato.hourglasstime.models.PublicWitnessingOverview
import com.weldato.hourglasstime.repository.PublicWitnessingRepository
import com.weldato.hourglasstime.ui.AuthenticatedViewModel
import java.time.LocalDate
import java.time.YearMonth
import java.time.temporal.TemporalAdjusters
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.koin.android.annotation.KoinViewModel
import org.koin.java.KoinJavaComponent

@KoinViewModel
class PublicWitnessingLocationsViewModel() : AuthenticatedViewModel() {
    private val pwRepository: PublicWitnessingRepository by KoinJavaComponent.inject(PublicWitnessingRepository::class.java)
    private val _uiState = MutableStateFlow(PublicWitnessingUIState())
    /**
     * Read-only view of _uiState, so only this class changes the state.
     */
    internal val uiState: StateFlow<PublicWitnessingUIState> by lazy { _uiState.asStateFlow() }

    /**
     * Both lists start empty; until both have loaded, buildMonthSlots produces an empty or partial
     * slot list.
     */
    private var overview: List<PublicWitnessingOverview> = listOf()
    private var locations: List<PublicWitnessingLocation> = listOf()

    init {
        onSessionCreated { getLocations() }
    }

    /**
     * Joins the two cached lists: a location with no overview entry gets no slot. For example, if
     * the overview has two months for location 3 and none for location 5, only location 3 appears,
     * with two (month, count) pairs.
     */
    private fun buildMonthSlots() {
        // only locations that appear in the overview get slots
        val locationIds = overview.map { it.locationId }.toSet()
        // Sorting uses the models' own natural ordering, which applies to both the locations and
        // the overview entries.
        val locList = locations.filter { locationIds.contains(it.id) }.sorted()

        _uiState.update { state ->
            state.copy(
                monthSlots = locList.map { loc ->
                    LocationSlots(
                        location = loc,
                        availableSlots = overview.filter { slot -> slot.locationId == loc.id }.sorted()
                            .map { Pair(it.month, it.availableSlots) }
                    )
                }
            )
        }
    }

    fun getOverview() {
        // gotLocations is also false while a location fetch is still in progress, so this check is
        // only on the flag.
        if (!_uiState.value.gotLocations) getLocations()
        _uiState.update { state ->
            state.copy(loading = true)
        }

        // The start is the first day of the current month.
        val start = LocalDate.now().withDayOfMonth(1)
        // Moving one month ahead and then to the last day of that month makes the range cover the
        // current month and all of the next.
        val end = start.plusMonths(1).with(TemporalAdjusters.lastDayOfMonth())

        // overview spans the current and the next month
        viewModelScope.launch {
            pwRepository.getOverview(start, end).collect { work ->
                when (work) {
                    is AsyncWork.Successful -> {
                        // The result must be stored before buildMonthSlots runs, because that
                        // method reads this field.
                        overview = work.successValue
                        _uiState.update { state ->
                            state.copy(
                                gotOverview = true,
                                loading = false
                            )
                        }

                        buildMonthSlots()
                    }

                    is AsyncWork.InProgress -> {
                        // Each InProgress emission clears gotOverview until a success arrives.
                        _uiState.update { state ->
                            state.copy(
                                gotOverview = false,
                                loading = true
                            )
                        }
                    }

                    is AsyncWork.Failure -> {
                        // Loading is cleared on failure so the UI does not stay busy.
                        _uiState.update { state ->
                            state.copy(
                                gotOverview = false,
                                loading = false
                            )
                        }

                        onError("Error: ${work.throwable.message}")
                    }
                }
            }
        }
    }

    private fun getLocations() {
        viewModelScope.launch {
            pwRepository.getLocations().collect { work ->
                when (work) {
                    is AsyncWork.Successful -> {
                        locations = work.successValue
                        _uiState.update { state ->
                            state.copy(
                                gotLocations = true
                            )
                        }
                        // Rebuilding here covers the case where the overview arrived before the
                        // locations.
                        buildMonthSlots()
                    }

                    is AsyncWork.InProgress -> {
                        // This flag is false here, so a getOverview call made now would request
                        // locations again.
                        _uiState.update { state ->
                            state.copy(
                                gotLocations = false
                            )
                        }
                    }

                    is AsyncWork.Failure -> {
                        _uiState.update { state ->
                            state.copy(
                                gotLocations = false
                            )
                        }

                        onError("Error: ${work.throwable.message}")
                    }
                }
            }
        }
    }

    /**
     * Holds one location with its (month, available count) pairs, sorted in the overview's order.
     */
    data class LocationSlots(
        val location: PublicWitnessingLocation,
        val availableSlots: List<Pair<YearMonth, Int>>
    )

    /**
     * gotLocations and gotOverview track the two fetches separately, while loading tracks only the
     * overview fetch.
     */
    data class PublicWitnessingUIState(
        val gotLocations: Boolean = false,
        val gotOverview: Boolean = false,
        val monthSlots: List<LocationSlots> = listOf(),
        val loading: Boolean = false
    )
}
