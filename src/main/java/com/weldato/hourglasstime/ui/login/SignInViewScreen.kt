/*
 * Renders the whole sign-in flow as one screen whose content is picked from the authentication
 * type in SignInUiState. SignInViewScreen gets a SignInViewModel from Koin, collects its uiState
 * with lifecycle awareness and passes it to SignInViewStateless with callbacks. Each user action
 * becomes a new AuthenticationType, built by a transition method on the current subtype (onRetry,
 * onSignOut, onLoginRequest and so on), and goes back through onUpdateUiState. Work in progress
 * shows Loading, failures show ErrorMessage with retry, sign-out or cancel choices, and the
 * Completed state navigates away, on newer Android asking for notification permission first.
 */
package com.weldato.hourglasstime.ui.login

import android.Manifest
import android.os.Build
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.core.network.exception.ServerResponseException
import com.weldato.hourglasstime.destinations.HomeScreenDestination
import com.weldato.hourglasstime.destinations.SignInViewScreenDestination
import com.weldato.hourglasstime.destinations.SmpwScreenDestination
import com.weldato.hourglasstime.models.AsyncWork
import com.weldato.hourglasstime.ui.login.model.AuthenticationType
import com.weldato.hourglasstime.ui.login.model.SignInError
import com.weldato.hourglasstime.ui.login.model.SignInUiState
import com.weldato.hourglasstime.ui.theme.HGTheme
import com.weldato.hourglasstime.ui.utils.ErrorMessage
import com.weldato.hourglasstime.ui.utils.HGGlobalWindowSize
import com.weldato.hourglasstime.ui.utils.Loading
import com.ramcosta.composedestinations.annotation.Destination
import com.ramcosta.composedestinations.annotation.RootGraph
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import org.koin.androidx.compose.koinViewModel
import org.koin.core.parameter.parametersOf

/**
 * Start destination of the root graph. isLogoutRequest defaults to false, so a plain launch does
 * not ask the view model to log out.
 */
@Composable
@Destination<RootGraph>(start = true)
fun SignInViewScreen(navigator: DestinationsNavigator, isLogoutRequest: Boolean = false) {


    val ctx = LocalContext.current
    // Koin applies these parameters only when the view model is first created for this owner, so a
    // recomposition with a different isLogoutRequest reuses the existing instance. The context is
    // passed as a lambda, so the view model reads it when it needs it rather than holding the
    // value captured here.
    val viewModel = koinViewModel<SignInViewModel>(parameters = {parametersOf(isLogoutRequest, {ctx})})
    val state by viewModel.uiState.collectAsStateWithLifecycle()

    // The navigation callback's Boolean picks the target: true goes to HomeScreenDestination,
    // false to SmpwScreenDestination. popUpTo with inclusive removes this sign-in screen from the
    // back stack, so Back does not return here, and launchSingleTop stops a duplicate of the
    // target from being stacked.
    SignInViewStateless(
        state,
        viewModel::onUpdateUiState,
        onSkipNotifications = viewModel::onSkipNotifications,
        onNavigateToReports = { navigator.navigate(if (it) HomeScreenDestination else SmpwScreenDestination) { popUpTo(SignInViewScreenDestination) { inclusive = true }; launchSingleTop = true; restoreState = true } }
    )
}

/**
 * Holds no state of its own. The default onAuthenticationType wraps a new AuthenticationType into
 * the current state with state.onAuthenticationType and forwards it to onUpdateUiState. Every
 * transition below therefore reaches the view model through that single update callback.
 */
