/*
 * Holds the SMPW screen state in one StateFlow. The flow begins as Loading, seeded from the global
 * settings repository, and moves through states produced by SmpwUiState helpers. A collector
 * started at construction watches for Loading states that are forced or missing a status. It runs
 * the seven repository loads together and writes their combined statuses back. In a Ready state
 * (MySchedule or Availability), each user action first writes a pending change, then launches a
 * coroutine that collects the repository's AsyncWork flow and folds each status into the current
 * state, leaving other state types untouched.
 */
package com.weldato.hourglasstime.ui.smpw

import androidx.lifecycle.viewModelScope
import com.google.maps.android.compose.MapType
import com.weldato.hourglasstime.models.AsyncWork
import com.weldato.hourglasstime.models.SmpwLocation
import com.weldato.hourglasstime.models.SmpwMy
import com.weldato.hourglasstime.models.SmpwPairing
import com.weldato.hourglasstime.models.SmpwSchedule
import com.weldato.hourglasstime.models.SmpwUser
import com.weldato.hourglasstime.models.SmpwZone
import com.weldato.hourglasstime.models.SmpwZoneDefault
import com.weldato.hourglasstime.models.SmpwZoneSetting
import com.weldato.hourglasstime.models.SmpwZoneWaitlist
import com.weldato.hourglasstime.repository.GlobalSettingsRepository
import com.weldato.hourglasstime.repository.SmpwRepository
import com.weldato.hourglasstime.ui.AuthenticatedViewModel
import com.weldato.hourglasstime.ui.smpw.SmpwUiState.Ready.Availability.SaveAvailabilityRequest
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.koin.android.annotation.KoinViewModel
import org.koin.java.KoinJavaComponent

@KoinViewModel
class SmpwViewModel : AuthenticatedViewModel() {
    private val smpwRepo: SmpwRepository by KoinJavaComponent.inject(SmpwRepository::class.java)
    /**
     * Resolved through Koin on first access, and building the initial _uiState below is that first
     * access.
     */
    private val settings: GlobalSettingsRepository by KoinJavaComponent.inject(GlobalSettingsRepository::class.java)
    /**
     * Declared before _uiState, so a plain initialiser would read the backing field before it is
     * assigned. lazy defers the read to first use, which is in the collector started by init,
     * after _uiState exists.
     */
    internal val uiState: StateFlow<SmpwUiState> by lazy {
        _uiState.asStateFlow()
    }
    /**
     * The map type, shading flag and calendar id are read from settings only here, once.
     * saveMapSettings does not push later changes into this flow.
     */
    private val _uiState = MutableStateFlow<SmpwUiState>(
        SmpwUiState.Loading(
            mapType = settings.territoryMapType,
            invertedShading = settings.territoryInvertedShading,
            calendarId = settings.calendarId,
        )
    )

    /**
     * Must stay below the _uiState declaration, because Kotlin runs initialisers and init blocks
     * in source order and the collector reads uiState.
     */
    init {
        listenForLoading()
    }

    /**
     * Replaces the whole state with no type check. Passing a Loading that is forced or lacks a
     * status restarts loading through listenForLoading once that collector is free.
     */
    fun onUpdateUiState(state: SmpwUiState) {
        _uiState.update {
            state
        }
    }

    fun saveSchedule(
        location: SmpwLocation,
        schedule: SmpwSchedule,
    ) {
        // Reads the current value once. If it is not MySchedule, the call does nothing, and the
        // update below writes a copy of this snapshot rather than of the value seen inside the
        // lambda.
        val state = _uiState.value
        if (state !is SmpwUiState.Ready.MySchedule) {
            return
        }
        _uiState.update {
            state.copy(
                scheduleRequest = SmpwUiState.Ready.MySchedule.ScheduleRequest(
                    location = location,
                    schedule = schedule,
                    status = AsyncWork.InProgress()
                )
            )
        }

        // Each status is copied into whatever scheduleRequest is current. If the state has left
        // MySchedule it is kept as is, and a scheduleRequest that was cleared to null stays null
        // because of the safe call.
        viewModelScope.launch {
            smpwRepo
                .setSmpwSchedules(listOf(schedule))
                .collect { status ->
                    _uiState.update {
                        (it as? SmpwUiState.Ready.MySchedule)?.let { state ->
                            state.copy(
                                scheduleRequest = state.scheduleRequest?.copy(
                                    status = status
                                )
                            )
                        } ?: it
                    }
                }
        }
    }

