/*
 * Holds the profile screen's state as one immutable UI state in a MutableStateFlow. The callback
 * given to onSessionCreated fills it from session data and global settings. Absence loading, the
 * setting setters and the Google account link flow then keep it current. Each setter updates the
 * state first and then writes the same value to globalSettingsRepo, so the screen and stored
 * settings match. Absences edited elsewhere come back through updateAbsence, which patches the
 * list by id instead of reloading.
 */
package com.weldato.hourglasstime.ui.home

import android.content.Context
import androidx.annotation.StringRes
import androidx.lifecycle.viewModelScope
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.core.network.exception.ServerResponseException
import com.weldato.hourglasstime.models.Absence
import com.weldato.hourglasstime.models.AsyncWork
import com.weldato.hourglasstime.models.User
import com.weldato.hourglasstime.repository.AbsencesRepository
import com.weldato.hourglasstime.repository.AuthRepository
import com.weldato.hourglasstime.ui.AuthenticatedViewModel
import io.ktor.http.HttpStatusCode
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.koin.android.annotation.KoinViewModel
import org.koin.java.KoinJavaComponent
import timber.log.Timber

@KoinViewModel
class UserProfileViewModel : AuthenticatedViewModel() {

    /**
     * Both repositories are resolved lazily from the global Koin context on first access, not
     * passed to the constructor.
     */
    private val absencesRepository: AbsencesRepository by KoinJavaComponent.inject(AbsencesRepository::class.java)

    private val authRepo: AuthRepository by KoinJavaComponent.inject(AuthRepository::class.java)

    /**
     * Two defaults carry meaning: biometricAuthenticationMinutes of -1 means off, and
     * addAssignmentsToCalendar of 0 means no calendar is chosen.
     */
    data class UserProfileUIState(
        val loading: Boolean = false,
        val authenticatedUser: User? = null,
        val absences: List<Absence> = emptyList(),
        val congregationName: String = "",
        val selectedAbsence: Absence? = null,
        val myGroupName: String? = null,
        val reminderHours: Int = 24,
        val hideReportHours: Boolean = false,
        val canShowMyContactInfo: Boolean = false,
        val canShowMyEmergencyContacts: Boolean = false,
        val addAssignmentsToCalendar: Long = 0L,
        val biometricAuthenticationMinutes: Long = -1,
        val territoryInvertedShading: Boolean = false,
        val midweekShowPartTimes: Boolean = false,
        val isManagedCongregation: Boolean = false,
        val linkGoogleStatus: AsyncWork<Unit>? = null,
    ) {
        // These lazy flags are computed once per instance. Every change makes a new copy, which
        // computes them afresh. For example, 0 minutes gives true because 0 > -1, and -1 gives
        // false.
        val isBiometricAuthenticationRequired by lazy { biometricAuthenticationMinutes > -1 }
        val isAssignmentsToCalendarEnabled by lazy { addAssignmentsToCalendar > 0L }
        // True only when the user exists and loginEmail is neither null nor empty. A refreshed
        // user after linking turns this on.
        val hasLinkedGoogleAccount: Boolean by lazy { !authenticatedUser?.loginEmail.isNullOrEmpty() }
        val isLinkingGoogleAccount: Boolean by lazy { linkGoogleStatus is AsyncWork.InProgress }
    }

    /**
     * Starts with loading = true, so the screen shows loading until the first absence result
     * clears it.
     */
    private val _uiState = MutableStateFlow(UserProfileUIState(loading = true))
    internal val uiState: StateFlow<UserProfileUIState> by lazy {
        _uiState.asStateFlow()
    }

