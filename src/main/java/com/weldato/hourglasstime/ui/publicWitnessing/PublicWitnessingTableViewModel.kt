/*
 * Loads one week of public witnessing schedules together with locations, users and notifications,
 * and turns them into per-date summaries for a table view. Once a session exists, it loads
 * locations and users; schedules and notifications load only when the UI calls getSummaries with a
 * week. Schedules and locations arrive on separate coroutines and are kept in private lists, and
 * whichever arrives second runs summarize(), which rebuilds the date-keyed maps in UIState.
 * Assignment changes go through saveSchedule, which swaps the saved schedule into the list and
 * summarizes again.
 */
package com.weldato.hourglasstime.ui.publicWitnessing

import androidx.lifecycle.viewModelScope

import com.weldato.hourglasstime.models.AsyncWork
import com.weldato.hourglasstime.models.DelegateUser
import com.weldato.hourglasstime.models.Notification
import com.weldato.hourglasstime.models.PermissionType
import com.weldato.hourglasstime.models.PublicWitnessingLocation
import com.weldato.hourglasstime.models.PublicWitnessingSchedule
import com.weldato.hourglasstime.models.PublicWitnessingShift
import com.weldato.hourglasstime.models.PublicWitnessingSummary
import com.weldato.hourglasstime.repository.PublicWitnessingRepository
import com.weldato.hourglasstime.ui.AuthenticatedViewModel
import com.weldato.hourglasstime.ui.utils.UserCong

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
class PublicWitnessingTableViewModel : AuthenticatedViewModel() {
    private val pwRepository: PublicWitnessingRepository by KoinJavaComponent.inject(PublicWitnessingRepository::class.java)

    data class UIState(
        val summariesByDate: Map<LocalDate, List<PublicWitnessingSummary>> = mapOf(),
        val locationsByDate: Map<LocalDate, List<PublicWitnessingLocation>> = mapOf(),
        val timesByDate: Map<LocalDate, List<LocalDateTime>> = mapOf(),
        val dates: List<LocalDate> = listOf(),
        val authUserId: Int = 0,
        val loading: Boolean = false,
        val saving: Boolean = false,
        val openScheduling: Boolean = false,
        val canAssignOthers: Boolean = false,
        val userDisplayNames: Map<Int, String> = mapOf(),
        val users: List<DelegateUser> = listOf(),
        val userCong: UserCong = UserCong(),
        val notifications: List<Notification> = listOf(),
    ) {
        // Finds the summary on the dateTime's date whose location id and start time both match. If
        // there is none, it builds a placeholder summary with from and to both set to dateTime,
        // zero as the count and two empty lists, so the table can still draw an empty cell.
        fun summaryForDateTime(location: PublicWitnessingLocation, dateTime: LocalDateTime): PublicWitnessingSummary {
            val datesummaries = summariesByDate[dateTime.toLocalDate()]
            return datesummaries?.firstOrNull { it.location.id == location.id && it.from == dateTime }
                ?: PublicWitnessingSummary(PublicWitnessingShift(location.id, dateTime, 0),
                        location,
                        dateTime,
                        dateTime,
                        0,
                        listOf(),
                        listOf())
        }
    }


    /**
     * Lazy because _uiState is declared below: an eager initializer would read it before
     * construction had assigned it.
     */
    internal val uiState: StateFlow<UIState> by lazy { _uiState.asStateFlow() }
    private val _uiState = MutableStateFlow(UIState())

    /**
     * Last loaded locations and schedules; summarize() reads both, so each loader checks whether
     * the other list has already arrived.
     */
    private var locations = listOf<PublicWitnessingLocation>()
    private var schedules = listOf<PublicWitnessingSchedule>()
    private var summariesJob: Job? = null

    init {
        onSessionCreated {
            // Either the schedule-update permission or the congregation-wide "everyone schedule
            // anyone" setting allows assigning other users.
            val canAssignOthers = currentSessionData.permissions.contains(PermissionType.UpdatePublicMinistrySchedules)
                    || currentSessionData.whoami.settings.publicWitnessing.everyoneScheduleAnyone
            _uiState.update {
                it.copy(authUserId = currentSessionData.authenticatedUser.id,
                        loading = true,
                        openScheduling = currentSessionData.whoami.settings.publicWitnessing.openScheduling,
                        canAssignOthers = canAssignOthers)
            }
            getLocations()
            getUsers()
        }
    }

