/*
 * Holds the screen state for one publisher, found by id among the session's allowed users, and
 * decides which tabs that screen may show. When the session is ready, the init block builds the
 * visible tab list from session permissions, delegate links and the hide-reports setting. It also
 * picks a valid selected tab and copies the session data into one immutable UIState. Invite
 * requests run through the repository flow: each emitted status updates inviteStatus, and a
 * success either hands the invite to SendInvite or stores its URL for a QR display. Tab and
 * dismiss actions only copy new values into that same state.
 */
package com.weldato.hourglasstime.ui.publishers.publisher

import androidx.lifecycle.viewModelScope
import com.weldato.hourglasstime.SendInvite
import com.weldato.hourglasstime.models.Address
import com.weldato.hourglasstime.models.AsyncWork
import com.weldato.hourglasstime.models.DelegateUser
import com.weldato.hourglasstime.models.Invite
import com.weldato.hourglasstime.models.InviteType
import com.weldato.hourglasstime.models.PermissionType
import com.weldato.hourglasstime.models.User
import com.weldato.hourglasstime.repository.UserRepository
import com.weldato.hourglasstime.ui.AuthenticatedViewModel
import com.weldato.hourglasstime.ui.PermissionsState
import com.weldato.hourglasstime.ui.utils.onEachFailure
import com.weldato.hourglasstime.ui.utils.onEachSuccess
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.koin.android.annotation.KoinViewModel
import org.koin.core.annotation.InjectedParam
import org.koin.java.KoinJavaComponent

