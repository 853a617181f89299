/*
 * Backs the publishers list screen: once the authenticated session exists, it loads users from the
 * repository, then filters them by search text and buckets them into labeled groups, all exposed
 * through one state flow. refreshUserList reports loading and failure states and then triggers a
 * regroup. onSearchUser and onSortSelected both rerun filterAndGroupUsers, which writes the
 * filtered list, search text and grouped map back into state. Filtering and grouping draw their
 * users from the session's allowedUsers list. Search and grouping silently do nothing until the
 * session callback has cached sessionData.
 */
package com.weldato.hourglasstime.ui.publishers

import androidx.lifecycle.viewModelScope

import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.models.AsyncWork
import com.weldato.hourglasstime.models.FSGroup
import com.weldato.hourglasstime.models.PermissionType
import com.weldato.hourglasstime.models.SessionData
import com.weldato.hourglasstime.models.User
import com.weldato.hourglasstime.repository.UserRepository
import com.weldato.hourglasstime.ui.AuthenticatedViewModel
import com.weldato.hourglasstime.ui.utils.UIStringOrResource
import com.weldato.hourglasstime.ui.utils.containsFuzzy
import com.weldato.hourglasstime.ui.utils.firstOrNullUpper

import java.util.Locale

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

import org.koin.android.annotation.KoinViewModel
import org.koin.java.KoinJavaComponent

@KoinViewModel
class PublishersListViewModel: AuthenticatedViewModel() {
    private val userRepo: UserRepository by KoinJavaComponent.inject(UserRepository::class.java)

    /**
     * Cached session, null until the onSessionCreated callback runs; refreshUserList, onSearchUser
     * and groupName all read it, so nothing is fetched or grouped before then.
     */
    private var sessionData: SessionData? = null
    private val _uiState = MutableStateFlow(PublishersListUIState(isSessionReady = false, loading = true))
    internal val uiState: StateFlow<PublishersListUIState> by lazy {
        _uiState.asStateFlow()
    }

    init {
        onSessionCreated {
            // Must be assigned before refreshUserList, because that method checks this field for
            // canViewUsers.
            sessionData = currentSessionData
            refreshUserList()
            _uiState.update {
                it.copy(isSessionReady = true,
                        fsGroups = currentSessionData.whoami.fsGroups,
                        canSendFSReminders = currentSessionData.permissions.contains(PermissionType.SendPush),
                        showBackButton = currentSessionData.showSmpw)
            }
        }
    }

    fun refreshUserList(force: Boolean = false) {
        // Without the view permission the repository is never queried; loading is cleared and the
        // session's own user list is regrouped with the current search text instead.
        if (sessionData?.canViewUsers == true) {
            viewModelScope.launch {
                // getUsers emits a stream of AsyncWork states, so loading can toggle several times
                // in one collection.
                userRepo.getUsers(force).collect { work ->
                    when (work) {
                        is AsyncWork.Successful -> {
                            // The userList set here is replaced right after, when onSearchUser
                            // writes the filtered allowedUsers back into state.
                            _uiState.update {
                                it.copy(loading = false, userList = work.successValue)
                            }
                            //also, if we've gotten new data, let's make sure that it's grouped correctly
                            onSearchUser(_uiState.value.searchText)
                        }

                        is AsyncWork.Failure -> {
                            _uiState.update { it.copy(loading = false) }
                            // The throwable's message can be null, in which case the text reads
                            // "Error: null".
                            onError("Error: ${work.throwable.message}")
                        }

                        is AsyncWork.InProgress -> _uiState.update { it.copy(loading = true) }
                    }
                }
            }
        } else {
            _uiState.update { it.copy(loading = false) }
            onSearchUser(_uiState.value.searchText)
        }
    }

    enum class UserGroupBy {
        Name,
        Appointment,
        Group,
        Gender,
        Status
    }

