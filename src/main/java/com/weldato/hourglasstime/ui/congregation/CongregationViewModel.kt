/*
 * Builds the screen state for the congregation section from the signed-in session, deciding which
 * summaries, territory and attendance actions, groups and publisher lists the user may see. In the
 * block passed to onSessionCreated, it reads permissions, user flags and settings from
 * currentSessionData, derives booleans and writes them into one MutableStateFlow. The UI observes
 * that flow through the read-only uiState. Until that block runs, every flag stays false and
 * authUser stays null, except showTerritories, which defaults to true.
 */
package com.weldato.hourglasstime.ui.congregation

import com.weldato.hourglasstime.models.PermissionType
import com.weldato.hourglasstime.models.User
import com.weldato.hourglasstime.models.UserStatus
import com.weldato.hourglasstime.ui.AuthenticatedViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import org.koin.android.annotation.KoinViewModel

@KoinViewModel
class CongregationViewModel: AuthenticatedViewModel() {
    private val _uiState = MutableStateFlow(UIState())

    /**
     * Exposes the private mutable flow as read-only, so only this view model can change the state.
     */
    internal val uiState by lazy {_uiState.asStateFlow()}

    data class UIState(
        val missingReportsAllowed: Boolean = false,
        val regularPioneerSummariesAllowed: Boolean = false,
        val myRegularPioneerSummaryAllowed: Boolean = false,
        val canUpdateTerritories: Boolean = false,
        val canUpdateMeetingAttendance: Boolean = false,
        val auxPioneerSummaryAllowed: Boolean = false,
        val fsGroupsAllowed: Boolean = false,
        val authUser: User? = null,
        val showPublishers: Boolean = false,
        val showTerritories: Boolean = true
    )

    init {
        onSessionCreated {
            // Holding any one of these permissions is enough to keep the territory section
            // visible.
            val requestTerritoryPerms = arrayOf(PermissionType.UpdateTerritory, PermissionType.ViewTerritory, PermissionType.ViewSchedules)

            // Territory is hidden only when all three checks fail; a null allowRequests or
            // pubViewAll counts as not true. For example, a user with only ViewSchedules sees
            // territories even if both settings are null.
            val showTerritory = if (currentSessionData.whoami.permissions.toSet().intersect(requestTerritoryPerms.toSet()).isEmpty() &&
                currentSessionData.whoami.settings.territory.allowRequests != true &&
                currentSessionData.whoami.settings.territory.pubViewAll != true)
                false
            else
                true

            // Copies prev inside update, so fields not set here keep their earlier values.
            _uiState.update { prev ->
                prev.copy(
                    missingReportsAllowed = currentSessionData.permissions.contains(PermissionType.ViewSummary),
                    regularPioneerSummariesAllowed = currentSessionData.permissions.contains(PermissionType.ViewSummaryRegularPioneers),
                    myRegularPioneerSummaryAllowed = currentSessionData.authenticatedUser.isRegularPioneer,
                    canUpdateTerritories = currentSessionData.permissions.contains(PermissionType.UpdateTerritory),
                    canUpdateMeetingAttendance = currentSessionData.permissions.contains(PermissionType.UpdateAttendance),
                    auxPioneerSummaryAllowed = currentSessionData.permissions.contains(PermissionType.ViewSummaryDetails),
                    fsGroupsAllowed = currentSessionData.whoami.settings.hideFsGroups != true,
                    authUser = currentSessionData.authenticatedUser,
                    showPublishers = currentSessionData.showPublishers && currentSessionData.showSmpw,
                    showTerritories = showTerritory && currentSessionData.whoami.user.status != UserStatus.StudentOnly
                )
            }
        }
    }
}
