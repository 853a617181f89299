/*
 * Holds the state of a user's public witnessing availability screen: locations, defaults, the
 * user's availability entries, preferences and absences. refresh combines four repository flows
 * and folds each combined emission into UIState through onRefresh. refreshAbsences streams
 * absences on its own, and only once a session exists. setAvailability and setPreferences change
 * the state in memory and return the new values to their caller. Derived views such as
 * locationsWithDefault and myAvailability are computed lazily from each UIState copy's own
 * statuses.
 */
package com.weldato.hourglasstime.ui.publicWitnessing

import androidx.lifecycle.viewModelScope
import com.weldato.hourglasstime.models.Absence
import com.weldato.hourglasstime.models.AsyncWork
import com.weldato.hourglasstime.models.PublicWitnessingAvailability
import com.weldato.hourglasstime.models.PublicWitnessingDefault
import com.weldato.hourglasstime.models.PublicWitnessingLocation
import com.weldato.hourglasstime.models.PublicWitnessingPreferences
import com.weldato.hourglasstime.repository.AbsencesRepository
import com.weldato.hourglasstime.repository.PublicWitnessingRepository
import com.weldato.hourglasstime.ui.AuthenticatedViewModel
import com.weldato.hourglasstime.ui.home.AbsenceResult
import com.weldato.hourglasstime.ui.utils.copyWithUpdatedOrNewItem
import com.weldato.hourglasstime.ui.utils.successValue
import com.weldato.hourglasstime.ui.utils.throwable
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.flow.updateAndGet
import org.koin.android.annotation.KoinViewModel
import org.koin.java.KoinJavaComponent.inject

@KoinViewModel
class PublicWitnessingMyAvailabilityViewModel : AuthenticatedViewModel() {
    /**
     * UIState is an immutable snapshot, and every transition returns a copy, so each lazy property
     * is computed at most once per instance and never goes stale.
     */
    data class UIState(
        val isDirty: Boolean = false,
        val locationsStatus: AsyncWork<List<PublicWitnessingLocation>>? = null,
        val defaultsStatus: AsyncWork<List<PublicWitnessingDefault>>? = null,
        val availabilitiesStatus: AsyncWork<List<PublicWitnessingAvailability>>? = null,
        val preferencesStatus: AsyncWork<PublicWitnessingPreferences>? = null,
        val absencesStatus: AsyncWork<List<Absence>>? = null,

        val absences: List<Absence> = emptyList()
    ) {
        /**
         * Takes the first non-null throwable in a fixed order. If both locations and absences
         * failed, only the locations error is reported.
         */
        val error: Throwable? by lazy {
            locationsStatus?.let { it.throwable }
                ?: defaultsStatus?.let { it.throwable }
                ?: availabilitiesStatus?.let { it.throwable }
                ?: preferencesStatus?.let { it.throwable }
                ?: absencesStatus?.let { it.throwable }
        }

        /**
         * A null status means that load has not started yet, so it does not count as loading.
         */
        val loading : Boolean by lazy {
            listOf(
                locationsStatus,
                defaultsStatus,
                availabilitiesStatus,
                preferencesStatus,
                absencesStatus,
            ).any { it?.isInFlight == true }
        }

        /**
         * Empty unless the defaults load has a success value. If two defaults share an id,
         * associateBy keeps the later one.
         */
        private val defaults : Map<Int, PublicWitnessingDefault> by lazy {
            defaultsStatus
                ?.let { it.successValue }
                ?.associateBy { it.id }
                ?: emptyMap()
        }

        val availabilities : List<PublicWitnessingAvailability> by lazy {
            availabilitiesStatus?.let { it.successValue } ?: emptyList()
        }

        /**
         * The key is nullable because a default's locationId may be null, and those defaults are
         * grouped under the null key.
         */
        val defaultByLocation : Map<Int?, List<PublicWitnessingDefault>> by lazy {
            defaults.values.groupBy { it.locationId }
        }

        /**
         * Until preferences load, this falls back to an instance with userId 0. setPreferences
         * replaces that userId with the authenticated one.
         */
        val preferences : PublicWitnessingPreferences by lazy {
            preferencesStatus?.let { it.successValue }
                ?: PublicWitnessingPreferences(userId = 0)
        }

        /**
         * Keeps only locations that have at least one default, then sorts them by the location
         * type's natural ordering. For example, locations 1, 2 and 3 with defaults only at 1 and 3
         * give [1, 3].
         */
        val locationsWithDefault : List<PublicWitnessingLocation> by lazy {
            locationsStatus
                ?.let { it.successValue }
                ?.let {
                    it.filter { defaultByLocation.containsKey(it.id) }.sorted()
                }
                ?: emptyList()
        }

        /**
         * Holds only true entries. A default with no availability is absent rather than false, and
         * an availability whose defaultId matches no loaded default is dropped.
         */
        val myAvailability : Map<PublicWitnessingDefault, Boolean> by lazy {
            availabilities
                .mapNotNull { av ->
                    defaults[av.defaultId]
                }
                .associateWith { true }
        }

        /**
         * Fresh repository data replaces any local edits, so isDirty is reset. Absences are left
         * untouched here.
         */
        fun onRefresh(
            locationsStatus: AsyncWork<List<PublicWitnessingLocation>>,
            defaultsStatus: AsyncWork<List<PublicWitnessingDefault>>,
            myAvailabilityStatus: AsyncWork<List<PublicWitnessingAvailability>>,
            myPreferencesStatus: AsyncWork<PublicWitnessingPreferences>,
        ) : UIState {
            return copy(
                isDirty = false,
                locationsStatus = locationsStatus,
                defaultsStatus = defaultsStatus,
                availabilitiesStatus = myAvailabilityStatus,
                preferencesStatus = myPreferencesStatus,
            )
        }

        fun onMyAvailabilityChanges(
            authenticatedUserId: Int,
            default: PublicWitnessingDefault,
            isAvailable: Boolean,
        ) : UIState {
            // Reads the lazy list once so both branches work from the same snapshot.
            val availabilities = availabilities
            // When marking a default available, any existing entry for it is kept with its id.
            // Only when none exists is a new one created, with id 0 and the current user.
            val newAvailabilities = if (isAvailable) {
                availabilities.copyWithUpdatedOrNewItem(
                    findOldItemWhere = { it.defaultId == default.id },
                    itemFactory = { existing ->
                        existing ?: PublicWitnessingAvailability(
                            id = 0,
                            userId = authenticatedUserId,
                            defaultId = default.id,
                        )
                    },
                )
            } else {
                // Marking a default unavailable removes every entry that points at it.
                availabilities.filter { it.defaultId != default.id }
            }
            // Wrapping the edited list as Successful keeps availabilities and myAvailability
            // derivable. isDirty flags the change as local.
            return copy(
                isDirty = true,
                availabilitiesStatus = AsyncWork.Successful(newAvailabilities)
            )
        }

    }

