/*
 * Holds the screen state for the public witnessing schedule and availability screens, exposed as
 * one StateFlow of UIState. When a session is created, it stores the user and congregation ids and
 * loads users and locations. If the setting is enabled, it also loads the user's own availability
 * and preferences. Availability, preferences and locations are kept in private fields rather than
 * in UIState. The setters mark them dirty and recompute canSave, and save() writes only the dirty
 * parts through the repository, clearing each dirty flag when its write succeeds.
 */
package com.weldato.hourglasstime.ui.publicWitnessing

import androidx.lifecycle.viewModelScope
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.models.AsyncWork
import com.weldato.hourglasstime.models.DelegateUser
import com.weldato.hourglasstime.models.NameFormat
import com.weldato.hourglasstime.models.PublicWitnessingAvailability
import com.weldato.hourglasstime.models.PublicWitnessingLocation
import com.weldato.hourglasstime.models.PublicWitnessingPreferences
import com.weldato.hourglasstime.models.User
import com.weldato.hourglasstime.repository.PublicWitnessingRepository
import com.weldato.hourglasstime.ui.AuthenticatedViewModel
import com.weldato.hourglasstime.ui.utils.UserCong
import com.weldato.hourglasstime.ui.utils.successValue
import java.time.DayOfWeek
import java.time.LocalDate
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.koin.android.annotation.KoinViewModel
import org.koin.java.KoinJavaComponent

@KoinViewModel
class PublicWitnessingViewModel() : AuthenticatedViewModel() {
    /**
     * Its defaults come from the companion's thisMonday, so a fresh state starts on this week's
     * Monday with the week list built from it.
     */
    data class UIState(
        val viewType: ViewType = ViewType.Location,
        val selectedWeek: LocalDate = thisMonday,
        val weeksRange: List<LocalDate> = generateWeeksRange(thisMonday),
        val showMyAvailability: Boolean = false,
        val availabilityIsDirty: Boolean = false,
        val preferencesIsDirty: Boolean = false,
        val saveSuccess: Boolean = false,
        val saveInProgress: Boolean = false,
        val canSave: Boolean = false,
        val authUserId: Int = 0,
        val nameFormat: NameFormat = NameFormat.Last,
        val pwUsers: List<DelegateUser> = emptyList(),
        val userCong: UserCong = UserCong(),
        val visibleTabs: List<ViewType> = ViewType.entries,
        val refreshing: Boolean = false,
    )

    enum class ViewType {
        Location, Date, Table, Availability;

        /**
         * Maps each tab to the string resource used as its label.
         */
        fun stringResource() = when (this) {
            Location -> R.string.schedules_public_witnessing_location
            Date -> R.string.general_date
            Table -> R.string.general_table
            Availability -> R.string.schedules_public_witnessing_availability
        }
    }

    /**
     * Resolved lazily through Koin on first use, so the first repository call is what triggers
     * injection.
     */
    private val pwRepository: PublicWitnessingRepository by KoinJavaComponent.inject(PublicWitnessingRepository::class.java)

    private val _uiState = MutableStateFlow(UIState())
    internal val uiState: StateFlow<UIState> by lazy { _uiState.asStateFlow() }

    /**
     * These ids stay 0 until the session callback runs, and the lookups below pass them to the
     * detail helpers.
     */
    private var authUserId = 0
    private var authCongId = 0
    /**
     * Kept out of UIState because the UI only needs the derived flags; save() sends these values
     * as they stand.
     */
    private var myAvailability = emptyList<PublicWitnessingAvailability>()
    private var locations = emptyList<PublicWitnessingLocation>()
    private var myPreferences: PublicWitnessingPreferences? = null

    init {
        // The ids are assigned before getUsers() runs because it reads authCongId when it
        // launches.
        onSessionCreated {
            authUserId = currentSessionData.authenticatedUser.id
            authCongId = currentSessionData.congregation.id
            // Comparing with true treats a missing (null) setting the same as disabled.
            val showMyAvailability = currentSessionData.whoami.settings.publicWitnessing.myAvailability == true
            if (showMyAvailability) {
                getAvailAndPrefs()
            }
            _uiState.update {
                it.copy(
                    showMyAvailability = showMyAvailability,
                    authUserId = currentSessionData.authenticatedUser.id,
                    nameFormat = currentSessionData.congregation.country.nameFormat,
                    // The availability tab is only shown when the user has it enabled
                    visibleTabs = if (showMyAvailability) it.visibleTabs
                    else it.visibleTabs.filter { tab -> tab != ViewType.Availability }
                )
            }
            getUsers()
            getLocations()
        }
    }

    private fun getUsers() {
        viewModelScope.launch {
            PublicWitnessingDetailViewModel.getUsers(
                repository = pwRepository,
                authCongId = authCongId,
                onError = ::onError
            ) { pwUsers, userCong ->
                _uiState.update {
                    it.copy(
                        pwUsers = pwUsers,
                        userCong = userCong,
                    )
                }
            }
        }
    }

    /**
     * Only a Successful emission replaces locations; until one arrives, selectableUsers returns an
     * empty list for every location.
     */
    private fun getLocations() {
        viewModelScope.launch {
            val locationResult = pwRepository.getLocations()
            locationResult.collect {
                when (it) {
                    is AsyncWork.InProgress -> {}
                    is AsyncWork.Failure -> onError("Error: ${it.throwable.message}")
                    is AsyncWork.Successful -> locations = it.successValue
                }
            }
        }
    }

