/*
 * Backs a detail screen for one public witnessing location over one month. Once a session exists
 * it loads that month's schedules, the user's notifications and the assignable users, and keeps
 * them in a single StateFlow of UI state. The screen reads that state to pick a date, list its
 * time slots, open a bottom sheet for a slot, and add or remove an assignee through saveSchedule.
 * The companion object holds the fetch, save and filtering logic as functions that take every
 * input as a parameter, and the instance methods pass their current state into them.
 */
package com.weldato.hourglasstime.ui.publicWitnessing

import androidx.lifecycle.viewModelScope
import com.weldato.hourglasstime.models.AsyncWork
import com.weldato.hourglasstime.models.DelegateUser
import com.weldato.hourglasstime.models.NameFormat
import com.weldato.hourglasstime.models.Notification
import com.weldato.hourglasstime.models.NotificationType
import com.weldato.hourglasstime.models.PermissionType
import com.weldato.hourglasstime.models.PublicWitnessingLocation
import com.weldato.hourglasstime.models.PublicWitnessingSchedule
import com.weldato.hourglasstime.models.User
import com.weldato.hourglasstime.repository.CacheRepository
import com.weldato.hourglasstime.repository.HGGlobals
import com.weldato.hourglasstime.repository.PublicWitnessingRepository
import com.weldato.hourglasstime.ui.AuthenticatedViewModel
import com.weldato.hourglasstime.ui.utils.UserCong
import com.weldato.hourglasstime.ui.utils.containsFuzzy
import java.time.Instant
import java.time.LocalDateTime
import java.time.YearMonth
import java.time.ZoneOffset
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.koin.android.annotation.KoinViewModel
import org.koin.core.annotation.InjectedParam
import org.koin.java.KoinJavaComponent.inject

/**
 * When onlySchedules is non-null, the view model works only on that list: getSchedules never calls
 * the repository, and successful saves copy the patched list back into it.
 */