    fun saveAvailability(request: SaveAvailabilityRequest) {
        // This snapshot is taken before onSave; the helpers below test the statuses carried by the
        // new request.
        val state = _uiState.value
        if (state !is SmpwUiState.Ready.Availability) {
            return
        }

        // Writes onSave applied to the snapshot. The transform below later reads the request back
        // from saveAvailabilityRequest in the current state, not from this parameter.
        _uiState.update {
            state.onSave(request)
        }

        viewModelScope.launch {
            // combine waits until each of the three flows has emitted once, then reruns the
            // transform on every later emission with the latest three statuses. The lambda's
            // request shadows the parameter: statuses go through onUpdateStatus on the request
            // held in state. Nothing changes if that request is null or the state is no longer
            // Availability. collect() only drives the flow.
            combine(
                saveSmpwUserUpdateRequest(request),
                saveSmpwUserAvailabilityUpdateRequest(request),
                saveSmpwUserAbsencesUpdateRequest(request),
                transform = { userStatus, availabilityStatus, absencesStatus ->
                    _uiState.update {
                        (it as? SmpwUiState.Ready.Availability)?.let { state ->
                            state.saveAvailabilityRequest?.let { request ->
                                state.onSave(
                                    request.onUpdateStatus(
                                        userStatus,
                                        availabilityStatus,
                                        absencesStatus,
                                    )
                                )
                            } ?: it
                        } ?: it
                    }
                }
            ).collect()
        }
    }

    // TODO: test that this works correctly
    private fun saveSmpwUserUpdateRequest(
        request: SaveAvailabilityRequest
    ) = request.smpwUserStatus.let {
        // Sent whenever the request has no user status, with no check for an empty
        // change. When that status exists, success is reported without calling the repository.
        if (it == null) {
            smpwRepo.saveSmpwUser(request.smpwUser)
        } else {
            flowOf(AsyncWork.Successful(Unit))
        }
    }

    private fun saveSmpwUserAvailabilityUpdateRequest(
        request: SaveAvailabilityRequest
    ) = request.smpwUserAvailabilityStatus.let {
        // Skipped when there is nothing to add or remove, or when the request already has
        // a status for this part. Success is still emitted so combine receives a value.
        if (it == null && (request.addUserAvailabilities.isNotEmpty() || request.removeUserAvailabilities.isNotEmpty())) {
            smpwRepo.setSmpwUserAvailabilities(
                addAvailabilities = request.addUserAvailabilities,
                removeAvailabilities = request.removeUserAvailabilities
            )
        } else {
            flowOf(AsyncWork.Successful(Unit))
        }
    }

    /**
     * Mirrors the availability helper: the repository is called only when no absence status exists
     * and there are absences to add or remove, and otherwise one success is emitted. The absence
     * removals are passed to the parameter named removeAvailabilities.
     */
    private fun saveSmpwUserAbsencesUpdateRequest(
        request: SaveAvailabilityRequest
    ) = request.smpwUserAbsenceStatus.let {
        if (it == null && (request.addUserAbsences.isNotEmpty() || request.removeUserAbsences.isNotEmpty())) {
            smpwRepo.setSmpwAbsences(
                addAbsences = request.addUserAbsences,
                removeAvailabilities = request.removeUserAbsences
            )
        } else {
            flowOf(AsyncWork.Successful(Unit))
        }
    }

