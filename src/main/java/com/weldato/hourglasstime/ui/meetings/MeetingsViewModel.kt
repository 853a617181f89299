/*
 * Loads and holds the meetings screen state: a range of selectable weeks, the active tab (midweek,
 * weekend or field service), and the fetched schedules and notifications for the selected week.
 * Selection handlers update the immutable MeetingsUiState and then call refreshSchedule, which
 * fetches only the active tab's data plus notifications when the user may view schedules. Each
 * fetch collects a repository flow in viewModelScope and copies every AsyncWork emission into
 * _uiState, while the last job per kind is kept so a week change can cancel it. Session-dependent
 * defaults are set only once onSessionCreated runs.
 */
package com.weldato.hourglasstime.ui.meetings

import androidx.lifecycle.viewModelScope
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.core.network.exception.ServerResponseException
import com.weldato.hourglasstime.models.AsyncWork
import com.weldato.hourglasstime.models.Event
import com.weldato.hourglasstime.models.EventType
import com.weldato.hourglasstime.models.MMPart
import com.weldato.hourglasstime.models.MMPartType
import com.weldato.hourglasstime.models.MeetingWorkbook
import com.weldato.hourglasstime.models.MidweekSchedule
import com.weldato.hourglasstime.models.Notification
import com.weldato.hourglasstime.models.OtherSchedule
import com.weldato.hourglasstime.models.PermissionType
import com.weldato.hourglasstime.models.PublicTalkMod
import com.weldato.hourglasstime.models.WeekendSchedule
import com.weldato.hourglasstime.repository.CacheRepository
import com.weldato.hourglasstime.repository.MeetingsRepository
import com.weldato.hourglasstime.ui.AuthenticatedViewModel
import com.weldato.hourglasstime.ui.utils.isWeekend
import com.weldato.hourglasstime.ui.utils.onEachFailure
import com.weldato.hourglasstime.ui.utils.onEachSuccess
import com.weldato.hourglasstime.ui.utils.parseTime
import com.weldato.hourglasstime.ui.utils.successValue
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.LocalTime
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import org.koin.android.annotation.KoinViewModel
import org.koin.java.KoinJavaComponent

@KoinViewModel
class MeetingsViewModel : AuthenticatedViewModel() {
    /**
     * Both repositories are resolved lazily from Koin on first access.
     */
    private val repository: MeetingsRepository by KoinJavaComponent.inject(MeetingsRepository::class.java)
    private val cacheRepo: CacheRepository by KoinJavaComponent.inject(CacheRepository::class.java)

    /**
     * Stays null until the session is created; getStartEndTimes returns an empty map while it is
     * null.
     */
    private var mmStartTime: LocalTime? = null

    /**
     * The most recently launched collection per data kind, kept so onWeekSelected can stop results
     * for a previous week from arriving.
     */
    private var midweekJob: Job? = null
    private var weekendJob: Job? = null
    private var fieldServiceJob: Job? = null
    private var notificationsJob: Job? = null