    fun selectableUsers(
        timeSlot: PublicWitnessingDetailViewModel.TimeSlot?,
        locationId: Int,
        filter: String,
    ): List<User> {
        // An unknown location id, or one asked for before locations have loaded, gives an empty
        // list instead of an error.
        val location = locations.firstOrNull { it.id == locationId } ?: return emptyList()
        return PublicWitnessingDetailViewModel.selectableUsers(
            slot = timeSlot,
            searchText = filter,
            authUserId = authUserId,
            authCongId = authCongId,
            users = _uiState.value.pwUsers,
            location = location
        )
    }

    fun canSelectSelf(timeSlot: PublicWitnessingDetailViewModel.TimeSlot?) =
        PublicWitnessingDetailViewModel.canSelectSelf(timeSlot, authUserId)

    private fun getAvailAndPrefs() {
        // combine runs only after both flows have emitted, and again on each later emission of
        // either one. Only successful results overwrite the fields; failures and in-progress
        // values leave the previous values in place.
        pwRepository.getMyAvailability().combine(pwRepository.getMyPreferences()) { avail, prefs ->
            if (avail.isSuccessful) avail.successValue?.let { myAvailability = it }
            if (prefs.isSuccessful) myPreferences = prefs.successValue
        }.launchIn(viewModelScope)
    }

    /**
     * Saving needs something dirty, no save running, and all three preference limits above zero. A
     * null preferences object counts as all zeros. For example, perDay = 2, perWeek = 0 and
     * perMonth = 4 gives false.
     */
    private fun canSave(availDirty: Boolean, prefsDirty: Boolean): Boolean {
        if (_uiState.value.saveInProgress) return false
        if (!availDirty && !prefsDirty) return false
        if ((myPreferences?.perDay ?: 0) == 0) return false
        if ((myPreferences?.perWeek ?: 0) == 0) return false
        if ((myPreferences?.perMonth ?: 0) == 0) return false
        return true
    }

    fun setMyAvailability(newAvail: List<PublicWitnessingAvailability>) {
        myAvailability = newAvail
        _uiState.update {
            // true is passed for the availability flag because the copy setting
            // availabilityIsDirty has not been applied yet when canSave runs.
            it.copy(availabilityIsDirty = true, canSave = canSave(true, it.preferencesIsDirty))
        }
    }

    fun setMyPreferences(prefs: PublicWitnessingPreferences) {
        myPreferences = prefs
        _uiState.update {
            // true is passed for the preferences flag for the same reason, since `it` still holds
            // the old dirty state.
            it.copy(preferencesIsDirty = true, canSave = canSave(it.availabilityIsDirty, true))
        }
    }

    /**
     * Both writes may launch together and share the one saveInProgress flag, so whichever finishes
     * first sets it back to false.
     */
    fun save() {
        if (_uiState.value.availabilityIsDirty) saveMyAvailability()
        if (_uiState.value.preferencesIsDirty) saveMyPreferences()
    }

    private fun saveMyAvailability() {
        viewModelScope.launch {
            val saveResult = pwRepository.setMyAvailability(myAvailability)
            saveResult.collect {
                when (it) {
                    is AsyncWork.InProgress -> _uiState.update {
                        it.copy(saveInProgress = true)
                    }

                    is AsyncWork.Failure -> {
                        _uiState.update {
                            it.copy(saveInProgress = false)
                        }
                        onError("Error: ${it.throwable.message}")
                    }

                    is AsyncWork.Successful -> {
                        _uiState.update {
                            it.copy(
                                availabilityIsDirty = false,
                                saveSuccess = true,
                                saveInProgress = false,
                                canSave = it.canSave && it.preferencesIsDirty
                            )
                        }
                    }
                }
            }
        }
    }

    private fun saveMyPreferences() {
        // With no preferences loaded or set, nothing is launched and preferencesIsDirty keeps its
        // value.
        val prefs = myPreferences ?: return
        viewModelScope.launch {
            val saveResult = pwRepository.setMyPreferences(prefs)
            saveResult.collect {
                when (it) {
                    is AsyncWork.InProgress -> _uiState.update {
                        it.copy(saveInProgress = true)
                    }

                    is AsyncWork.Failure -> {
                        _uiState.update {
                            it.copy(saveInProgress = false)
                        }
                        onError("Error: ${it.throwable.message}")
                    }

                    is AsyncWork.Successful -> {
                        _uiState.update {
                            it.copy(
                                preferencesIsDirty = false,
                                saveSuccess = true,
                                saveInProgress = false,
                                canSave = it.canSave && it.availabilityIsDirty
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Lets the UI clear saveSuccess after it has shown the result, so the same success is not
     * reported twice.
     */
    fun setSaveSuccess(to: Boolean) {
        _uiState.update {
            it.copy(saveSuccess = to)
        }
    }

    fun updateViewType(viewType: ViewType) {
        _uiState.update {
            it.copy(viewType = viewType)
        }
    }

    fun onWeekSelected(week: LocalDate) {
        _uiState.update {
            it.copy(selectedWeek = week)
        }
    }

    companion object {
        /**
         * Computed once, when the class is loaded. with(MONDAY) moves within the ISO week, so on a
         * Sunday it goes back six days.
         */
        private val thisMonday = LocalDate.now().with(DayOfWeek.MONDAY)

        private fun generateWeeksRange(startFrom: LocalDate): List<LocalDate> {
            // Goes forward two months, to the last day of that month, then back to the Monday of
            // that day's week. For example, if that last day is a Sunday, the range ends six days
            // earlier.
            val endRange = startFrom.plusMonths(2).let { it.withDayOfMonth(it.lengthOfMonth()) }.with(DayOfWeek.MONDAY)
            var candidate = startFrom
            val list = mutableListOf<LocalDate>()
            // The comparison is inclusive, so the Monday that ends the range is part of the list,
            // and each step adds exactly one week.
            while (candidate <= endRange) {
                list.add(candidate)
                candidate = candidate.plusWeeks(1)
            }
            return list
        }
    }
}