@Composable
private fun SignInViewStateless(
    state : SignInUiState,
    onUpdateUiState : (SignInUiState) -> Unit,
    onAuthenticationType : (AuthenticationType) -> Unit = { onUpdateUiState(state.onAuthenticationType(it)) },
    onSkipNotifications : () -> Unit,
    onNavigateToReports : (isManagedRole : Boolean) -> Unit
) {
    HGTheme.DefaultTheme(windowSize = HGGlobalWindowSize.windowSize){

        Scaffold {
            Column(modifier = Modifier
                .padding(it)
                .fillMaxWidth()) {



                // Binding the subject lets each branch smart-cast authenticationType to its
                // subtype and call that subtype's own transition methods.
                when (val authenticationType = state.authenticationType) {

                    is AuthenticationType.RefreshSessionData -> Loading()
                    is AuthenticationType.SignOut -> Loading()
                    is AuthenticationType.NoAuthentication -> {


                        // With no invite token error, the signed-out form is shown. Its button
                        // sends the state returned by the NoAuthentication state's
                        // onLogoutRequest.
                        if (state.inviteTokenError == null) {
                            SignedOut(onLogoutRequest = { onAuthenticationType(authenticationType.onLogoutRequest()) })

                        } else {

                            // The error's detail falls back from localizedMessage to message and
                            // then to "unknown". Acknowledging sends the state returned by
                            // clearInviteTokenError.
                            state.inviteTokenError.let { t ->

                                ErrorMessage(
                                    errorMessage = stringResource(R.string.popup_error_body_cant_get_reports),
                                    errorDetail = "inviteToken: " + (t.localizedMessage ?: t.message ?: "unknown"),
                                    acknowledgeText = stringResource(R.string.popup_error_button_ok),
                                    onAcknowledgeClick = { onUpdateUiState(state.clearInviteTokenError()) }
                                )

                            }
                        }
                    }


                    is AuthenticationType.AuthenticationRequest -> {

                        // A null status means the request has not produced any AsyncWork yet, and
                        // it shows Loading. Any AsyncWork is then split by kind in the inner when.
                        when (authenticationType.authenticationStatus) {

                            is AsyncWork -> {

                                // InProgress and Successful both show only Loading, so Failure is
                                // the only case that shows a dialog here.
                                when (authenticationType.authenticationStatus) {

                                    is AsyncWork.InProgress,
                                    is AsyncWork.Successful -> Loading()

                                    is AsyncWork.Failure -> {

                                        // Used as an expression, this when must cover every value
                                        // of error, so adding an authentication error subtype
                                        // needs a branch here. NoGoogleIdToken, GoogleSignInError
                                        // and NoCredential share one Google sign-in message, and
                                        // UnknownError and a null error share the generic reports
                                        // message.
                                        val errorMessage = when (authenticationType.error) {
                                            SignInError.AuthenticationError.NoGoogleIdToken -> {
                                                stringResource(R.string.login_error_google_signin_error)
                                            }
                                            is SignInError.AuthenticationError.GoogleSignInError -> {
                                                stringResource(R.string.login_error_google_signin_error)
                                            }
                                            SignInError.AuthenticationError.AccountIsNotRegistered -> {
                                                stringResource(R.string.login_error_google_not_registered)
                                            }
                                            is SignInError.AuthenticationError.NoCredential -> {
                                                stringResource(R.string.login_error_google_signin_error)
                                            }
                                            SignInError.AuthenticationError.AccountIsAlreadyInUse -> {
                                                stringResource(R.string.inviteaccept_error_google_duplicate)
                                            }
                                            is SignInError.AuthenticationError.GoogleSignInUnknownError -> {
                                                stringResource(R.string.register_error_google_account)
                                            }
                                            is SignInError.AuthenticationError.UnknownError,
                                            null -> {
                                                stringResource(R.string.popup_error_body_cant_get_reports)
                                            }

                                        }

                                        // Detail rules: AccountIsNotRegistered gets no detail
                                        // line, any other error shows its throwable's localized
                                        // message or "authError", and a failure with no error
                                        // shows "authStatusFailure".
                                        ErrorMessage(

                                            errorMessage = errorMessage,

                                            errorDetail =

                                                if (authenticationType.error == SignInError.AuthenticationError.AccountIsNotRegistered) {
                                                    null
                                                } else if (authenticationType.error != null) {
                                                    // For example, an error whose throwable is null, or
                                                    // whose throwable has no localized message, shows
                                                    // "authError".
                                                    authenticationType.error!!.throwable?.localizedMessage ?: "authError"
                                                } else {
                                                    "authStatusFailure"
                                                },

                                            acknowledgeText = stringResource(R.string.popup_error_button_ok),

                                            onAcknowledgeClick = {


                                                if (authenticationType.error == SignInError.AuthenticationError.AccountIsNotRegistered) {

                                                    // An unregistered account cannot be retried, so
                                                    // acknowledging signs out with no message.
                                                    onAuthenticationType(authenticationType.onSignOut(null))

                                                } else if (authenticationType.isLoginRequest) {

                                                    // If this was a login request, acknowledging does
                                                    // not retry. It jumps to HaveToken with status null,
                                                    // which this screen renders as Loading, keeps
                                                    // skipAuth and marks wasLoginRequest.
                                                    onAuthenticationType(AuthenticationType.Authenticated.HaveToken(skipAuth = authenticationType.skipAuth, status = null, wasLoginRequest = true))

                                                } else {

                                                    // Any other failure is retried through the subtype's
                                                    // onRetry.
                                                    onAuthenticationType(authenticationType.onRetry())
                                                }
                                            },

                                            cancelText = if (

                                                authenticationType.error is SignInError.AuthenticationError.UnknownError ||
                                                authenticationType.error is SignInError.AuthenticationError.GoogleSignInUnknownError

                                            ) stringResource(R.string.general_cancel) else null,

                                            onCancelClick = {

                                                onAuthenticationType(authenticationType.onSignOut(message = "AuthenticationRequest Failure $errorMessage"))

                                            }
                                        )
                                    }

                                }
                            }

                            // No authentication status yet, so only Loading is shown.
                            null -> Loading()

                        }
                    }

                    is AuthenticationType.Authenticated -> {

                        when (authenticationType) {

                            is AuthenticationType.Authenticated.SignedInWithoutLoginemail -> {

                                // The two callbacks of this state lead either to a one-tap Google
                                // login request or to skipping the login.
                                SignInScreen(
                                    loginemail = authenticationType,
                                    oneTapLoginRequest = { onAuthenticationType(authenticationType.onLoginRequest()) },
                                    skipLoginRequest = { onAuthenticationType(authenticationType.onSkipLoginRequest()) }
                                )
                            }

                            is AuthenticationType.Authenticated.E2EMasterPassword -> {

                                // Whatever MasterPasswordEntry reports through unwrap goes to
                                // onUnwrapE2eKey, which returns the next state.
                                MasterPasswordEntry(
                                    e2eKey = authenticationType.e2eKey,
                                    unwrap = { onAuthenticationType(authenticationType.onUnwrapE2eKey(it)) }
                                )
                            }

                            is AuthenticationType.Authenticated.CreateSessionDataRequest -> {

                                // Same pattern as above: null or InProgress or Successful shows
                                // Loading, and Failure shows a dialog. Acknowledging always
                                // retries. The cancel button appears only when isSignOutRequired,
                                // and onCancelClick checks the flag again, so without it the click
                                // does nothing.
                                when (authenticationType.sessionDataStatus) {

                                    is AsyncWork -> {

                                        when (authenticationType.sessionDataStatus) {

                                            is AsyncWork.InProgress,
                                            is AsyncWork.Successful -> Loading()

                                            is AsyncWork.Failure -> {

                                                ErrorMessage(

                                                    errorMessage = stringResource(R.string.popup_error_body_cant_get_reports),
                                                    acknowledgeText = stringResource(R.string.popup_error_button_ok),
                                                    onAcknowledgeClick = {

                                                        onAuthenticationType(authenticationType.onRetry())

                                                    },

                                                    cancelText = if (authenticationType.isSignOutRequired) stringResource(R.string.form_button_signout) else null,

                                                    onCancelClick = { if (authenticationType.isSignOutRequired) onAuthenticationType(authenticationType.onSignOut(message = "CreateSessionDataRequest sign out required")) }

                                                )
                                            }

                                        }
                                    }

                                    // Session data work has not started, so only Loading is shown.
                                    null -> Loading()

                                }
                            }

                            is AuthenticationType.Authenticated.HaveToken -> {

                                // Failures of the token stage get their own text and action,
                                // picked by whether the error is InvalidInvitation.
                                when (authenticationType.status) {
                                    is AsyncWork -> {

                                        when (authenticationType.status) {

                                            is AsyncWork.InProgress,
                                            is AsyncWork.Successful -> Loading()

                                            is AsyncWork.Failure -> {

                                                // InvalidInvitation gets the invitation message, and
                                                // its button, labeled as sign-out, signs out. Every
                                                // other error gets the generic message with an OK
                                                // button that retries.
                                                val errorStringRes = if (authenticationType.error == SignInError.SessionDataError.InvalidInvitation) {
                                                    R.string.invite_error_body
                                                } else {
                                                    R.string.popup_error_body_cant_get_reports
                                                }

                                                // Detail starts with "haveToken". A
                                                // ServerResponseException, smart-cast through
                                                // status, appends " code=" and its
                                                // nonNullLocalizedMessage, for example "haveToken
                                                // code=404" when that message is "404". Any other
                                                // throwable appends " exception " and its message.
                                                ErrorMessage(

                                                    errorMessage = stringResource(errorStringRes),

                                                    errorDetail = (
                                                                "haveToken" + if (authenticationType.status.throwable is ServerResponseException) {

                                                                     " code=" + authenticationType.status.throwable.nonNullLocalizedMessage
                                                                } else {

                                                                    " exception " + authenticationType.status.throwable.message
                                                                }
                                                            ),

                                                    acknowledgeText = if (authenticationType.error == SignInError.SessionDataError.InvalidInvitation) stringResource(R.string.form_button_signout) else stringResource(R.string.popup_error_button_ok),

                                                    onAcknowledgeClick = {

                                                        onAuthenticationType(

                                                            if (authenticationType.error == SignInError.SessionDataError.InvalidInvitation) {
                                                                // The sign-out message includes the error, so the
                                                                // log shows which error caused the sign-out.
                                                                authenticationType.onSignOut("HaveToken ${authenticationType.error}")
                                                            } else {
                                                                authenticationType.onRetry()
                                                            }
                                                        )
                                                    }
                                                )
                                            }

                                        }
                                    }

                                    null -> Loading()

                                }
                            }

                            is AuthenticationType.Authenticated.Completed -> {

                                // POST_NOTIFICATIONS is a runtime permission only from API 33
                                // (TIRAMISU), so older devices skip the prompt. The explicit ==
                                // false treats a null setting the same as true, so only a setting
                                // known to be false asks for the permission.
                                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) && state.skipNotificationsSetting == false) {

                                    // Both callbacks navigate, with the same isManagedCongregation
                                    // flag. The second one first calls onSkipNotifications, so
                                    // that the view model can record the skip.
                                    PermissionGrantedWrapper(
                                        Manifest.permission.POST_NOTIFICATIONS,
                                        {

                                            onNavigateToReports(authenticationType.isManagedCongregation)
                                        },
                                        {
                                            onSkipNotifications()

                                            onNavigateToReports(authenticationType.isManagedCongregation)
                                        }
                                    )

                                } else {

                                    // LaunchedEffect keyed on Unit runs navigation once when this
                                    // branch enters composition. Calling navigate directly during
                                    // composition would repeat it on every recomposition.
                                    LaunchedEffect(Unit) {
                                        onNavigateToReports(authenticationType.isManagedCongregation)
                                    }

                                }

                            }
                        }
                    }
                }
            }
        }
    }
}

