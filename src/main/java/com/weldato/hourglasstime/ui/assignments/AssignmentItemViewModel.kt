/*
 * Holds the state for one assignment item, built for the congregation id given at creation. The
 * state starts with both congregations set to the global settings' congregation and every flag
 * false. Once a session exists it is refilled from session data. The UI reads only the read-only
 * uiState, and this class alone writes _uiState.
 */
package com.weldato.hourglasstime.ui.assignments

import com.weldato.hourglasstime.models.Congregation
import com.weldato.hourglasstime.ui.AuthenticatedViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import org.koin.android.annotation.KoinViewModel
import org.koin.core.annotation.InjectedParam

@KoinViewModel
class AssignmentItemViewModel(
    @InjectedParam val assignedCongId: Int
): AuthenticatedViewModel() {
    private val _uiState = MutableStateFlow(
        AssignmentItemUiState(
            hostCong = globalSettingsRepo.myCong,
            assignCong = globalSettingsRepo.myCong,
        )
    )
    /**
     * The read-only view is created on first access and then reused, so every collector sees the
     * same flow.
     */
    internal val uiState: StateFlow<AssignmentItemUiState> by lazy { _uiState.asStateFlow() }

    data class AssignmentItemUiState(
        val hostCong: Congregation, // which congregation are we signed in to?
        val assignCong: Congregation, // which congregation should be hosting this item?
        val avaWeekly: Boolean = false, // which availability model?
        val canDecline: Boolean = false, // can we decline?
        val hospByGroup: Boolean = false,
        val fsGroups: Map<Int, String> = mapOf(),
    )

    init {
        /**
         * Until this callback runs, uiState keeps the defaults. A null hospitalityByGroup counts
         * as false. fsGroups is keyed by overseerId, so if two groups share an overseer, the later
         * group's name wins.
         */
        onSessionCreated {
            // Uses the language group matching assignedCongId, or falls back to the session's
            // congregation when there is none. For example, an id with no matching group gives
            // assignCong equal to hostCong.
            val hc = currentSessionData.forLanguageGroup(assignedCongId) ?: currentSessionData.congregation

            // Only these fields change; hostCong takes the session's congregation.
            _uiState.update { uiState ->
                uiState.copy(
                    hostCong = currentSessionData.congregation,
                    avaWeekly = (currentSessionData.whoami.settings.scheduleAVAWeekly),
                    assignCong = hc,
                    canDecline = (!currentSessionData.whoami.settings.disableDeclineAssignment),
                    hospByGroup = (currentSessionData.whoami.settings.hospitalityByGroup == true),
                    fsGroups = currentSessionData.fsGroups.associate { fsGroup ->
                        fsGroup.overseerId to fsGroup.displayName(currentSessionData)
                    },
                )
            }
        }
    }
}