    fun loadLocationSchedules(
        locationId: Int,
        date: String,
    ) {
        // Clears the list and raises the loading flag in either Ready state before fetching, so a
        // failed fetch leaves the list empty.
        _uiState.update {
            if (it is SmpwUiState.Ready.MySchedule) {
                it.copy(
                    locationSchedules = emptyList(),
                    locationSchedulesLoading = true,
                )
            } else if (it is SmpwUiState.Ready.Availability) {
                it.copy(
                    locationSchedules = emptyList(),
                    locationSchedulesLoading = true,
                )
            } else {
                it
            }
        }

        // start and end are both date, so a single day's schedules are requested. Overlapping
        // calls are not cancelled, and whichever emission arrives last sets the list.
        viewModelScope.launch {
            smpwRepo
                .getSmpwLocationSchedules(
                    locationId = locationId,
                    start = date,
                    end = date,
                )
                .collect { status ->
                    _uiState.update {
                        // Successful replaces the list, InProgress only raises the flag and
                        // Failure only lowers it, with the error not stored. The Availability
                        // branch below does the same.
                        if (it is SmpwUiState.Ready.MySchedule) {
                            when (status) {
                                is AsyncWork.Successful -> {
                                    it.copy(
                                        locationSchedules = status.successValue,
                                        locationSchedulesLoading = false,
                                    )
                                }

                                is AsyncWork.InProgress -> {
                                    it.copy(
                                        locationSchedulesLoading = true,
                                    )
                                }

                                is AsyncWork.Failure -> {
                                    it.copy(
                                        locationSchedulesLoading = false,
                                    )
                                }
                            }
                        } else if (it is SmpwUiState.Ready.Availability) {
                            when (status) {
                                is AsyncWork.Successful -> {
                                    it.copy(
                                        locationSchedules = status.successValue,
                                        locationSchedulesLoading = false,
                                    )
                                }

                                is AsyncWork.InProgress -> {
                                    it.copy(
                                        locationSchedulesLoading = true,
                                    )
                                }

                                is AsyncWork.Failure -> {
                                    it.copy(
                                        locationSchedulesLoading = false,
                                    )
                                }
                            }
                        } else {
                            it
                        }
                    }
                }
        }
    }

    fun assignShift(schedule: SmpwSchedule) {
        // Optimistic update before the save. If the save fails, locationSchedules keeps this value
        // and only shiftAssignError is set.
        _uiState.update {
            // Swaps in the edited schedule by id, and a schedule whose id is absent leaves the
            // list unchanged. For example, ids [4, 9] with schedule id 9 become [4, the new 9].
            if (it is SmpwUiState.Ready.MySchedule) {
                it.copy(
                    locationSchedules = it.locationSchedules.map { originalSchedule ->
                        if (originalSchedule.id == schedule.id) schedule else originalSchedule
                    }
                )
            } else if (it is SmpwUiState.Ready.Availability) {
                it.copy(
                    locationSchedules = it.locationSchedules.map { originalSchedule ->
                        if (originalSchedule.id == schedule.id) schedule else originalSchedule
                    }
                )
            } else {
                it
            }
        }

        viewModelScope.launch {
            smpwRepo
                .setSmpwSchedules(listOf(schedule))
                .collect { status ->
                    _uiState.update {
                        if (it is SmpwUiState.Ready.MySchedule) {
                            // Recomputed on every emission from the current smpwMy. A non-null
                            // assigneeUserId replaces the entry with the same id or appends it,
                            // and null removes it. Example: assignments [3, 5] with schedule 5 and
                            // no assignee give [3], while schedule 7 with an assignee gives [3, 5,
                            // 7]. Any non-null assignee counts, without comparison to a user id.
                            val scheduleAssignments: List<SmpwSchedule> = it.smpwMy.scheduleAssignments
                            val newAssignments = when {
                                schedule.assigneeUserId != null -> {
                                    // Inside any, map and filter, it is an assignment and shadows
                                    // the outer state.
                                    if (scheduleAssignments.any { it.id == schedule.id }) {
                                        scheduleAssignments.map {
                                            if (it.id == schedule.id) schedule else it
                                        }
                                    } else {
                                        scheduleAssignments + schedule
                                    }
                                }

                                else -> scheduleAssignments.filter { it.id != schedule.id }
                            }

                            // Only Successful changes assignments. Failure records the throwable
                            // in shiftAssignError, and InProgress leaves the state as it is.
                            when (status) {
                                is AsyncWork.Successful -> {
                                    it.copy(
                                        // TODO: Possibly map successValue into all my copies
                                        smpwMy = it.smpwMy.copy(
                                            scheduleAssignments = newAssignments
                                        )
                                    )
                                }

                                is AsyncWork.Failure -> {
                                    it.copy(
                                        shiftAssignError = status.throwable,
                                    )
                                }

                                is AsyncWork.InProgress -> {
                                    it
                                }
                            }
                        } else if (it is SmpwUiState.Ready.Availability) {
                            // Same assignment rule as the MySchedule branch, applied to this
                            // state's smpwMy.
                            val scheduleAssignments: List<SmpwSchedule> = it.smpwMy.scheduleAssignments
                            val newAssignments = when {
                                schedule.assigneeUserId != null -> {
                                    if (scheduleAssignments.any { it.id == schedule.id }) {
                                        scheduleAssignments.map {
                                            if (it.id == schedule.id) schedule else it
                                        }
                                    } else {
                                        scheduleAssignments + schedule
                                    }
                                }

                                else -> scheduleAssignments.filter { it.id != schedule.id }
                            }

                            when (status) {
                                is AsyncWork.Successful -> {
                                    it.copy(
                                        smpwMy = it.smpwMy.copy(
                                            scheduleAssignments = newAssignments
                                        )
                                    )
                                }

                                is AsyncWork.Failure -> {
                                    it.copy(
                                        shiftAssignError = status.throwable,
                                    )
                                }

                                is AsyncWork.InProgress -> {
                                    it
                                }
                            }
                        } else {
                            it
                        }
                    }
                }
        }
    }