    /**
     * Immutable snapshot published through uiState; every change goes through copy, so each
     * derived lazy value below is computed at most once per snapshot.
     */
    data class MeetingsUiState(
        val weeksRange: List<LocalDate> = emptyList(),
        val selectedWeek: LocalDate = LocalDate.now(),

        val meetingType: MeetingType = MeetingType.Midweek,

        val midweekScheduleState: AsyncWork<MidweekSchedule>? = null,
        val weekendScheduleState: AsyncWork<WeekendSchedule>? = null,
        val fieldServiceSchedulesState: AsyncWork<List<OtherSchedule>>? = null,
        val fieldServiceEvent: Event? = null,
        val notificationsState: AsyncWork<List<Notification>>? = null,

        val canViewSchedules: Boolean = false,
        private val disableWTReader: Boolean = false,
        val selectedLangGroupId: Int = 0,

        val hospitalityDisplayName: String = "",

        val visibleTabs: List<MeetingType> = MeetingType.entries,

        val authUserPermissions: Set<PermissionType> = emptySet(),

        val startEndTimes: Map<MMPart, StartEndTimes> = emptyMap(),
    ) {
        /**
         * True while any of the four loads is in flight; notifications have no separate flag.
         */
        val loading: Boolean by lazy {
            loadingMidweek || loadingWeekend || loadingFieldService || (notificationsState?.isInFlight == true)
        }

        val loadingMidweek: Boolean by lazy {
            midweekScheduleState?.isInFlight == true
        }
        val loadingWeekend: Boolean by lazy {
            weekendScheduleState?.isInFlight == true
        }
        val loadingFieldService: Boolean by lazy {
            fieldServiceSchedulesState?.isInFlight == true
        }
        /**
         * Outside a COVisit week, the lac assignment whose part id matches the workbook's first
         * CBS part gets cbsReader as its assistant; in a COVisit week lac is left unchanged.
         */
        val midweekSchedule: MidweekSchedule? by lazy {
            midweekScheduleState?.successValue?.let { sch ->
                // The CBS reader is attached to the assignment of the workbook's CBS part
                val lac =
                    if (sch.event?.event == EventType.COVisit) {
                        sch.lac
                    } else {
                        sch.lac.map {
                            if (it.part == sch.workbook?.lac?.firstOrNull { it.type == MMPartType.CBS }?.id) {
                                it.copy(assistant = sch.cbsReader)
                            } else {
                                it
                            }
                        }
                    }
                sch.copy(lac = lac)
            }
        }
        val weekendSchedule: WeekendSchedule? by lazy {
            weekendScheduleState?.successValue
        }
        val notifications: List<Notification>? by lazy {
            notificationsState?.successValue
        }
        /**
         * Weekly schedules are moved to the same weekday inside the selected week, so a Thursday
         * entry shown for the week of Monday 2024-03-04 gets date 2024-03-07, and the list is then
         * sorted by OtherSchedule's natural order.
         */
        val fieldServiceSchedules: List<OtherSchedule>? by lazy {
            fieldServiceSchedulesState?.successValue?.map {
                if (it.weekly) {
                    it.copy(date = selectedWeek.with(it.localDate.dayOfWeek).toString())
                } else {
                    it
                }
            }?.sorted()
        }

        /**
         * Also true when no weekend schedule has loaded, because a null talkMod is not CO; only
         * the CO talk mode or the disableWTReader setting hides it.
         */
        val showWTReader: Boolean by lazy {
            weekendSchedule?.talkMod != PublicTalkMod.CO && !disableWTReader
        }

        val showIncomingTalkNumber: Boolean by lazy {
            canViewSchedules
        }
    }

    /**
     * Computed start and end clock times of one midweek part.
     */
    data class StartEndTimes(
        val start: LocalTime,
        val end: LocalTime,
    )

    /**
     * Tabs of the screen; each value maps to its string resource through stringResource.
     */
    enum class MeetingType {
        Midweek,
        Weekend,
        FieldService,
        ;

        fun stringResource(): Int {
            return when (this) {
                Midweek -> R.string.nav_schedules_meetings_midweek
                Weekend -> R.string.nav_schedules_meetings_weekend
                FieldService -> R.string.nav_schedules_meetings_field_service
            }
        }
    }

    /**
     * With no host the result is an empty string. When hospitalityByGroup is on, the display name
     * of the field service group whose overseer is the host is used, falling back to the host's
     * own name; any exception while reading session data also falls back to the host's name.
     */
    private fun WeekendSchedule?.hospitalityDisplayName(): String {
        return if (this?.host != null) {
            runCatching {
                if(currentSessionData.whoami.settings.hospitalityByGroup == true) {
                    currentSessionData.whoami.fsGroups.firstOrNull { it.overseerId == this.host?.id }?.displayName(currentSessionData)
                        ?: this.host?.displayName
                } else {
                    this.host?.displayName
                }
            }.getOrDefault(this.host?.displayName) ?: ""
        } else {
            ""
        }
    }

    /**
     * The only writable state; the UI observes the read-only view below.
     */
    private val _uiState = MutableStateFlow(MeetingsUiState())
    internal val uiState: StateFlow<MeetingsUiState> by lazy { _uiState.asStateFlow() }

    init {
        // Defaults that depend on the session are filled in only after the session exists.
        onSessionCreated {

            // Monday of the current ISO week, so on a Sunday this is the Monday six days earlier.
            val startOfWeek = LocalDate.now().with(DayOfWeek.MONDAY)
            val previousWeek = startOfWeek.minusWeeks(2L)

            // Falls back to 19:00 when the congregation has no midweek time or parsing yields
            // null.
            mmStartTime = currentSessionData.whoami.congregation?.mmTime?.parseTime() ?: LocalTime.of(19, 0)

            // With the default of 6 future weeks, weeks is 8 and the range 0..8 gives 9 Mondays:
            // two past weeks, the current week and six future weeks. The language group falls back
            // to the congregation id, then to -1.
            val weeks = ((currentSessionData.whoami.settings.futureMeetingWeeks ?: 6) + 2)
            _uiState.update { uiState ->
                uiState.copy(
                    weeksRange = (0L..weeks.toLong()).map { previousWeek.plusWeeks(it) },
                    selectedWeek = startOfWeek,
                    meetingType = if (LocalDate.now().isWeekend()) {
                        MeetingType.Weekend
                    } else {
                        MeetingType.Midweek
                    },
                    canViewSchedules = currentSessionData.permissions.contains(PermissionType.ViewSchedules),
                    disableWTReader = currentSessionData.whoami.settings.disableWTReader,
                    selectedLangGroupId = currentSessionData.whoami.user.languageGroupId ?: currentSessionData.whoami.congregation?.id
                    ?: -1,
                    authUserPermissions = currentSessionData.permissions.toSet(),
                )
            }
        }
    }

