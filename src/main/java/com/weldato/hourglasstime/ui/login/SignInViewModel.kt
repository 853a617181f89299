/*
 * Keeps one SignInUiState whose authenticationType is the current step of sign-in.
 * onAuthenticationType is the only way a step is entered: it stores the step, reports crash-worthy
 * errors, and starts the step's work when its result is still null. Results come back as new steps
 * through the same method, so the flow moves forward by re-entering it from inside collected
 * flows. launchWork keeps a single job, so entering a step cancels the work of the last one. The
 * screen sends its own edits through onUpdateUiState, and two flows started in init react to
 * outside tokens and to session data errors.
 */
package com.weldato.hourglasstime.ui.login

import android.content.Context
import androidx.lifecycle.viewModelScope
import com.weldato.hourglasstime.models.AsyncWork
import com.weldato.hourglasstime.models.Whoami
import com.weldato.hourglasstime.repository.AuthRepository
import com.weldato.hourglasstime.repository.SessionRepository
import com.weldato.hourglasstime.service.HourglassFirebaseCrashlyticsService
import com.weldato.hourglasstime.ui.AbstractViewModel
import com.weldato.hourglasstime.ui.login.model.AuthenticationType
import com.weldato.hourglasstime.ui.login.model.HandleSignInError
import com.weldato.hourglasstime.ui.login.model.SignInError
import com.weldato.hourglasstime.ui.login.model.SignInUiState
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.koin.android.annotation.KoinViewModel
import org.koin.core.annotation.InjectedParam
import org.koin.java.KoinJavaComponent

/**
 * Drives the sign-in state machine of [SignInViewScreen]: each [AuthenticationType] that still
 * waits for a result starts its work here, and the result moves the state on.
 */