    init {
        // Runs only once a session exists, because every field below reads currentSessionData.
        onSessionCreated {
            _uiState.update {
                // myGroupName is the display name of the first fsGroups entry whose id matches the
                // user's groupId, or null if none matches. Both contact options are offered only
                // when the congregation has no e2eKey.
                it.copy(
                    authenticatedUser = currentSessionData.authenticatedUser,
                    congregationName = currentSessionData.congregation.name,
                    myGroupName = currentSessionData.whoami.fsGroups.firstOrNull { currentSessionData.authenticatedUser.groupId == it.id }
                        ?.displayName(currentSessionData),
                    reminderHours = globalSettingsRepo.assignmentReminderHours,
                    hideReportHours = globalSettingsRepo.hideHomeReportHours,
                    canShowMyContactInfo = currentSessionData.whoami.settings.showMyContactInfo && currentSessionData.congregation.e2eKey == null,
                    canShowMyEmergencyContacts = currentSessionData.whoami.settings.showMyEmergencyContacts && currentSessionData.congregation.e2eKey == null,
                    addAssignmentsToCalendar = globalSettingsRepo.calendarId,
                    biometricAuthenticationMinutes = globalSettingsRepo.deviceBiometricAuthMinutes,
                    territoryInvertedShading = globalSettingsRepo.territoryInvertedShading,
                    midweekShowPartTimes = globalSettingsRepo.midweekShowPartTimes,
                    isManagedCongregation = !currentSessionData.congregation.isUnmanaged
                )
            }
            // Started after the state is filled, so absences load for the session just set up.
            refreshAbsences()
        }
    }

    /**
     * Template for a new absence, with id 0 and empty dates. userId falls back to 0 when no user
     * is loaded yet.
     */
    fun blankAbsence(): Absence {
        return Absence(
            id = 0,
            userId = uiState.value.authenticatedUser?.id ?: 0,
            start = "",
            end = "",
            note = null,
            pwOnly = false
        )
    }

    /**
     * An absence whose id is already present is replaced in place; otherwise it is appended. For
     * ids [3, 5], an incoming 5 gives [3, 5 (new)], and 7 gives [3, 5, 7]. The result is not
     * re-sorted, so an appended entry stays last until the next refresh.
     */
    private fun mergeAbsences(absence: Absence): List<Absence> {
        val existingIndex = uiState.value.absences.indexOfFirst { it.id == absence.id }
        return if (existingIndex >= 0) {
            uiState.value.absences.map { if (it.id == absence.id) absence else it }
        } else {
            uiState.value.absences + absence
        }
    }

    /**
     * Drops every entry with a matching id. An unknown id leaves the list unchanged.
     */
    private fun deleteAbsence(absence: Absence): List<Absence> {
        return uiState.value.absences.filter { it.id != absence.id }
    }

    /**
     * The new list is built from the current state and then written in a separate update step.
     */
    fun updateAbsence(absenceResult: AbsenceResult) {
        val absences = if (absenceResult.deleted) {
            deleteAbsence(absenceResult.absence)
        } else {
            mergeAbsences(absenceResult.absence)
        }
        _uiState.update { it.copy(absences = absences) }
    }

    /**
     * Each emission moves the state. InProgress sets loading. Failure clears loading and passes
     * the message to onError. Successful clears loading and keeps only the signed-in user's
     * absences, ordered by Absence's own comparison.
     */
    private fun refreshAbsences() {
        viewModelScope.launch {
            absencesRepository.getAbsences().collect { async ->
                when (async) {
                    is AsyncWork.InProgress -> _uiState.update {
                        it.copy(loading = true)
                    }

                    is AsyncWork.Failure -> {
                        _uiState.update { it.copy(loading = false) }
                        onError("Error: ${async.throwable.message}")
                    }

                    is AsyncWork.Successful ->
                        _uiState.update {
                            it.copy(
                                loading = false,
                                absences = async.successValue.filter { absence ->
                                    absence.userId == authenticatedUserId
                                }.sorted()
                            )
                        }

                }
            }
        }
    }

    /**
     * Same pattern in every setter below: the screen state changes first, then the stored setting,
     * so the UI reflects the change at once.
     */
    fun setHideReportHours(hide: Boolean) {
        _uiState.update {
            it.copy(
                hideReportHours = hide
            )
        }
        globalSettingsRepo.hideHomeReportHours = hide
    }

    fun setReminderHours(hours: Int) {
        _uiState.update {
            it.copy(
                reminderHours = hours
            )
        }
        globalSettingsRepo.assignmentReminderHours = hours
    }