    /**
     * Cancels the running collections and clears all states, so results for the old week cannot
     * land in the new one and the cache guards in the refresh functions do not skip the new fetch.
     */
    fun onWeekSelected(date: LocalDate) {
        midweekJob?.cancel()
        weekendJob?.cancel()
        fieldServiceJob?.cancel()
        notificationsJob?.cancel()
        _uiState.update {
            it.copy(
                selectedWeek = date,
                midweekScheduleState = null,
                weekendScheduleState = null,
                fieldServiceSchedulesState = null,
                notificationsState = null,
            )
        }

        refreshSchedule()
    }

    /**
     * Tab switches do not cancel jobs or clear data; the field service and notification guards
     * therefore reuse what is already loaded.
     */
    fun onMeetingSelected(meetingType: MeetingType) {
        _uiState.update { it.copy(meetingType = meetingType) }
        refreshSchedule()
    }

    /**
     * Only the midweek and weekend fetches pass the language group to the repository.
     */
    fun onSelectLanguageGroup(groupId: Int) {
        _uiState.update { it.copy(selectedLangGroupId = groupId) }
        refreshSchedule()
    }

    /**
     * force is passed to the repository and also bypasses the already-loaded checks for field
     * service and notifications. Notifications are fetched on every refresh for users with
     * ViewSchedules, whatever the tab.
     */
    fun refreshSchedule(force: Boolean = false) {

        val uiState = _uiState.value

        when (uiState.meetingType) {
            MeetingType.Midweek -> {
                refreshMidweekSchedule(force)
            }

            MeetingType.Weekend -> {
                refreshWeekendSchedule(force)
            }

            MeetingType.FieldService -> {
                refreshFieldServiceSchedule(force)
            }
        }
        if (uiState.canViewSchedules) {
            refreshNotificationsSchedule(force)
        }
    }

    /**
     * Returns an empty map when part times are turned off, there is no workbook or the start time
     * is unknown. Parts with no lengthMinutes are skipped and do not advance the clock. Example at
     * 19:00: tgw parts of 10 and 8 minutes run 19:06-19:16 and 19:16-19:24; fm starts at 19:25 and
     * each fm part is followed by a one-minute gap; lac restarts at 19:52 regardless of how long
     * the earlier parts ran.
     */
    private fun MeetingWorkbook?.getStartEndTimes(): Map<MMPart, StartEndTimes> {
        if(!globalSettingsRepo.midweekShowPartTimes) {
            return emptyMap()
        }
        this ?: return emptyMap()
        if(mmStartTime == null) {
            return emptyMap()
        }
        var latestTime = mmStartTime ?: LocalTime.now()

        // Each section's parts follow one another from the section's fixed offset after the meeting start
        latestTime = latestTime.plusMinutes(6)
        val tgwTimes =
            tgw
            .mapNotNull { part ->
                part.lengthMinutes?.let {
                    val thisPartEnd = latestTime.plusMinutes(it.toLong())
                    val times = StartEndTimes(latestTime, thisPartEnd)
                    latestTime = thisPartEnd
                    part to times
                }
            }

        latestTime = latestTime.plusMinutes(1)
        val fmTimes =
            fm
            .mapNotNull { part ->
                part.lengthMinutes?.let {
                    val thisPartEnd = latestTime.plusMinutes(it.toLong())
                    val times = StartEndTimes(latestTime, thisPartEnd)
                    latestTime = thisPartEnd.plusMinutes(1)
                    part to times
                }
            }
        latestTime = (mmStartTime ?: LocalTime.now()).plusMinutes(52)
        val lacTimes =
            lac
            .mapNotNull { part ->
                part.lengthMinutes?.let {
                    val thisPartEnd = latestTime.plusMinutes(it.toLong())
                    val times = StartEndTimes(latestTime, thisPartEnd)
                    latestTime = thisPartEnd
                    part to times
                }
            }

        // If the same MMPart appears in more than one section, toMap keeps the later entry.
        return (
            tgwTimes +
                fmTimes +
                lacTimes
        ).toMap()
    }

