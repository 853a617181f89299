/*
 * Loads the congregation's missing-report data once a session exists and turns it into a grouped,
 * sorted map for the screen. Collecting the repository flow drives a single Compose state:
 * progress sets loading, failure clears loading and reports an error, and success filters, maps
 * and groups the users before clearing loading. The filtering reads the session's congregation
 * users, permissions and groups, and the first refresh is started from the onSessionCreated
 * callback.
 */
package com.weldato.hourglasstime.ui.congregation.reports

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.viewModelScope
import com.weldato.hourglasstime.models.AsyncWork
import com.weldato.hourglasstime.models.PermissionType
import com.weldato.hourglasstime.repository.ReportsRepository
import com.weldato.hourglasstime.ui.AuthenticatedViewModel
import com.weldato.hourglasstime.ui.congregation.reports.models.MissingUserMonths
import java.text.Collator
import java.util.Locale
import kotlinx.coroutines.launch
import org.koin.android.annotation.KoinViewModel
import org.koin.java.KoinJavaComponent
import kotlin.comparisons.compareBy
import kotlin.comparisons.nullsFirst

@KoinViewModel
class MissingReportsViewModel(
) : AuthenticatedViewModel() {
    /**
     * Resolved lazily through Koin, so the repository is looked up on first access rather than at
     * construction.
     */
    private val repository: ReportsRepository by KoinJavaComponent.inject(ReportsRepository::class.java)

    /**
     * Keys are group display names, with a null key for users whose group id matches no known
     * group.
     */
    data class MissingReportsUIState(
        val loading: Boolean,
        val missingByGroup: Map<String?, List<MissingUserMonths>> = emptyMap(),
    )

    private val locale = Locale.getDefault()
    /**
     * Compares group names by the default locale's rules instead of raw character codes.
     */
    private val collator: Collator = Collator.getInstance(locale)

    /**
     * Each assignment replaces the whole state object, and the private setter leaves this view
     * model as its only writer.
     */
    var uiState by mutableStateOf(MissingReportsUIState(loading = true))
        private set

    init {
        onSessionCreated {
            refreshMissingReports()
        }
    }

    /**
     * Each call starts a new collection, so repeated calls run side by side and each one writes
     * uiState.
     */
    fun refreshMissingReports() {
        viewModelScope.launch {
            repository.getMissing().collect { asyncWork ->
                when (asyncWork) {
                    is AsyncWork.InProgress -> {
                        // copy keeps the previous map, so data already shown stays visible while
                        // reloading.
                        uiState = uiState.copy(loading = true)
                    }
                    is AsyncWork.Failure -> {
                        // Loading is cleared and the last successful map is kept, so only the
                        // error is added.
                        uiState = uiState.copy(loading = false)
                        onError("Error: ${asyncWork.throwable.message}")
                    }
                    is AsyncWork.Successful -> {
                        val response = asyncWork.successValue

                        // Drops any missing user whose id is in the inactive list; for example,
                        // missing ids 1, 2 and 3 with inactive [2] leave 1 and 3, and an empty
                        // inactive list keeps everyone.
                        val activeMissingUsers =
                            response.missing.filter { missingUser ->
                                response
                                    .inactive
                                    .userIds
                                    .ids
                                    .all { inactiverId -> missingUser.user.id != inactiverId }
                            }

                        // Keeps a user only if they are among the session's congregation users and
                        // the viewer has ViewReportsAll, or has ViewReportsGroup and shares the
                        // user's groupId; with neither permission the result is empty.
                        val viewableActiveMissingUsers =
                            activeMissingUsers.filter { missingUser ->
                                val fsUser =
                                    currentSessionData.congregationUsers.find {
                                        it.id == missingUser.user.id
                                    }
                                fsUser != null &&
                                    (
                                        currentSessionData.permissions.contains(PermissionType.ViewReportsAll) ||
                                            (
                                                currentSessionData.permissions.contains(
                                                    PermissionType.ViewReportsGroup,
                                                ) && (
                                                    fsUser.groupId == currentSessionData.authenticatedUser.groupId
                                                )
                                            )
                                    )
                            }

                        val missingUsersWithFsUser =
                            viewableActiveMissingUsers.mapNotNull { missingUser ->
                                val fsUser =
                                    currentSessionData.congregationUsers.find { fsUser ->
                                        fsUser.id == missingUser.user.id
                                    }
                                // Pairs the congregation user record with the month list already
                                // formatted in the response.
                                fsUser?.let {
                                    MissingUserMonths(
                                        user = fsUser,
                                        months = missingUser.formattedMonths,
                                    )
                                }
                            }

                        // Grouped by group display name; users without a known group come first
                        val missingByGroup =
                            missingUsersWithFsUser
                                .sortedBy { it.user.displayName }
                                .groupBy { missingUser ->
                                    currentSessionData
                                        .fsGroups
                                        .associateBy { it.id }[missingUser.user.groupId]
                                        ?.displayName(currentSessionData)
                                }.toSortedMap(nullsFirst(compareBy(collator) { it }))

                        // Within each group, users stay in displayName order, because groupBy
                        // keeps the order set by sortedBy, which uses plain string comparison
                        // rather than the collator.
                        uiState =
                            uiState.copy(
                                loading = false,
                                missingByGroup = missingByGroup,
                            )
                    }
                }
            }
        }
    }
}