    fun updateWaitlist(add: List<SmpwZoneWaitlist>, del: List<SmpwZoneWaitlist>) {
        // Only Availability shows the saving flag. In any other state the request is still sent,
        // but its statuses are ignored.
        _uiState.update {
            if (it is SmpwUiState.Ready.Availability) {
                it.copy(
                    waitlistSaving = true
                )
            } else {
                it
            }
        }

        viewModelScope.launch {
            smpwRepo
                .setSmpwWaitlist(add, del)
                .collect { status ->
                    _uiState.update {
                        if (it is SmpwUiState.Ready.Availability) {
                            when (status) {
                                is AsyncWork.Successful -> {
                                    // On success the returned items are appended, then every entry
                                    // whose id appears in del is dropped, including returned ones.
                                    // Example: waitlist ids [1, 2], returned [4] and del [2] give
                                    // [1, 4]. An id already present is not deduplicated.
                                    it.copy(
                                        smpwMy = it.smpwMy.copy(
                                            waitlist = (it.smpwMy.waitlist + status.successValue).filter {
                                                !del.any { waitlistItem ->
                                                    waitlistItem.id == it.id
                                                }
                                            }
                                        ).also {
                                            // A side effect inside update. MutableStateFlow.update
                                            // may rerun its lambda when another update races it,
                                            // so this cache write can happen more than once, and
                                            // the last run is the one committed.
                                            smpwRepo.updateCachedSmpwMy(it)
                                        },
                                        waitlistSaving = false
                                    )
                                }

                                is AsyncWork.Failure -> {
                                    // Only this branch sets waitlistError; the other branches
                                    // leave it as it is.
                                    it.copy(
                                        waitlistSaving = false,
                                        waitlistError = status.throwable
                                    )
                                }

                                is AsyncWork.InProgress -> {
                                    it.copy(
                                        waitlistSaving = true
                                    )
                                }
                            }
                        } else {
                            it
                        }
                    }
                }
        }
    }

    /**
     * Writes straight to the settings repository; uiState is not updated here.
     */
    fun saveMapSettings(mapType: MapType, invertedShading: Boolean) {
        settings.territoryMapType = mapType
        settings.territoryInvertedShading = invertedShading
    }

