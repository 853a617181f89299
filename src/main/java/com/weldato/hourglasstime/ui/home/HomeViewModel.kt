/*
 * Feeds the home screen with one immutable state object built from session data. When a session is
 * created, the init block copies reports, upcoming assignments, combined cleaning entries,
 * near-term events and congregation settings into that state. A separate flow watches plain
 * preferences so the report-hours toggle stays in sync. refreshWhoami marks the state as
 * refreshing, asks the session repository for fresh data, and on each emission restarts a
 * collector that rewrites the data-derived fields and clears both loading and refreshing. The
 * filtering helpers recompute their date windows from the current date on every call.
 */
package com.weldato.hourglasstime.ui.home

import androidx.lifecycle.viewModelScope
import com.weldato.hourglasstime.models.Assignment
import com.weldato.hourglasstime.models.Congregation
import com.weldato.hourglasstime.models.Event
import com.weldato.hourglasstime.models.NotificationStatus
import com.weldato.hourglasstime.models.OtherSchedule
import com.weldato.hourglasstime.models.Report
import com.weldato.hourglasstime.models.SessionData
import com.weldato.hourglasstime.models.TerritoryUser
import com.weldato.hourglasstime.models.User
import com.weldato.hourglasstime.repository.GlobalSettingsKey
import com.weldato.hourglasstime.ui.AuthenticatedViewModel
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.temporal.WeekFields
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.koin.android.annotation.KoinViewModel

@KoinViewModel
class HomeViewModel : AuthenticatedViewModel() {

    /**
     * Holds everything the home screen renders. congregation has no default, so the initial state
     * takes it from the global settings.
     */
    data class HomeUIState(
        val loading: Boolean = false,
        val reportList: List<Report> = emptyList(),
        val assignmentList: List<Assignment> = emptyList(),
        val cleaningList: List<OtherSchedule> = emptyList(),
        val eventList: List<Event> = emptyList(),
        val userTerritories: List<TerritoryUser> = emptyList(),
        val authenticatedUser: User? = null,
        val infoBoardUrl: String? = null,
        val refreshing: Boolean = false,
        val hideReportHours: Boolean = false,
        val congregation: Congregation,
        val langGroups: Set<Congregation> = emptySet(),
        val hideReports: Boolean = false,
        val fsGroups: Map<Int, String> = emptyMap(),
        val hospitalityByGroup: Boolean = false,
        val avaWeekly: Boolean = false,
        val wmDow: Int = DayOfWeek.SUNDAY.value,
        val hasHGInfoBoard: Boolean = false,
    )

    private val _uiState = MutableStateFlow(HomeUIState(congregation = globalSettingsRepo.myCong))
    internal val uiState: StateFlow<HomeUIState> by lazy { _uiState.asStateFlow() }

    /**
     * At most one session data collector runs at a time, because refreshAuthenticatedUserData
     * cancels the previous job before it launches another.
     */
    private var sessionDataJob: Job? = null

    init {
        // track changes to session data state and update ui state
        onSessionCreated {
            // Keys group display names by overseer id. If two groups share an overseer, associate
            // keeps the last one.
            val fsGroups = currentSessionData.fsGroups.associate { it.overseerId to it.displayName(currentSessionData) }
            _uiState.update { it.copy(
                reportList = currentSessionData.reports,
                assignmentList = homeAssignments(currentSessionData),
                cleaningList = OtherSchedule.combineCleaningAssignments(currentSessionData.cleaning),
                eventList = homeEvents(currentSessionData.whoami.events),
                userTerritories = currentSessionData.userTerritories,
                authenticatedUser = currentSessionData.authenticatedUser,
                infoBoardUrl = currentSessionData.whoami.settings.infoBoardUrl,
                congregation = currentSessionData.congregation,
                langGroups = currentSessionData.whoami.languageGroups?.toSet() ?: emptySet(),
                hideReports = currentSessionData.whoami.settings.hideReports == true,
                hospitalityByGroup = currentSessionData.whoami.settings.hospitalityByGroup == true,
                avaWeekly = currentSessionData.whoami.settings.scheduleAVAWeekly,
                wmDow = currentSessionData.congregation.wmDow,
                hasHGInfoBoard = currentSessionData.whoami.hasInfoBoard == true,
                fsGroups = fsGroups,
            ) }
        }

        // Lets through the ALL and HIDE_HOME_REPORT_HOURS keys, and also any other key whenever
        // the stored value differs from the state, so a change missed earlier is still picked up.
        globalSettingsRepo.plainPreferencesChangedAsFlow.filter { key ->
            key == GlobalSettingsKey.ALL || key == GlobalSettingsKey.HIDE_HOME_REPORT_HOURS || globalSettingsRepo.hideHomeReportHours != _uiState.value.hideReportHours
        }.onEach {
            _uiState.update {
                it.copy(
                    hideReportHours = globalSettingsRepo.hideHomeReportHours
                )
            }
        }.launchIn(viewModelScope)
    }