    // Groups schedules by shift and builds the per-date summaries, locations and times.
    private fun summarize() {
        // Keyed by location id so each shift can look up its location.
        val locationsMap = linkedMapOf<Int?, PublicWitnessingLocation>()
        locations.forEach { locationsMap[it.id] = it }
        val summaries = mutableMapOf<LocalDate, MutableList<PublicWitnessingSummary>>()
        val sharedMap = linkedMapOf<PublicWitnessingShift, MutableList<PublicWitnessingSchedule>>()
        // Schedules whose shift values are equal are collected into one list, in the order they
        // arrived.
        schedules.forEach { sharedMap.getOrPut(it.shift) { mutableListOf() }.add(it) }
        // A shift whose locationId matches no loaded location is skipped, and so is a shift whose
        // summary construction throws, because runCatching turns that into null.
        sharedMap.forEach { (shift, assignments) ->
            locationsMap[shift.locationId]?.also { location ->
                runCatching { PublicWitnessingSummary.invoke(assignments, location) }.getOrNull()?.also { summary ->
                    val datetime = shift.datetime.toLocalDate()
                    // For example, two shifts on the same date give one list of two summaries
                    // under that date; a shift on a new date starts a new list.
                    if (summaries.contains(datetime)) {
                        summaries[datetime]?.add(summary)
                    } else {
                        summaries[datetime] = mutableListOf(summary)
                    }
                }
            }
        }
        // Dates sort ascending, so the table's date order does not depend on the order schedules
        // came in.
        val dates = summaries.keys.sorted()
        _uiState.update {
            it.copy(summariesByDate = summaries.toMap(),
                    locationsByDate = dates.associateWith { date -> locationsForDate(summaries, date) },
                    timesByDate = dates.associateWith { date -> timesForDate(summaries, date) },
                    dates = dates)
        }
    }

    /**
     * Distinct locations for the date, in the locations' natural order; the result is empty if the
     * date has no summaries.
     */
    private fun locationsForDate(summaries: Map<LocalDate, List<PublicWitnessingSummary>>, date: LocalDate) = summaries[date]
            ?.map { it.location }?.toSet()?.sorted()
            ?: listOf()

    /**
     * Distinct shift start times for the date in ascending order, which gives the table its time
     * rows.
     */
    private fun timesForDate(summaries: Map<LocalDate, List<PublicWitnessingSummary>>, date: LocalDate) = summaries[date]
            ?.map { it.from }?.toSet()?.sorted()
            ?: listOf()

    /**
     * Checks run in a fixed order. An ended schedule is never selectable, not even for users who
     * can assign others. Such users may then pick any slot. Anyone else who already holds a
     * schedule in the slot is refused, and otherwise the openScheduling setting decides.
     */
    fun canSelectSlot(schedule: PublicWitnessingSchedule,
                      slotSchedules: List<PublicWitnessingSchedule>): Boolean {
        if (LocalDateTime.now() > schedule.end)
            return false
        else if (uiState.value.canAssignOthers)
            return true
        else if (slotSchedules.any { it.assigneeId != null && it.assigneeId == uiState.value.authUserId })
            return false
        else return uiState.value.openScheduling
    }

    fun removeAssignee(schedule: PublicWitnessingSchedule) {
        saveSchedule(schedule.copy(assigneeId = null))
    }

    fun addAssignee(schedule: PublicWitnessingSchedule,
                    assigneeId: Int) {
        saveSchedule(schedule.copy(assigneeId = assigneeId))
    }