    /**
     * A midweek fetch already in flight is not started again; completed data is always refetched,
     * with force only deciding what the repository does.
     */
    private fun refreshMidweekSchedule(reload: Boolean) {
        if (_uiState.value.loadingMidweek) {
            return
        }

        val latestRepoFlow =
            repository.getMidweekSchedule(
                date = _uiState.value.selectedWeek,
                langGroupId = _uiState.value.selectedLangGroupId,
                force = reload
            )
        // Failures are still stored in the state below, but only server responses other than 404
        // raise an error message.
        midweekJob = latestRepoFlow
            .onEachFailure {
                if (it is ServerResponseException) {
                    if (it.httpCode != 404) {
                        onError(message = it.nonNullLocalizedMessage)
                    }
                }
            }
            .onEach {
                // Every emission also switches the tab to Midweek and recomputes part times from
                // the loaded workbook, or clears them when there is no success value.
                _uiState.update { uiState ->
                    uiState.copy(
                        meetingType = MeetingType.Midweek,
                        midweekScheduleState = it,
                        startEndTimes = it.successValue?.workbook.getStartEndTimes(),
                    )
                }
            }.launchIn(viewModelScope)
    }

    /**
     * Same flow handling as the midweek fetch; each emission selects the Weekend tab and
     * recomputes the hospitality name from the current session data.
     */
    private fun refreshWeekendSchedule(reload: Boolean) {
        if (_uiState.value.loadingWeekend) {
            return
        }

        val latestRepoFlow =
            repository.getWeekendSchedule(
                date = _uiState.value.selectedWeek,
                langGroupId = _uiState.value.selectedLangGroupId,
                force = reload
            )
        weekendJob = latestRepoFlow
            .onEachFailure {
                if (it is ServerResponseException) {
                    if (it.httpCode != 404) {
                        onError(message = it.nonNullLocalizedMessage)
                    }
                }
            }
            .onEach {
                _uiState.update { uiState ->
                    uiState.copy(
                        meetingType = MeetingType.Weekend,
                        weekendScheduleState = it,
                        hospitalityDisplayName = it.successValue.hospitalityDisplayName(),
                    )
                }
            }.launchIn(viewModelScope)
    }

    /**
     * Skipped while loading, and also when field service data is present and no reload is
     * requested.
     */
    private fun refreshFieldServiceSchedule(reload: Boolean) {
        if (_uiState.value.loadingFieldService || (_uiState.value.fieldServiceSchedules != null && !reload)) {
            return
        }

        val selectedWeek = _uiState.value.selectedWeek
        fieldServiceJob = repository
            .getFieldServiceSchedule(
                date = selectedWeek,
                force = reload
            ).onEachFailure {
                if (it is ServerResponseException) {
                    if (it.httpCode != 404) {
                        onError(message = it.nonNullLocalizedMessage)
                    }
                }
            }.onEachSuccess {
                // The week's event comes from the cached whoami: its eventWeek must equal the
                // Monday of the selected week, and a Custom event counts only if flagged to show
                // on the meeting schedule. This runs for success emissions before the state below
                // is updated.
                val event =
                    cacheRepo.whoami?.events?.firstOrNull {
                        it.eventWeek == selectedWeek.with(DayOfWeek.MONDAY) &&
                            (it.event != EventType.Custom || it.customShowOnMeetingSchedule)
                    }
                _uiState.update { uiState ->
                    uiState.copy(
                        fieldServiceEvent = event,
                    )
                }
            }.onEach {
                _uiState.update { uiState ->
                    uiState.copy(
                        meetingType = MeetingType.FieldService,
                        fieldServiceSchedulesState = it,
                    )
                }
            }.launchIn(viewModelScope)
    }

    /**
     * Any existing notifications state, including a failure or one still in flight, blocks a
     * non-forced refetch.
     */
    private fun refreshNotificationsSchedule(reload: Boolean) {
        if (_uiState.value.notificationsState != null && !reload) {
            return
        }

        // The range covers seven days, from selectedWeek to six days later inclusive.
        notificationsJob = repository
            .getNotifications(
                startDate = _uiState.value.selectedWeek,
                endDate = _uiState.value.selectedWeek.plusDays(6),
                force = reload
            ).onEachFailure {
                if (it is ServerResponseException) {
                    if (it.httpCode != 404) {
                        onError(message = it.nonNullLocalizedMessage)
                    }
                }
            }.onEach {
                _uiState.update { uiState ->
                    uiState.copy(
                        notificationsState = it,
                    )
                }
            }.launchIn(viewModelScope)
    }
}
