/*
 * Keeps the state of a screen that lists one user's current assignments and lets the viewer change
 * their status. The constructor sets a loading state from the global settings. Once a session
 * exists, init copies permissions, congregations, delegate and settings flags into that state, and
 * only then starts the first load. Both the load and the status change collect a repository flow:
 * InProgress sets isLoading, Failure clears it and reports the error, and Successful writes new
 * data. The UI reads a single StateFlow and gets its visible list from the lazily filtered
 * property.
 */
package com.weldato.hourglasstime.ui.assignments

import androidx.lifecycle.viewModelScope
import com.weldato.hourglasstime.core.ConsumableEvent
import com.weldato.hourglasstime.models.Assignment
import com.weldato.hourglasstime.models.AssignmentReminder
import com.weldato.hourglasstime.models.AsyncWork
import com.weldato.hourglasstime.models.Congregation
import com.weldato.hourglasstime.models.DelegateUser
import com.weldato.hourglasstime.models.Notification
import com.weldato.hourglasstime.models.NotificationStatus
import com.weldato.hourglasstime.models.NotificationType
import com.weldato.hourglasstime.models.PermissionType
import com.weldato.hourglasstime.models.User
import com.weldato.hourglasstime.repository.AssignmentsRepository
import com.weldato.hourglasstime.repository.GlobalSettingsRepository
import com.weldato.hourglasstime.ui.AuthenticatedViewModel
import com.weldato.hourglasstime.ui.PermissionsState
import java.time.Instant
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.koin.android.annotation.KoinViewModel
import org.koin.core.annotation.InjectedParam
import org.koin.java.KoinJavaComponent