    private fun listenForLoading() {
        viewModelScope.launch {
            // uiState is a StateFlow, so values are conflated and equal consecutive states are
            // skipped. The collect block suspends until the inner combine completes, which needs
            // all seven flows to complete. A Loading arriving meanwhile waits, and only the latest
            // one is seen.
            uiState
                .filterIsInstance<SmpwUiState.Loading>()
                .filter {
                    // A Loading with all seven statuses set and force false is ignored, and this
                    // is what ends reloading.
                    it.force || it.smpwMyStatus == null
                            || it.smpwUsersStatus == null
                            || it.smpwLocationsStatus == null
                            || it.smpwZoneStatus == null
                            || it.smpwZoneDefaultsStatus == null
                            || it.smpwPairingsStatus == null
                            || it.smpwZoneSettingsStatus == null
                }
                .collect { ui ->
                    combine(
                        loadMyState(ui),
                        loadSmpwUsers(ui),
                        loadSmpwLocations(ui),
                        loadSmpwZone(ui),
                        loadSmpwZoneDefaults(ui),
                        loadSmpwPairings(ui),
                        loadSmpwZoneSettings(ui),
                        transform = { statuses ->
                            _uiState.update {
                                // Built from ui, the Loading that started this round, not from the
                                // current state, so each emission overwrites whatever the state
                                // has become. The unchecked casts rely on the index order matching
                                // combine's arguments: 0 my, 1 users, 2 locations, 3 zone, 4 zone
                                // defaults, 5 pairings, 6 zone settings.
                                ui.onStatusesChange(
                                    smpwMyStatus = statuses[0] as AsyncWork<SmpwMy>,
                                    smpwUsersStatus = statuses[1] as AsyncWork<List<SmpwUser>>,
                                    smpwLocationsStatus = statuses[2] as AsyncWork<List<SmpwLocation>>,
                                    smpwZoneStatus = statuses[3] as AsyncWork<SmpwZone>,
                                    smpwZoneDefaultsStatus = statuses[4] as AsyncWork<List<SmpwZoneDefault>>,
                                    smpwPairingsStatus = statuses[5] as AsyncWork<List<SmpwPairing>>,
                                    smpwZoneSettingsStatus = statuses[6] as AsyncWork<List<SmpwZoneSetting>>,
                                )
                            }
                        }
                    ).collect()
                }
        }
    }

    /**
     * Every loader has this shape. A null status fetches from the repository, passing force. An
     * existing status is re-emitted once through flowOf, so combine still gets a value without a
     * refetch. As a result, force reaches the repository only for null statuses, and a forced
     * Loading with all seven set refetches nothing.
     */
    private fun loadMyState(
        state: SmpwUiState.Loading,
    ): Flow<AsyncWork<SmpwMy>> =
        state.smpwMyStatus.let {
            if (it == null) {
                smpwRepo.getSmpwMy(state.force)
            } else {
                flowOf(it)
            }
        }

    private fun loadSmpwUsers(
        state: SmpwUiState.Loading,
    ): Flow<AsyncWork<List<SmpwUser>>> =
        state.smpwUsersStatus.let {
            if (it == null) {
                smpwRepo.getSmpwUsers(state.force)
            } else {
                flowOf(it)
            }
        }

    /**
     * Declared before loadSmpwLocations, but combine places its status at index 3, after locations
     * at index 2.
     */
    private fun loadSmpwZone(
        state: SmpwUiState.Loading,
    ): Flow<AsyncWork<SmpwZone>> =
        state.smpwZoneStatus.let {
            if (it == null) {
                smpwRepo.getSmpwZone(state.force)
            } else {
                flowOf(it)
            }
        }

    private fun loadSmpwZoneDefaults(
        state: SmpwUiState.Loading,
    ): Flow<AsyncWork<List<SmpwZoneDefault>>> =
        state.smpwZoneDefaultsStatus.let {
            if (it == null) {
                smpwRepo.getSmpwZoneDefaults(state.force)
            } else {
                flowOf(it)
            }
        }

    private fun loadSmpwLocations(
        state: SmpwUiState.Loading,
    ): Flow<AsyncWork<List<SmpwLocation>>> =
        state.smpwLocationsStatus.let {
            if (it == null) {
                smpwRepo.getSmpwLocations(state.force)
            } else {
                flowOf(it)
            }
        }

    private fun loadSmpwPairings(
        state: SmpwUiState.Loading,
    ): Flow<AsyncWork<List<SmpwPairing>>> =
        state.smpwPairingsStatus.let {
            if (it == null) {
                smpwRepo.getSmpwPairings(state.force)
            } else {
                flowOf(it)
            }
        }

    /**
     * Last in combine, so its status arrives as statuses[6].
     */
    private fun loadSmpwZoneSettings(
        state: SmpwUiState.Loading,
    ): Flow<AsyncWork<List<SmpwZoneSetting>>> =
        state.smpwZoneSettingsStatus.let {
            if (it == null) {
                smpwRepo.getSmpwZoneSettings(state.force)
            } else {
                flowOf(it)
            }
        }
}