//region New User Login

@Composable
private fun SignedOut(onLogoutRequest : () -> Unit) {

    // Top-aligned column: a headline, a centered not-linked explanation padded 8dp each side, and
    // the Google button, separated by 36, 16 and 48 dp spacers.
    Surface {

        Column(
            Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {


            Spacer(modifier = Modifier.height(36.dp))

            Text(

                text = stringResource(R.string.email_validation_header),
                style = MaterialTheme.typography.headlineSmall
            )

            Spacer(modifier = Modifier.height(16.dp))

            Text(
                modifier = Modifier.padding(horizontal = 8.dp),
                text = stringResource(R.string.popup_error_body_not_linked),
                textAlign = TextAlign.Center
            )

            Spacer(modifier = Modifier.height(48.dp))


            // Here the Google button calls onLogoutRequest, so pressing it starts from the logout
            // transition of the NoAuthentication state.
            SignInGoogleButton(onLogoutRequest)
        }
    }
}

/**
 * Shows the prompt to add Google sign-in for an already signed-in state. Which of two layouts
 * appears depends on the whoami data.
 */
@Composable
private fun SignInScreen(loginemail: AuthenticationType.Authenticated.SignedInWithoutLoginemail, oneTapLoginRequest : () -> Unit, skipLoginRequest : () -> Unit) {

    Surface {

        // The full layout with a skip button is used when smpwRootZone is null or the congregation
        // is known to be managed (isUnmanaged == false). Example: a non-null smpwRootZone with a
        // null congregation gives null == false, which is false, so the centered layout without a
        // skip option is shown.
        if (loginemail.whoami.smpwRootZone == null || loginemail.whoami.congregation?.isUnmanaged == false) {

            Column(
                Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Spacer(modifier = Modifier.height(16.dp))

                Text(
                    modifier = Modifier.padding(horizontal = 8.dp),
                    text = stringResource(R.string.login_add_google_signin),
                    textAlign = TextAlign.Center
                )

                Spacer(modifier = Modifier.height(32.dp))

                SignInGoogleButton(oneTapLoginRequest)

                // The weighted spacer takes all leftover height in the column, which pushes the
                // skip button to the bottom with a 16dp margin below it.
                Spacer(modifier = Modifier.weight(1f))

                // The skip button calls skipLoginRequest directly. Its content is a shared
                // composable lambda, not text defined in this function.
                OutlinedButton(
                    onClick = skipLoginRequest,
                    content = `ComposableSingletons$SignInViewScreen`.`lambda$_266797905`
                )

                Spacer(modifier = Modifier.height(16.dp))
            }
        } else {

            // Box with a center-aligned column, so the message and button sit in the middle of the
            // screen and no skip action is offered.
            Box(Modifier.fillMaxSize()) {

                Column(
                    Modifier.align(Alignment.Center),
                    verticalArrangement = Arrangement.SpaceBetween,
                    horizontalAlignment = Alignment.CenterHorizontally) {

                    Text(
                        modifier = Modifier.padding(horizontal = 8.dp),
                        text = stringResource(R.string.login_add_google_signin),
                        textAlign = TextAlign.Center)

                    // This gap uses the theme's doubleDefault padding instead of a fixed dp value,
                    // so it follows HGTheme's padding settings.
                    Spacer(modifier = Modifier.height(HGTheme.localPaddings.doubleDefault))

                    SignInGoogleButton(oneTapLoginRequest)
                }
            }

        }

    }
}

//endregion