@KoinViewModel
class AssignmentsViewModel(
    @InjectedParam refreshCache: Boolean,
    @InjectedParam var userId: Int,
) : AuthenticatedViewModel() {
    /**
     * Both repositories are resolved from the global Koin container on first access, not at
     * construction.
     */
    private val repository: AssignmentsRepository by KoinJavaComponent.inject(AssignmentsRepository::class.java)
    private val settingsRepository: GlobalSettingsRepository by KoinJavaComponent.inject(GlobalSettingsRepository::class.java)

    /**
     * This is lazy because it is declared above _uiState. An eager initializer would run before
     * _uiState is assigned and would read null.
     */
    internal val uiState: StateFlow<AssignmentsUiState> by lazy {
        _uiState.asStateFlow()
    }

    /**
     * Starts with isLoading true, so the UI shows progress until the session callback and the
     * first load finish.
     */
    internal val _uiState: MutableStateFlow<AssignmentsUiState> =
        MutableStateFlow(
            AssignmentsUiState(
                isLoading = true,
                congregation = globalSettingsRepo.myCong,
                calendarId = globalSettingsRepo.calendarId
            )
        )

    data class AssignmentsUiState(
        override val permissions: List<PermissionType> = emptyList(),
        val isLoading: Boolean,
        val congregation: Congregation,
        val langGroups: Set<Congregation> = emptySet(),
        val calendarId: Long = 0L,
        val addToCalendarEnabled: Boolean = false,
        val assignments: List<Assignment> = emptyList(),
        val assignmentTypeFilter: NotificationType? = null,
        val showDeclined: Boolean = false,
        val avaWeekly: Boolean = false,
        val delegateUser: DelegateUser? = null,
        val authenticatedUser: User? = null,
        val lastSavedAssignmentStatus: ConsumableEvent<Assignment>? = null,
        val disableDecline: Boolean = false,
        val fsGroups: Map<Int, String> = mapOf(),
        val hospitalityByGroup: Boolean = false
    ) : PermissionsState(permissions) {
        // Computed at most once per state instance; each copy() builds a new instance that filters
        // again. With a null filter every assignment is kept. With Midweek only assignments whose
        // notification type is Midweek are kept.
        val filteredAssignments: List<Assignment> by lazy {
            assignments.filter { asmt ->
                when (val type = assignmentTypeFilter) {
                    null -> true
                    // PublicTalk is matched by the assignment's isPublicTalk flag, not by
                    // comparing notification types.
                    NotificationType.PublicTalk -> asmt.isPublicTalk
                    else -> asmt.notification.type == type
                }
            }
        }
    }

    init {
        onSessionCreated {
            val avaWeekly: Boolean = currentSessionData.whoami.settings.scheduleAVAWeekly
            if (userId == 0) userId = currentSessionData.whoami.user.id
            // Null when no delegate user has this id; canAccept treats any non-null value as
            // permission to accept.
            val delegateUser = currentSessionData.delegateUsers.find { it.id == userId }
            // Keyed by overseer id; if two groups share an overseer, associate keeps the later
            // group's name.
            val fsGroups = currentSessionData.fsGroups.associate { group ->
                Pair(group.overseerId, group.displayName(currentSessionData))
            }
            _uiState.update {
                it.copy(
                    permissions = currentSessionData.permissions,
                    congregation = currentSessionData.congregation,
                    langGroups = currentSessionData.whoami.languageGroups?.toSet() ?: emptySet(),
                    addToCalendarEnabled = settingsRepository.calendarId > 0L,
                    avaWeekly = avaWeekly,
                    delegateUser = delegateUser,
                    authenticatedUser = currentSessionData.authenticatedUser,
                    disableDecline = currentSessionData.whoami.settings.disableDeclineAssignment,
                    fsGroups = fsGroups,
                    hospitalityByGroup = currentSessionData.whoami.settings.hospitalityByGroup == true
                )
            }

            // Runs after the update above, so the isCurrent filter in refreshAssignments reads the
            // session's avaWeekly and congregation, not the constructor defaults.
            refreshAssignments(force = refreshCache)
        }
    }

    fun refreshAssignments(force: Boolean = false) {
        viewModelScope.launch {
            // Each call launches a new collector, so repeated calls can run at the same time and
            // the last Successful result to arrive wins.
            repository.getUserAssignments(userId, force).collect { result ->
                when (result) {
                    is AsyncWork.InProgress -> {
                        _uiState.update { it.copy(isLoading = true) }
                    }

                    is AsyncWork.Failure -> {
                        _uiState.update { it.copy(isLoading = false) }
                        onError("Error: ".plus(result.throwable.message))
                    }

                    is AsyncWork.Successful -> {
                        // Keeps only assignments that isCurrent accepts for the weekly AV setting
                        // and the congregation's wmDow, then orders them by Assignment's natural
                        // ordering.
                        val assignments = result.successValue.filter { asmt ->
                            asmt.isCurrent(
                                _uiState.value.avaWeekly,
                                _uiState.value.congregation.wmDow
                            )
                        }.sorted()
                        // Declined ones are shown when every current assignment is declined
                        val showDeclined =
                            assignments.isNotEmpty() && assignments.all { it.notification.status == NotificationStatus.Declined }
                        _uiState.update {
                            it.copy(
                                isLoading = false,
                                assignments = assignments,
                                showDeclined = showDeclined
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * The viewer may act on their own assignment, and anyone acting for a delegate may act on any
     * assignment. Otherwise the type decides. For example, an AVAttendant assignment passes with
     * either UpdateAVSchedules or UpdateAttendantSchedules. Types not listed need admin
     * permissions.
     */
    fun canAccept(asmt: Assignment): Boolean {
        if ((_uiState.value.authenticatedUser?.id == asmt.notification.assignee) || _uiState.value.delegateUser != null) return true
        return when (asmt.notification.type) {
            NotificationType.Midweek -> _uiState.value.permissions.contains(PermissionType.UpdateMidweekSchedules)
            NotificationType.Weekend -> _uiState.value.permissions.contains(PermissionType.UpdateWeekendSchedules)
            NotificationType.PublicWitnessing -> _uiState.value.permissions.contains(
                PermissionType.UpdatePublicMinistrySchedules
            )

            NotificationType.AVAttendant -> _uiState.value.permissions.contains(PermissionType.UpdateAVSchedules)
                    || _uiState.value.permissions.contains(PermissionType.UpdateAttendantSchedules)

            NotificationType.Cleaning -> _uiState.value.permissions.contains(PermissionType.UpdateCleaningSchedules)
            NotificationType.ConductFS -> _uiState.value.permissions.contains(PermissionType.UpdateFieldMinistrySchedules)
            else -> _uiState.value.hasAdminPermissions
        }
    }

    /**
     * Returns the main congregation when the id is null, equals its own id, or matches no language
     * group. Otherwise it returns the matching language group.
     */
    private fun getCong(congId: Int?): Congregation {
        val cong = _uiState.value.congregation

        if (congId != null && congId != cong.id) {
            return _uiState.value.langGroups.find { it.id == congId } ?: cong
        }
        return cong
    }

    /**
     * Builds a reminder from the assignment's fields and asks it for its time. The time is
     * resolved against the congregation that owns the notification, so language-group assignments
     * use that group's settings.
     */
    fun assignmentOccursAt(assignment: Assignment): Instant {
        return AssignmentReminder(
            notificationId = assignment.reminderId,
            assignmentDate = assignment.assignmentDate.toString(),
            notificationType = assignment.notification.type,
            publicTalkAssignment = assignment.publicTalkAssignment,
            otherSchedule = assignment.otherSchedule,
            publicWitnessing = assignment.publicWitnessing,
            maintenanceAssignment = assignment.maintenanceAssignment,
            customAssignment = assignment.customAssignment
        ).reminderAt(getCong(assignment.notification.congregationId), 0)
    }

    /**
     * This manual toggle lasts only until the next successful load, which recomputes it, or a
     * successful status change, which clears it.
     */
    fun onShowDeclinedChange(show: Boolean) = _uiState.update { it.copy(showDeclined = show) }
    fun onFilterTypeChange(filterType: NotificationType?) =
        _uiState.update { it.copy(assignmentTypeFilter = filterType) }

    fun onAssignmentStatusChange(assignment: Assignment, notification: Notification) {
        // A status equal to the current one returns at once, with no request and no loading state.
        if (notification.status == assignment.notification.status) return
        viewModelScope.launch {
            repository.putNotificationStatus(listOf(notification)).collect { result ->
                when (result) {
                    is AsyncWork.InProgress -> {
                        _uiState.update { it.copy(isLoading = true) }
                    }

                    is AsyncWork.Failure -> {
                        _uiState.update { it.copy(isLoading = false) }
                        onError(result.throwable)
                    }

                    is AsyncWork.Successful -> {
                        // State is applied only when the response holds exactly one notification.
                        if (result.successValue.size == 1) {
                            val updatedAssignments = _uiState.value.assignments.map {
                                if (it.notification.id == assignment.notification.id)
                                    // Replaces the notification on the passed-in assignment, not
                                    // on the list element, so any other edits to the listed
                                    // element are not kept.
                                    assignment.copy(notification = result.successValue.first())
                                else it
                            }
                            // showDeclined is cleared after a status change.
                            // lastSavedAssignmentStatus is set, wrapped as a one-time
                            // ConsumableEvent, only when the saved notification's assignee equals
                            // userId; otherwise it becomes null.
                            _uiState.update {
                                it.copy(
                                    isLoading = false,
                                    assignments = updatedAssignments,
                                    showDeclined = false,
                                    lastSavedAssignmentStatus = updatedAssignments.find { it.notification.id == assignment.notification.id && it.notification.assignee == userId }
                                        ?.let { a -> ConsumableEvent(a) })
                            }
                        }
                    }
                }
            }
        }
    }
}