@KoinViewModel
class PublisherViewModel(
    @InjectedParam private val userId: Int,
    @InjectedParam showOnlyPublisherTabType: PublisherTabType?,
) :
    AuthenticatedViewModel() {

    /**
     * Starts on the requested single tab, or on Reports when none is given; the session handler
     * may move it once visibility is known.
     */
    private val _uiState = MutableStateFlow(
        UIState(
            selectedPublisherTabType = (showOnlyPublisherTabType ?: PublisherTabType.Reports)
        )
    )

    /**
     * Resolved through Koin on first use rather than taken as a constructor parameter.
     */
    private val repository: UserRepository by KoinJavaComponent.inject(UserRepository::class.java)

    internal val uiState: StateFlow<UIState> by lazy { _uiState.asStateFlow() }

    /**
     * Each change is made with copy, so collectors of uiState always receive a whole new snapshot.
     */
    data class UIState(
        override val permissions: List<PermissionType> = listOf(),
        val selectedPublisherTabType: PublisherTabType = PublisherTabType.Reports,
        val user: User? = null,
        val userAddress: Address? = null,
        val authenticatedUser: User? = null,
        val inviteStatus: AsyncWork<Invite>? = AsyncWork.InProgress(),
        val qrInviteUrl: String? = null,
        private val allowedUsers: List<User> = emptyList(),
        private val delegateUsers: List<DelegateUser> = listOf(),
        val hideReports: Boolean = false,
        val visibleTabs: List<PublisherTabType> = listOf(),
    ): PermissionsState(permissions = permissions) {

        enum class InviteKind {
            SMS,
            Email,
            QR,
            Other
        }

        /**
         * Before the session loads, inviteStatus defaults to InProgress, so this reads true; the
         * session handler sets it to null, which makes it false until an invite is requested.
         */
        val isLoading by lazy {
            inviteStatus?.isInFlight ?: false
        }

        val isAuthenticatedUser by lazy {
            authenticatedUser?.id == user?.id
        }

        /**
         * Without the general update permission, the group permission is enough only when both
         * users share a non-null group id; two null group ids do not count as a match.
         */
        val canUpdateUser by lazy {
            hasUpdateUsersPermission ||
                    (hasUpdateUsersContactInfoGroupPermission && authenticatedUser?.groupId != null && user?.groupId == authenticatedUser?.groupId)
        }

    }


    init {
        onSessionCreated {

            val user = currentSessionData.allowedUsers.find { it.id == userId }
            val appSettingHideReports = currentSessionData.whoami.settings.hideReports

            // Reports are hidden by the app setting or when the user is not a publisher
            val isHideReportsVisible =
                (appSettingHideReports == true || (user != null && !user.isPublisher))

            val newVisibleTabs = mutableListOf<PublisherTabType>()

            // A fixed tab bypasses every permission and delegate check below.
            if (showOnlyPublisherTabType != null) {

                newVisibleTabs += showOnlyPublisherTabType

            } else {

                val isAuthenticatedUserEntry =
                    user != null && user.id == currentSessionData.authenticatedUser.id && currentSessionData.authenticatedUser.isPublisher

                // When reports are not hidden, a found user must be a publisher, so Reports is
                // added only when the user id exists in allowedUsers.
                if (!isHideReportsVisible) {
                    if (isAuthenticatedUserEntry) {
                        newVisibleTabs += PublisherTabType.Reports
                    } else if (user != null && currentSessionData.allowedUsers.any { it.id == user.id && it.isPublisher }) {
                        newVisibleTabs += PublisherTabType.Reports
                    }
                }

                val permissionsState = PermissionsState(currentSessionData.permissions)

                // People always get Assignments on their own entry; for anyone else, including an
                // id not found, it needs a delegate link or the view-schedules permission.
                if (user == null || currentSessionData.authenticatedUser.id != user.id) {
                    if (user != null && currentSessionData.delegateUsers.any { it.id == user.id }
                    ) {
                        newVisibleTabs += PublisherTabType.Assignments
                    } else if (permissionsState.hasViewSchedulesPermission
                    ) {
                        newVisibleTabs += PublisherTabType.Assignments
                    }
                } else {
                    newVisibleTabs += PublisherTabType.Assignments
                }

                if (permissionsState.hasViewUsersPermission) {
                    newVisibleTabs += PublisherTabType.PublisherDetails
                }

                // Absences needs only the minimal view permission, while details needs the full
                // one.
                if (permissionsState.hasViewUsersPermission || permissionsState.hasViewUsersMinimalPermission) {
                    newVisibleTabs += PublisherTabType.Absences
                }
            }

            // Example: the selection is Reports, reports are hidden and the tabs are [Assignments,
            // Absences], so the result is Assignments. If the tabs are only [Absences], the result
            // is Absences. With no tabs, the selection is left as it was.
            var selectedPublisherTabType = _uiState.value.selectedPublisherTabType

            if (isHideReportsVisible && selectedPublisherTabType == PublisherTabType.Reports) {
                selectedPublisherTabType = PublisherTabType.Assignments
            }

            if (!newVisibleTabs.contains(selectedPublisherTabType) && newVisibleTabs.isNotEmpty()) {
                selectedPublisherTabType = newVisibleTabs[0]
            }

            // Clearing inviteStatus here removes the initial InProgress value, so the screen stops
            // showing loading once the session arrives.
            _uiState.update {
                it.copy(
                    permissions = currentSessionData.permissions,
                    selectedPublisherTabType = selectedPublisherTabType,
                    user = user,
                    authenticatedUser = currentSessionData.authenticatedUser,
                    inviteStatus = null,
                    allowedUsers = currentSessionData.allowedUsers,
                    delegateUsers = currentSessionData.delegateUsers,
                    hideReports = isHideReportsVisible,
                    visibleTabs = newVisibleTabs
                )

            }
        }
    }

    /**
     * Closes the QR display; any other invite state is left unchanged.
     */
    fun onDismissInvite() {
        _uiState.update {
            it.copy(qrInviteUrl = null)
        }
    }


    /**
     * Does nothing until the session has found the user. Only Email passes an invite type, and
     * every other kind requests with null.
     */
    fun onInviteSelected(inviteKind: UIState.InviteKind) {

        val user = uiState.value.user

        if (user != null)
            viewModelScope.launch {
                repository.getInvite(
                    user.id,
                    inviteType = if (inviteKind == UIState.InviteKind.Email) InviteType.Email else null
                )
                    .onEachFailure {
                        // The message is passed on through onError and the QR URL stays as it was.
                        onError("Error: ${it.message}")
                    }.onEachSuccess { invite ->


                        var qrInviteUrl: String? = null

                        // Only QR keeps the URL; the other kinds send it out through SendInvite
                        // and reset qrInviteUrl to null.
                        when (inviteKind) {
                            UIState.InviteKind.SMS -> {
                                SendInvite.sendSMS(app.applicationContext, user, invite)
                            }

                            UIState.InviteKind.Email -> {
                                SendInvite.sendEmail(app.applicationContext, user, invite)
                            }

                            UIState.InviteKind.QR -> {
                                qrInviteUrl = invite.url
                            }

                            UIState.InviteKind.Other -> {
                                SendInvite.sendOther(app.applicationContext, user, invite)
                            }
                        }
                        _uiState.update {
                            it.copy(qrInviteUrl = qrInviteUrl)
                        }
                    }.collect {
                        // Every emission, whether in progress, success or failure, replaces
                        // inviteStatus, and isLoading is computed from that value.
                        _uiState.update { state ->
                            state.copy(
                                inviteStatus = it
                            )
                        }
                    }
            }
    }

    /**
     * Accepts any tab without checking visibleTabs.
     */
    fun onTabSelectedChange(publisherTabType: PublisherTabType) {
        _uiState.update {
            it.copy(selectedPublisherTabType = publisherTabType)
        }
    }
}