    /**
     * Sets saving while the request runs. On success, the returned schedule replaces the one with
     * the same id and the summaries are rebuilt.
     */
    private fun saveSchedule(schedule: PublicWitnessingSchedule) {
        viewModelScope.launch {
            pwRepository.setSchedule(schedule).collect { work ->
                when (work) {
                    is AsyncWork.InProgress -> _uiState.update { it.copy(saving = true) }
                    is AsyncWork.Successful -> {
                        // If no schedule has the returned id, the list stays unchanged, but
                        // summarize() still runs.
                        schedules = schedules.map {
                            if (it.id == work.successValue.id) work.successValue
                            else it
                        }
                        summarize()
                        _uiState.update { it.copy(saving = false) }
                    }

                    is AsyncWork.Failure -> {
                        // saving is cleared before the error is reported, so the UI is not left
                        // waiting for a save.
                        _uiState.update { it.copy(saving = false) }
                        onError("Error: ${work.throwable.message}")
                    }
                }
            }
        }
    }

    fun getSummaries(week: LocalDate) {
        // Moves to the Monday of the week that holds the date; a Sunday goes back six days. The
        // range runs Monday through Sunday.
        val monday = week.with(DayOfWeek.MONDAY)
        val sunday = monday.plusDays(6)
        // A week chosen later replaces a load still running, so the earlier week can't answer last.
        summariesJob?.cancel()
        // The job also covers the notification load, so cancelling it stops that load too.
        summariesJob = viewModelScope.launch {
            _uiState.update { it.copy(loading = true) }
            pwRepository.getSchedules(monday, sunday).collect { work ->
                when (work) {
                    is AsyncWork.InProgress -> {}
                    is AsyncWork.Successful -> {
                        _uiState.update { it.copy(loading = false) }
                        val now = LocalDateTime.now()
                        // Schedules that have already ended are dropped, so past shifts never
                        // reach the table.
                        schedules = work.successValue.filter { it.end.isAfter(now) }
                        // If locations have not arrived yet, getLocations will summarize once they
                        // do.
                        if (locations.isNotEmpty()) {
                            summarize()
                        }
                    }

                    is AsyncWork.Failure -> {
                        _uiState.update { it.copy(loading = false) }
                        onError("Error: ${work.throwable.message}")
                    }
                }
            }
            // Runs only after the schedule flow finishes, and gets the same week range.
            getNotifications(monday, sunday)
        }
    }

    fun findNotification(schedule: PublicWitnessingSchedule) = PublicWitnessingDetailViewModel.findNotification(schedule,
            _uiState.value.notifications)

    private suspend fun getNotifications(start: LocalDate, end: LocalDate) {
        // Users without the view permission never fetch notifications, and the notification list
        // keeps its previous value.
        if (!canViewSchedules())
            return
        pwRepository.getNotifications(start,
                end,
                false).collect { work ->
            when (work) {
                is AsyncWork.InProgress -> {}
                is AsyncWork.Successful -> {
                    _uiState.update { it.copy(notifications = work.successValue) }
                }
                is AsyncWork.Failure -> onError("Error: ${work.throwable.message}")
            }
        }
    }

    private fun getLocations() {
        viewModelScope.launch {
            pwRepository.getLocations()
                    .collect { work ->
                        when (work) {
                            is AsyncWork.InProgress -> {}
                            is AsyncWork.Successful -> {
                                locations = work.successValue
                                // This mirrors the check in getSummaries: summarizing waits until
                                // both lists are present.
                                if (schedules.isNotEmpty()) {
                                    summarize()
                                }
                            }

                            is AsyncWork.Failure -> onError("Error: ${work.throwable.message}")
                        }
                    }
        }
    }

    private fun getUsers() {
        viewModelScope.launch {
            PublicWitnessingDetailViewModel.getUsers(pwRepository, currentSessionData.congregation.id, this@PublicWitnessingTableViewModel::onError) { users, cong ->
                val displayNames = mutableMapOf<Int, String>()
                // If two users share an id, the later one's display name wins.
                users.forEach { displayNames[it.id] = it.displayName }
                _uiState.update { it.copy(userDisplayNames = displayNames, users = users, userCong = cong) }
            }
        }
    }

    /**
     * Gives false if reading the session data throws, rather than letting the exception escape.
     */
    private fun canViewSchedules() = runCatching { currentSessionData.permissions.contains(PermissionType.ViewSchedules) }.getOrDefault(false)
}