    /**
     * Keeps non-declined assignments whose end date falls between today and seven days from now,
     * inclusive, plus every recurring one. For example, on the 10th, end dates from the 10th
     * through the 17th pass. The result is sorted by Assignment's natural order.
     */
    private fun homeAssignments(sessionData: SessionData): List<Assignment> {
        val startWeek = LocalDate.now()
        val endWeek = startWeek.plusWeeks(1)
        val avaWeekly = sessionData.whoami.settings.scheduleAVAWeekly
        // Falls back to the value of WeekFields.SUNDAY_START's first day, which is SUNDAY, when
        // the congregation is null.
        val ws = sessionData.whoami.congregation?.wmDow ?: WeekFields.SUNDAY_START.firstDayOfWeek.value
        return sessionData.assignments.filter {
            it.notification.status != NotificationStatus.Declined
                    && ((it.endAssignmentDate(avaWeekly, ws) >= startWeek && it.endAssignmentDate(avaWeekly, ws) <= endWeek) || it.isRecurring)
        }.sorted()
    }

    /**
     * The window runs from Monday of the current week to one month after that Monday, both
     * inclusive. On Wednesday the 12th it spans Monday the 10th to the 10th of next month, so
     * events from earlier this week still show.
     */
    private fun homeEvents(events: List<Event>): List<Event> {
        val startWeek = LocalDate.now().with(DayOfWeek.MONDAY)
        val endTime = startWeek.plusMonths(1)
        return events.filter { it.eventDate >= startWeek && it.eventDate <= endTime }.sorted()
    }

    /**
     * If the session-based lookup throws, this falls back to the assignee's display name, or "?"
     * when there is no assignee. getOrThrow only rethrows if the fallback itself fails.
     */
    fun cleaningDisplayName(os: OtherSchedule): String {
        return runCatching {
            os.cleaningDisplayName(currentSessionData)
        }.recoverCatching { error ->
            os.assignee?.displayName ?: "?"
        }.getOrThrow()
    }

    fun refreshWhoami(force: Boolean = false) {
        viewModelScope.launch {
            // refreshing is set before collecting so that refreshAuthenticatedUserData leaves
            // loading false during a refresh.
            _uiState.update { it.copy(refreshing = true) }
            sessionRepo.refreshWhoami(force).collect {
                // Each emission replaces the previous collector of session data status.
                refreshAuthenticatedUserData()
            }
        }
    }

    private fun refreshAuthenticatedUserData() {
        sessionDataJob?.cancel()
        sessionDataJob = viewModelScope.launch {
            // Only show loading state if not refreshing
            _uiState.update { if (it.refreshing) it else it.copy(loading = true) }

            // listen for sessionDataStatus change
            sessionRepo.sessionDataStatus.filterNotNull().collect { data ->
                _uiState.update {
                    // Unlike the init block, this update leaves eventList, congregation,
                    // langGroups, fsGroups and the settings flags unchanged.
                    it.copy(
                        reportList = data.reports,
                        assignmentList = homeAssignments(data),
                        cleaningList = OtherSchedule.combineCleaningAssignments(data.cleaning),
                        userTerritories = data.userTerritories,
                        authenticatedUser = data.authenticatedUser,
                        infoBoardUrl = data.whoami.settings.infoBoardUrl,
                        refreshing = false,
                        loading = false,
                        hasHGInfoBoard = data.whoami.hasInfoBoard == true
                    )
                }
            }
        }
    }
}