    /**
     * Both repositories are resolved lazily through Koin on first use.
     */
    private val pwRepository : PublicWitnessingRepository by inject(PublicWitnessingRepository::class.java)
    private val absencesRepository : AbsencesRepository by inject(AbsencesRepository::class.java)

    private val _uiState: MutableStateFlow<UIState> = MutableStateFlow(UIState())
    internal val uiState: StateFlow<UIState> by lazy { _uiState.asStateFlow() }

    /**
     * Builds an unsaved absence with id 0 for the current user, with empty start and end. The two
     * trailing positional arguments are null and true.
     */
    fun blankAbsence() = Absence(
        id = 0,
        userId = authenticatedUserId,
        start = "",
        end = "",
        null,
        true,
    )

    /**
     * Replaces the absence with the same id, or appends it when that id is not in the list.
     */
    private fun mergeAbsences(absence: Absence) : List<Absence> {
        val existing = _uiState.value.absences
        val indexr = existing.indexOfFirst { it.id == absence.id }
        return if (indexr >= 0) {
            existing.map { if (it.id == absence.id) absence else it }
        } else {
            existing + absence
        }
    }
    private fun deleteAbsence(absence: Absence) : List<Absence> {
        return _uiState.value.absences.filter { it.id != absence.id }
    }
    /**
     * Sorts after every edit so the list keeps the same order that refreshAbsences produces.
     */
    fun updateAbsence(absenceResult: AbsenceResult) {
        val list = if (absenceResult.deleted) deleteAbsence(absenceResult.absence) else mergeAbsences(absenceResult.absence)
        _uiState.update { it.copy(absences = list.sorted()) }
    }

    /**
     * Every emission, including in-flight and failure statuses, is stored as absencesStatus. The
     * absences list is replaced only on success, filtered to the authenticated user.
     */
    private fun refreshAbsences() {
        absencesRepository
            .getAbsences()
            .onEach { status ->
                _uiState.update {
                    var new = it.copy(absencesStatus = status)
                    if (status is AsyncWork.Successful) {
                        new = new.copy(
                            absences = status.successValue
                                .filter { it.userId == authenticatedUserId }
                                .sorted()
                        )
                    }
                    new
                }
                if (status is AsyncWork.Failure) {
                    onError("Error: ${status.throwable.message}")
                }
            }
            .launchIn(viewModelScope)
    }


    /**
     * Witnessing data loads immediately, but absences are requested only from the session-created
     * callback.
     */
    init {
        refresh()
        onSessionCreated {
            refreshAbsences()
        }
    }

    /**
     * updateAndGet applies the change atomically and returns the list from that exact resulting
     * state.
     */
    fun setAvailability(default: PublicWitnessingDefault, isAvailable: Boolean) : List<PublicWitnessingAvailability> {
        val state = _uiState.updateAndGet {
            it.onMyAvailabilityChanges(
                authenticatedUserId = authenticatedUserId,
                default = default,
                isAvailable = isAvailable
            )
        }

        return state.availabilities
    }

    /**
     * A null argument keeps the current value. For example, perDay = null and perWeek = 3 leave
     * perDay as it was and set perWeek to 3.
     */
    fun setPreferences(perDay: Int?, perWeek: Int?, perMonth : Int?) : PublicWitnessingPreferences {
        val current = _uiState.value.preferences
        val updated = _uiState.value.preferences.copy(
            perDay = perDay ?: current.perDay,
            perWeek = perWeek ?: current.perWeek,
            perMonth = perMonth ?: current.perMonth,
            userId = authenticatedUserId,
        )
        _uiState.update {
            it.copy(preferencesStatus = AsyncWork.Successful(updated))
        }
        return updated
    }

    /**
     * combine emits only after all four flows have emitted once, then again whenever any of them
     * emits. An error is reported on each combined emission while any status carries one.
     */
    fun refresh() {
        combine(
            pwRepository.getLocations(),
            pwRepository.getDefaults(),
            pwRepository.getMyAvailability(),
            pwRepository.getMyPreferences(),
        ) { locationsStatus, defaultsStatus, myAvailabilitiesStatus, myPreferencesStatus ->
            val error = _uiState.updateAndGet {
                it.onRefresh(
                    locationsStatus = locationsStatus,
                    defaultsStatus = defaultsStatus,
                    myAvailabilityStatus = myAvailabilitiesStatus,
                    myPreferencesStatus = myPreferencesStatus,
                )
            }.error
            if (error != null) {
                onError("Error: ${error.message}")
            }
        }.launchIn(viewModelScope)
    }
}