@KoinViewModel
class SignInViewModel(
    @InjectedParam isLogoutRequest: Boolean,
    private val getActivityContext: () -> Context,
) : AbstractViewModel() {

    private val authRepo: AuthRepository by KoinJavaComponent.inject(AuthRepository::class.java)
    private val sessionRepo: SessionRepository by KoinJavaComponent.inject(SessionRepository::class.java)
    private val firebaseCrashlyticsService: HourglassFirebaseCrashlyticsService by
        KoinJavaComponent.inject(HourglassFirebaseCrashlyticsService::class.java)

    /**
     * This starting step is replaced at once by init, which picks the real first step.
     */
    private val _uiState = MutableStateFlow(
        SignInUiState(
            authenticationType = AuthenticationType.NoAuthentication(globalSettingsRepo.skipAuth),
            skipNotificationsSetting = globalSettingsRepo.skipNotification
        )
    )
    internal val uiState: StateFlow<SignInUiState> by lazy { _uiState.asStateFlow() }

    // The work of the current state; a new state cancels the work of the one before.
    private var work: Job? = null

    init {
        // Read once here and passed to whichever first step is chosen.
        val skipAuth = globalSettingsRepo.skipAuth
        onAuthenticationType(
            when {
                // A logout request wins even when the user is still authenticated.
                isLogoutRequest -> AuthenticationType.SignOut(skipAuth, "logout request")
                // A HaveToken with a null status makes onAuthenticationType start a whoami refresh
                // right away.
                authRepo.currentAuthState.isAuthenticated -> AuthenticationType.Authenticated.HaveToken(skipAuth, null)
                else -> AuthenticationType.NoAuthentication(skipAuth)
            }
        )

        // A token that arrives while signed out (an invite link) starts the session refresh, and a
        // failed invite exchange is shown on the signed-out screen.
        authRepo.authState
            .onEach { authState ->
                val type = _uiState.value.authenticationType
                // Only the signed-out step reacts, so a token that arrives mid-flow does not
                // restart the flow.
                if (authState.isAuthenticated && type is AuthenticationType.NoAuthentication) {
                    onAuthenticationType(type.onAuthenticated(type.skipAuth))
                }
            }
            .launchIn(viewModelScope)

        sessionRepo.getSessionDataErrors()
            .filterNotNull()
            .onEach { t ->
                if (_uiState.value.authenticationType is AuthenticationType.NoAuthentication) {
                    // Errors are kept only while signed out; in any other step they are dropped
                    // here.
                    _uiState.update { it.copy(inviteTokenError = t) }
                }
            }
            .launchIn(viewModelScope)
    }

    internal fun onUpdateUiState(state: SignInUiState) {
        // Compared by equality, so a copy with the same step only stores the state and starts no
        // new work.
        val changed = state.authenticationType != _uiState.value.authenticationType
        // The state is stored before the step is entered again, so the handler builds on the
        // screen's edits.
        _uiState.value = state
        if (changed) onAuthenticationType(state.authenticationType)
    }

    fun onSkipNotifications() {
        // Saved in the global settings, so it still holds after this screen closes.
        globalSettingsRepo.skipNotification = true
        _uiState.update { it.copy(skipNotificationsSetting = true) }
    }

    private fun onAuthenticationType(type: AuthenticationType) {
        // SignInUiState produces its own next version for the step.
        _uiState.update { it.onAuthenticationType(type) }
        // Checked each time a step is entered, so a step that carries an error reports it once per
        // entry.
        reportErrorIfRequired(type)

        when (type) {
            is AuthenticationType.AuthenticationRequest -> if (type.authenticationStatus == null) {
                // A null status means the request has not run yet; a step that already carries a
                // status is only stored, so it does not start again.
                launchWork {
                    // The activity context is fetched only when the work starts.
                    authRepo.handleLoginResult(type.isLoginRequest, getActivityContext()).collect {
                        onAuthenticationType(type.onRequestStatus(it))
                    }
                }
            }

            is AuthenticationType.RefreshSessionData -> if (type.refreshStatus == null) {
                launchWork {
                    // The refresh is forced. InProgress stays in this step, and success or failure
                    // moves to HaveToken with that status, where a success goes on through
                    // onWhoami and a failure stays put.
                    refreshWhoami(true).collect { status ->
                        when (status) {
                            is AsyncWork.InProgress -> onAuthenticationType(type.onRefreshStatus(AsyncWork.InProgress()))
                            else -> onAuthenticationType(AuthenticationType.Authenticated.HaveToken(globalSettingsRepo.skipAuth, status))
                        }
                    }
                }
            }

            is AuthenticationType.Authenticated.HaveToken -> when (val status = type.status) {
                // A null status starts a refresh that is forced only after a login request. A
                // success moves on through onWhoami, while InProgress and Failure remain as stored
                // steps.
                null -> launchWork {
                    refreshWhoami(type.wasLoginRequest).collect { onAuthenticationType(type.copy(status = it)) }
                }
                is AsyncWork.Successful -> onAuthenticationType(type.onWhoami(status.successValue))
                else -> {}
            }

            is AuthenticationType.Authenticated.CreateSessionDataRequest -> if (type.sessionDataStatus == null) {
                // Skipping the Google link is remembered for the next sign-in.
                if (type.skipAuth) globalSettingsRepo.skipAuth = true
                // Session data is built from this step's whoami and key, and every status it emits
                // becomes the next step.
                launchWork {
                    sessionRepo.getSessionData(type.whoami, type.key).collect {
                        onAuthenticationType(type.onSessionDataStatus(it))
                    }
                }
            }

            is AuthenticationType.SignOut -> launchWork {
                // The optional message is logged before the session is cleared.
                type.message?.let { firebaseCrashlyticsService.log(it) }
                // The session is cleared first, then the settings are read back, and only then is
                // the credential state cleared.
                sessionRepo.signOut()
                // signing out cleared the settings: the next user is asked for notifications again
                _uiState.update { it.copy(skipNotificationsSetting = globalSettingsRepo.skipNotification) }
                authRepo.clearCredentialState()
                // The step after sign-out comes from the SignOut step itself, once all the
                // clearing is done.
                onAuthenticationType(type.onSignOut())
            }

            else -> {}
        }
    }

    /**
     * Refreshes whoami and hands back the refreshed whoami of the session.
     */
    private fun refreshWhoami(forceRefresh: Boolean): Flow<AsyncWork<Whoami>> =
        sessionRepo.refreshWhoami(forceRefresh).map { status ->
            when (status) {
                is AsyncWork.InProgress -> AsyncWork.InProgress()
                is AsyncWork.Failure -> AsyncWork.Failure(status.throwable)
                is AsyncWork.Successful -> sessionRepo.getSessionData()?.whoami?.let { AsyncWork.Successful(it) }
                    ?: AsyncWork.Failure(IllegalStateException("no session data after whoami refresh"))
            }
        }

    /**
     * Reports at most one exception per entered step.
     */
    private fun reportErrorIfRequired(type: AuthenticationType) {
        // Steps that do not carry an error, and steps whose error is null, return here.
        val error = (type as? HandleSignInError)?.error ?: return
        if (!error.isReportCrashRequired) return
        // Only authentication errors and the CouldNotGetReports session error send their
        // throwable; other kinds are skipped even when isReportCrashRequired is true.
        when (error) {
            is SignInError.AuthenticationError -> error.throwable
            is SignInError.SessionDataError.CouldNotGetReports -> error.throwable
            else -> null
        }?.let { firebaseCrashlyticsService.recordException(it) }
    }

    private fun launchWork(block: suspend () -> Unit) {
        // Entering a step from inside a collection cancels the job that is running that
        // collection, because that job is the one held in work.
        work?.cancel()
        // Runs on viewModelScope, so any open work ends when the view model is cleared.
        work = viewModelScope.launch { block() }
    }
}