    fun onSortSelected(by: UserGroupBy) {
        _uiState.update {
            it.copy(groupBy = by)
        }
        // Regrouping with the stored search text keeps the current filter in place when only the
        // grouping changes.
        onSearchUser(uiState.value.searchText)
    }

    /**
     * Returns null when there is no session or when the user's groupId matches none of the
     * session's groups.
     */
    private fun groupName(user: User): String? = sessionData?.let {sessionData ->
        sessionData.whoami.fsGroups.firstOrNull { it.id == user.groupId }?.let { group ->
            group.displayName(sessionData)
        }
    }

    fun onSearchUser(text: String?) {
        sessionData?.let {
            filterAndGroupUsers(text, uiState.value.groupBy, it.allowedUsers)
        }
    }

    data class PublishersListUIState(
        val isSessionReady: Boolean,
        val loading: Boolean,
        val userList: List<User> = emptyList(),
        val searchText: String? = null,
        val groupBy: UserGroupBy = UserGroupBy.Name,
        val groupedUserList: Map<UIStringOrResource, List<User>> = emptyMap(),
        val fsGroups: List<FSGroup> = emptyList(),
        val canSendFSReminders: Boolean = false,
        val showBackButton: Boolean = false
    ) {
        /**
         * The overseer check comes first, so a user recorded as both overseer and assistant of
         * their group gets the overseer subtitle.
         */
        fun groupSubtitle(user: User): Int? {
            val group = fsGroups.firstOrNull { it.id == user.groupId }
            return if (group?.overseerId == user.id) {
                R.string.fsgroup_overseer
            } else if (group?.assistantId != null && group.assistantId == user.id) {
                R.string.fsgroup_contextmenu_assistant
            } else null
        }
    }

    private fun filterAndGroupUsers(searchText: String?, groupBy: UserGroupBy, userList: List<User>) {
        val filteredUsers = filteredUsers(searchText, userList)
        val groupedUsers =
            filteredUsers.groupBy { user ->
                when (groupBy) {
                    UserGroupBy.Name -> {
                        // Users for whom firstOrNullUpper returns null are gathered under the
                        // literal "?" key.
                        UIStringOrResource.StringValue(user.displayName.firstOrNullUpper(Locale.getDefault()) ?: "?")
                    }
                    UserGroupBy.Appointment -> UIStringOrResource.StringResource((user.appointment?.toResource() ?: R.string.general_not_appointed))
                    // Users with no gender set are grouped under the male label rather than a
                    // separate bucket.
                    UserGroupBy.Gender -> UIStringOrResource.StringResource((user.gender?.toResource() ?: R.string.userinfo_gender_male))
                    // Users whose group cannot be resolved, including when there is no session,
                    // fall into the no-group bucket.
                    UserGroupBy.Group ->
                        groupName(user)?.let { UIStringOrResource.StringValue(it) }
                            ?: UIStringOrResource.StringResource(R.string.fsgroup_no_group)
                    UserGroupBy.Status -> UIStringOrResource.StringResource((user.status?.toResource() ?: R.string.general_none))
                }
            }
        // Kotlin's groupBy keeps keys in first-seen order, so the section order follows the order
        // of the filtered users.
        _uiState.update {
            it.copy(userList = filteredUsers, searchText = searchText, groupedUserList = groupedUsers)
        }
    }

    private fun filteredUsers(searchText: String?, userList: List<User>): List<User> {
        // Null, empty or whitespace-only text skips filtering and returns the list unchanged.
        return if (searchText.isNullOrBlank())
            userList
        else {
            userList.filter { user -> user.displayName.containsFuzzy(searchText, Locale.getDefault()) }
        }
    }

    /**
     * currentSessionData can throw before a session exists; any throwable here hides the dropdown
     * instead of propagating.
     */
    fun shouldShowGroupDropdown(): Boolean = try {
        currentSessionData.canViewUsers
    } catch (t: Throwable) {
        false
    }
}