    /**
     * Any id above 0 turns on adding assignments to a calendar; 0 turns it off.
     */
    fun onAddToCalendarChange(calendarId: Long) {
        _uiState.update {
            it.copy(
                addAssignmentsToCalendar = calendarId
            )
        }
        globalSettingsRepo.calendarId = calendarId
    }

    /**
     * -1 turns biometric authentication off; 0 or more turns it on with that many minutes.
     */
    fun onBiometricAuthChange(timeInMinutes: Long) {
        _uiState.update {
            it.copy(
                biometricAuthenticationMinutes = timeInMinutes
            )
        }
        globalSettingsRepo.deviceBiometricAuthMinutes = timeInMinutes
    }

    fun onTerritoryShadingChange(inverted: Boolean) {
        _uiState.update {
            it.copy(territoryInvertedShading = inverted)
        }
        globalSettingsRepo.territoryInvertedShading = inverted
    }

    fun onMidweekShowPartTimesChange(show: Boolean) {
        _uiState.update {
            it.copy(midweekShowPartTimes = show)
        }
        globalSettingsRepo.midweekShowPartTimes = show
    }

    /**
     * A call made while linking is InProgress returns at once. The status is set to InProgress
     * before the coroutine starts, so a second quick tap is blocked. The Context is fetched
     * through the lambda only when the coroutine runs. Failure emissions and thrown exceptions are
     * handled alike: they are logged, recorded and published as Failure.
     */
    fun linkGoogleAccount(getActivityContext: () -> Context) {
        if (uiState.value.isLinkingGoogleAccount) return
        _uiState.update { it.copy(linkGoogleStatus = AsyncWork.InProgress()) }
        viewModelScope.launch {
            try {
                authRepo.handleLoginResult(true, getActivityContext()).collect { work ->
                    when (work) {
                        is AsyncWork.Successful -> refreshAfterLink()

                        is AsyncWork.Failure -> {
                            Timber.e(work.throwable, "Failed to link Google account")
                            recordException(work.throwable)
                            _uiState.update { it.copy(linkGoogleStatus = AsyncWork.Failure(work.throwable)) }
                        }

                        is AsyncWork.InProgress -> {}
                    }
                }
            } catch (ex: Throwable) {
                Timber.e(ex, "Failed to link Google account")
                recordException(ex)
                _uiState.update { it.copy(linkGoogleStatus = AsyncWork.Failure(ex)) }
            }
        }
    }

    /**
     * A failed whoami refresh is only logged, and the link is still reported as Successful. The
     * user is read again from session data. If that read throws, the user already in the state is
     * kept.
     */
    private suspend fun refreshAfterLink() {
        try {
            sessionRepo.refreshWhoami(forceRefresh = true).collect()
        } catch (ex: Throwable) {
            Timber.w(ex, "Failed to refresh whoami after linking Google account")
        }

        val updatedUser = try {
            currentSessionData.authenticatedUser
        } catch (ex: Throwable) {
            // session data unavailable; the current user in the state is kept
            Timber.w(ex, "Session data unavailable after linking Google account")
            null
        }
        _uiState.update {
            it.copy(
                authenticatedUser = updatedUser ?: it.authenticatedUser,
                linkGoogleStatus = AsyncWork.Successful(Unit)
            )
        }
    }

    /**
     * Sets the status back to null so a consumer can dismiss the result. Only InProgress blocks a
     * new link attempt.
     */
    fun clearLinkGoogleStatus() {
        _uiState.update { it.copy(linkGoogleStatus = null) }
    }

    @StringRes
    fun linkGoogleErrorMessageRes(throwable: Throwable?): Int = when (throwable) {
        null -> R.string.popup_error_body_cant_get_reports
        is ServerResponseException -> when (throwable.httpCode) {
            HttpStatusCode.Conflict.value -> R.string.inviteaccept_error_google_duplicate
            HttpStatusCode.Unauthorized.value -> R.string.login_error_google_signin_error
            else -> R.string.register_error_google_account
        }
        else -> R.string.login_error_google_signin_error
    }

}