@KoinViewModel
class PublicWitnessingDetailViewModel(
    @InjectedParam val location: PublicWitnessingLocation,
    @InjectedParam var month: YearMonth,
    @InjectedParam var onlySchedules: ArrayList<PublicWitnessingSchedule>?,
    ): AuthenticatedViewModel() {

    /**
     * Both repositories are resolved lazily through Koin's global context on first use, not passed
     * to the constructor.
     */
    private val repository: PublicWitnessingRepository by inject(PublicWitnessingRepository::class.java)
    private val cacheRepository: CacheRepository by inject(CacheRepository::class.java)


    /**
     * Stays 0 until onSessionCreated runs; getUsers is called after the assignment there, so the
     * congregation filter in the companion sees the real id.
     */
    private var authCongId = 0
    /**
     * The working copy read by daysWithSchedule, timeSlotsForDate and initialSelectedDate. It is
     * replaced on load and patched by id on save, and is always mirrored into uiState.schedules.
     */
    private var schedules: List<PublicWitnessingSchedule> = listOf()

    /**
     * Lazy because _uiState is declared below it and property initializers run in order; an eager
     * asStateFlow() here would read _uiState before it is assigned.
     */
    internal val uiState: StateFlow<PublicWitnessingDetailUIState> by lazy {
        _uiState.asStateFlow()
    }
    /**
     * Starts with loading = true so the screen shows progress until the first schedule result
     * arrives.
     */
    private val _uiState = MutableStateFlow(PublicWitnessingDetailUIState(month = month, saving = false, loading = true))


    init {
        onSessionCreated {
            authCongId = currentSessionData.congregation.id
            // Assigning other people is allowed either by the UpdatePublicMinistrySchedules
            // permission or by the everyoneScheduleAnyone setting.
            val canAssignOthers = currentSessionData.permissions.contains(PermissionType.UpdatePublicMinistrySchedules) || currentSessionData.whoami.settings.publicWitnessing.everyoneScheduleAnyone

            _uiState.update {
                it.copy(
                    authenticatedUser = currentSessionData.authenticatedUser,
                    canAssignOthers = canAssignOthers,
                    openScheduling = currentSessionData.whoami.settings.publicWitnessing.openScheduling,
                    nameFormat = HGGlobals.displayNameFormat
                )
            }
            // Notifications are fetched only for users holding ViewSchedules, so for everyone else
            // notifications stays null and findNotification returns null.
            getSchedules()
            if (currentSessionData.permissions.contains(PermissionType.ViewSchedules)) {
                getNotifications()
            }

            getUsers()
        }
    }

    // days of the month that have at least one schedule
    fun daysWithSchedule() : Set<Int> {
        // Schedules on the 3rd, the 3rd and the 17th give {3, 17}; the result is empty before any
        // schedules load.
        return schedules.map { it.localDateTime.dayOfMonth }.toSet()
    }

    /*****************************************************************************
     *
     * Time Slot
     *
     ****************************************************************************/
    fun dismissBottomSheet() {
        // Also clears the search text and selection, so the next sheet opens with no stale filter
        // or slot.
        _uiState.update {
            it.copy(showBottomSheet = false, bottomSheetSearchText = "", selectedSlot = null, selectedSchedule = null)
        }
    }

    fun showBottomSheet(slot: TimeSlot, schedule: PublicWitnessingSchedule) {
        _uiState.update {
            it.copy(showBottomSheet = true, selectedSlot = slot, selectedSchedule = schedule)
        }
    }


    /**
     * With a fixed list, its first element is used. Otherwise the first schedule, in the
     * schedules' natural order, that starts at or after now is used, or null if none does. The
     * local date-time is read as UTC so that timeSlotsForDate, which converts back with UTC,
     * recovers the same calendar date.
     */
    fun initialSelectedDate(): Long? {
        var defaultDate: PublicWitnessingSchedule? = null

        if (onlySchedules != null) {
            defaultDate = onlySchedules!!.first()
        } else {
            val now = LocalDateTime.now()
            defaultDate = schedules
                .sorted()
                .firstOrNull { it.localDateTime >= now }
        }

        return defaultDate?.localDateTime?.toInstant(ZoneOffset.UTC)?.toEpochMilli()
    }

    fun timeSlotsForDate(selectedDate: Long?): List<TimeSlot> {
        if (selectedDate == null) {
            return emptyList()
        }

        // UTC mirrors initialSelectedDate. Example: schedules at 09:00, 09:00 and 11:00 on the
        // chosen day sort and group into two slots, one holding both 09:00 schedules, in sorted
        // first-appearance order.
        val date = Instant.ofEpochMilli(selectedDate).atOffset(ZoneOffset.UTC).toLocalDate()
        return schedules
            .filter { it.localDateTime.toLocalDate() == date }
            .sorted()
            .groupBy { it.fullTimeRange }
            .map { TimeSlot(timeRange = it.key, schedules = it.value) }
    }

    fun canSelectSlot(schedule: PublicWitnessingSchedule, slotSchedules: List<PublicWitnessingSchedule>) : Boolean {
        // Rules are checked in order: a schedule that has ended is never selectable, even for
        // someone who can assign others.
        if (LocalDateTime.now() > schedule.end) {
            return false
        }

        if (uiState.value.canAssignOthers) {
            return true
        }

        // Without the right to assign others, a taken schedule is locked and open scheduling must
        // be on.
        if (schedule.assigneeId != null) {
            return false
        }

        if (!uiState.value.openScheduling) {
            return false
        }

        // A user may hold only one schedule in a slot, so any self-assignment in the slot blocks
        // the others.
        val selfAssigned = slotSchedules.any { it.assigneeId == currentSessionData.authenticatedUser.id }
        return !selfAssigned
    }

    fun canSelectSelf(slot: TimeSlot?) : Boolean {
        // Falls back to id 0 before the session supplies a user.
        return Companion.canSelectSelf(slot, _uiState.value.authenticatedUser?.id ?: 0)
    }

    fun selectableUsers(slot: TimeSlot?, searchText: String) : List<User> {
        val authenticatedUserId = uiState.value.authenticatedUser?.id ?: 0
        val authenticatedCongId = uiState.value.authenticatedUser?.congregationId ?: 0

        return Companion.selectableUsers(
            slot,
            searchText,
            authenticatedUserId,
            authenticatedCongId,
            uiState.value.users,
            location
        )
    }

    /**
     * Looks first in the delegate users loaded by getUsers, then in the session's congregation
     * users. Any exception from the second lookup becomes null, and "?" is returned when neither
     * list has the id.
     */
    fun userDisplayName(userId: Int) : String {
        val delegateName = uiState.value.users.firstOrNull {
            it.id == userId
        }?.displayName
        if (delegateName != null) {
            return delegateName
        }
        val congName = try {
            currentSessionData.congregationUsers.firstOrNull {
                it.id == userId
            }?.displayName
        } catch (e: Throwable) {
            null
        }

        return congName ?: "?"

    }

    /**
     * Notifications that are still null, because they are not loaded or not permitted, are treated
     * as an empty list.
     */
    fun findNotification(schedule: PublicWitnessingSchedule) : Notification? {
        val notifications = _uiState.value.notifications
        return Companion.findNotification(schedule, notifications ?: listOf())
    }

    /*****************************************************************************
     *
     * API
     *
     ****************************************************************************/
    fun onRefresh() {
        getSchedules()
        // forceRefresh skips the already-loaded early return in getNotifications and is passed on
        // to the repository.
        getNotifications(forceRefresh = true)
    }

    private fun getNotifications(forceRefresh: Boolean = false) {
        // Prevents a refetch when the data is already present, unless a refresh is requested.
        if (_uiState.value.notifications != null && !forceRefresh) {
            return
        }

        // The range comes from the state's month, while getSchedules uses the month property; both
        // start from the same constructor value.
        val startDate = _uiState.value.month.atDay(1)
        val endDate = _uiState.value.month.atEndOfMonth()
        viewModelScope.launch {
            // Progress emissions are ignored, and a failure only reports an error, leaving
            // existing notifications in place.
            repository.getNotifications(startDate, endDate, forceRefresh).collect {
                when (it) {
                    is AsyncWork.Failure -> {
                        onError("Error: ${it.throwable.message}")
                    }
                    is AsyncWork.InProgress -> {
                        // ignore
                    }
                    is AsyncWork.Successful -> {
                        _uiState.update { _state ->
                            _state.copy(notifications = it.successValue)
                        }
                    }
                }
            }
        }
    }

    private fun getUsers() {
        viewModelScope.launch {
            Companion.getUsers(repository, authCongId, ::onError) {
                users: List<DelegateUser>, userCong: UserCong ->
                _uiState.update {
                    it.copy(users = users, userCong = userCong)
                }
            }
        }
    }

    private fun getSchedules() {
        // The fixed-list path completes synchronously and clears loading right away.
        if (onlySchedules != null) {
            schedules = onlySchedules!!.toList()
            _uiState.update {
                it.copy(loading = false, schedules = onlySchedules!!)
            }
            return
        }

        viewModelScope.launch {
            // Each emission updates the state: InProgress sets loading, Failure clears it and
            // reports, and Successful replaces both the working list and the state's list.
            repository.getSchedulesAtLocation(location.id, month.atDay(1), month.atEndOfMonth()).collect {
                when (it) {
                    is AsyncWork.Failure -> {
                        _uiState.update { it.copy(loading = false) }
                        onError("Error: ${it.throwable.message}")
                    }
                    is AsyncWork.InProgress -> {
                        _uiState.update { it.copy(loading = true) }
                    }
                    is AsyncWork.Successful -> {
                        schedules = it.successValue
                        _uiState.update { _state ->
                            _state.copy(loading = false, schedules = schedules)
                        }
                    }
                }
            }
        }
    }

    /**
     * The callbacks are built first and the work is started only if no save is running.
     */
    private fun saveSchedule(schedule: PublicWitnessingSchedule, originalAssigneeId: Int?) {
        val onSuccess: (PublicWitnessingSchedule) -> Unit = { savedSchedule ->
            schedules = schedules.map { sched ->
                if (sched.id == savedSchedule.id) {
                    savedSchedule
                } else {
                    sched
                }
            }
            if (onlySchedules != null) {
                onlySchedules = ArrayList(schedules)
            }
            _uiState.update { ds ->
                ds.copy(saving = false, schedules = schedules)
            }
            // clear the cache if this affects the authenticated user
            val authenticatedUserId = _uiState.value.authenticatedUser?.id
            if (originalAssigneeId == authenticatedUserId || schedule.assigneeId == authenticatedUserId) {
                cacheRepository.clearAssignments()
            }
        }

        val onSaveError: (String) -> Unit = { message ->
            _uiState.update { ds -> ds.copy(saving = false) }
            onError(message)
        }

        // A second save while one is in flight is dropped without any error.
        if (_uiState.value.saving) {
            return
        }
        // The flag is set before launching so an immediate second call sees it.
        _uiState.update { ds -> ds.copy(saving = true) }
        viewModelScope.launch {
            Companion.saveSchedule(repository, schedule, onSaveError, onSuccess)
        }
    }

    fun removeAssignee(schedule: PublicWitnessingSchedule) {
        val cancel = schedule.copy(assigneeId = null)
        // The previous assignee is passed along so saveSchedule can decide whether the current
        // user was affected.
        saveSchedule(cancel, schedule.assigneeId)
    }

    fun addAssignee(schedule: PublicWitnessingSchedule, assigneeId: Int) {
        val update = schedule.copy(assigneeId = assigneeId)
        saveSchedule(update, schedule.assigneeId)
    }

    companion object {
        suspend fun getUsers(repository: PublicWitnessingRepository, authCongId: Int, onError: (String) -> Unit, onSuccess: (List<DelegateUser>, UserCong) -> Unit) {
            repository.getPublicWitnessingAllUsers().collect {
                when (it) {
                    is AsyncWork.Failure -> {
                        onError("Error: ${it.throwable.message}")
                    }
                    is AsyncWork.InProgress -> {
                        // ignore
                    }
                    is AsyncWork.Successful -> {
                        val users = it.successValue.users
                        // congMap keeps only users from other congregations. Example: with
                        // authCongId 5, user 1 in cong 5, user 2 in cong 8 and user 3 with none,
                        // the result is {2 → 8}.
                        val congMap = users.filter { u ->
                            u.congregationId != null && u.congregationId != authCongId
                        }.associate { Pair(it.id, it.congregationId!!) }
                        // Congregations are keyed by id for lookup through UserCong.
                        val congs = it.successValue.congregations.associateBy {c -> c.id }
                        val userCong = UserCong(congMap, congs)
                        onSuccess(users, userCong)
                    }
                }
            }
        }

        /**
         * Passes each failure message to onError and each saved result to onSuccess; progress is
         * not reported.
         */
        suspend fun saveSchedule(repository: PublicWitnessingRepository, schedule: PublicWitnessingSchedule, onError: (String) -> Unit, onSuccess: (PublicWitnessingSchedule) -> Unit) {
            repository.setSchedule(schedule).collect {
                when (it) {
                    is AsyncWork.Failure -> {
                        onError("Error: ${it.throwable.message}")
                    }
                    is AsyncWork.InProgress -> {
                        // ignore
                    }
                    is AsyncWork.Successful -> {
                        onSuccess(it.successValue)
                    }
                }
            }

        }

        /**
         * A notification matches when it is a PublicWitnessing notification whose part equals the
         * schedule id; the first match wins.
         */
        fun findNotification(schedule: PublicWitnessingSchedule, notifications: List<Notification>) : Notification? {
            return notifications.firstOrNull { n ->
                n.type == NotificationType.PublicWitnessing && n.part == schedule.id
            }
        }

        fun canSelectSelf(slot: TimeSlot?, authUserId: Int) : Boolean {
            // True when the slot is null or when no schedule in it is assigned to authUserId.
            return !(slot?.schedules?.any { it.assigneeId == authUserId } ?: false)
        }

        fun selectableUsers(
            slot: TimeSlot?,
            searchText: String,
            authUserId: Int,
            authCongId: Int,
            users: List<DelegateUser>,
            location: PublicWitnessingLocation
            ) : List<User> {

            // remove the authenticated user and users who are already assigned
            val assignedUserIds = slot?.schedules?.map { it.assigneeId ?: 0 } ?: listOf()
            // Unassigned schedules contribute 0 to this set of ids to exclude.
            val otherUserIds = setOf(authUserId, *assignedUserIds.toTypedArray())

            // remove all users, except the ones from the hosting congregation and the authenticated user's
            // congregation
            val onlyOtherCongregations = users.filter {
                val congId = it.congregationId
                congId != null &&
                        congId != location.congregationId && // other congs
                        congId != authCongId // auth cong
            }.map { it.id }.toSet()

            // Blank search text keeps every remaining user; otherwise matching is fuzzy under the
            // default locale, and the result uses User's natural ordering.
            val currentLocale = Locale.getDefault()
            return users.filter {
                (it.id !in otherUserIds) &&
                        (it.id !in onlyOtherCongregations)
            }.filter {
            if (searchText.isNotBlank()) {
                it.displayName.containsFuzzy(searchText, currentLocale)
            } else {
                true
            }
        }.map {
            User(it)
        }.sorted()
        }
    }

    /*****************************************************************************
     *
     * Structs
     *
     ****************************************************************************/
    data class PublicWitnessingDetailUIState(
        val authenticatedUser: User? = null,
        val month: YearMonth,
        val saving: Boolean,
        val loading: Boolean,
        val schedules: List<PublicWitnessingSchedule> = listOf(),
        val canAssignOthers: Boolean = false,
        val users: List<DelegateUser> = listOf(),
        val userCong: UserCong = UserCong(),
        val showBottomSheet: Boolean = false,
        val bottomSheetSearchText: String = "",
        val selectedSlot: TimeSlot? = null,
        val selectedSchedule: PublicWitnessingSchedule? = null,
        val openScheduling: Boolean = false,
        val notifications: List<Notification>? = null,
        val nameFormat: NameFormat = NameFormat.Last
    )

    /**
     * timeRange is the fullTimeRange shared by every schedule in the slot and is used as the
     * grouping key in timeSlotsForDate.
     */
    data class TimeSlot(val timeRange: String, val schedules: List<PublicWitnessingSchedule>)
}
