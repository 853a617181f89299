/*
 * Models the sign-in flow as an immutable state machine: each state is a data class whose event
 * methods return the next state rather than mutating itself. The usual path runs from
 * NoAuthentication through AuthenticationRequest to HaveToken, which routes on the whoami result
 * to the login-email prompt, the E2E master password step or CreateSessionDataRequest, and ends in
 * Completed. Failure states keep their AsyncWork status and derive a typed SignInError lazily, and
 * onRetry uses that error to choose between retrying and signing out. SignOut leads back to
 * NoAuthentication, and skipAuth is carried through every step on the way.
 */
package com.weldato.hourglasstime.ui.login.model

import androidx.credentials.exceptions.GetCredentialException
import com.weldato.hourglasstime.HGCrashlyticsException
import com.weldato.hourglasstime.core.network.exception.ServerResponseException
import com.weldato.hourglasstime.models.AsyncWork
import com.weldato.hourglasstime.models.E2eKey
import com.weldato.hourglasstime.models.SessionData
import com.weldato.hourglasstime.models.Whoami
import io.ktor.http.HttpStatusCode
import java.security.Key

internal sealed interface AuthenticationType {

    data class NoAuthentication(
        val skipAuth: Boolean,
    ): AuthenticationType {

        /**
         * Starts a fresh request with isLoginRequest false, so a later success reaches HaveToken
         * with wasLoginRequest false and the login-email check in onWhoami can still fire.
         */
        fun onLogoutRequest(): AuthenticationType =
            AuthenticationRequest(isLoginRequest = false, skipAuth, null)

        fun onAuthenticated(skipAuth: Boolean): RefreshSessionData =
            RefreshSessionData(null)
    }

    data class AuthenticationRequest(
        val isLoginRequest: Boolean,
        val skipAuth: Boolean,
        val authenticationStatus: AsyncWork<Unit>?
    ): AuthenticationType, HandleSignInError {

        /**
         * On success the request status is dropped and HaveToken starts with a null whoami status;
         * the isLoginRequest flag carries over as wasLoginRequest.
         */
        fun onRequestStatus(status: AsyncWork<Unit>): AuthenticationType =
            if (status.isSuccessful) {
                AuthenticationType.Authenticated.HaveToken(skipAuth, null, isLoginRequest)
            } else {
                copy(authenticationStatus = status)
            }

        /**
         * Lazy, so each instance maps its status once; copy makes a new instance whose error is
         * derived again from its own status. Any status that is not a Failure yields null.
         */
        override val error: SignInError.AuthenticationError? by lazy {
            val status = authenticationStatus
            when {
                status is AsyncWork.Failure -> {
                    when (val throwable = status.throwable) {
                        is HGCrashlyticsException -> SignInError.AuthenticationError.NoGoogleIdToken
                        is ServerResponseException -> when (throwable.httpCode) {
                            HttpStatusCode.Conflict.value ->
                                SignInError.AuthenticationError.AccountIsAlreadyInUse
                            HttpStatusCode.NotFound.value ->
                                SignInError.AuthenticationError.AccountIsNotRegistered
                            HttpStatusCode.Unauthorized.value ->
                                SignInError.AuthenticationError.GoogleSignInError(throwable)
                            else -> SignInError.AuthenticationError.GoogleSignInUnknownError(throwable)
                        }
                        is GetCredentialException -> SignInError.AuthenticationError.NoCredential(throwable)
                        else -> SignInError.AuthenticationError.UnknownError(throwable)
                    }
                }
                else -> null
            }
        }

        /**
         * Only the two unknown-error kinds clear the status so the request can run again; every
         * other error, and a null error, ends in SignOut with no message.
         */
        fun onRetry(): AuthenticationType =
            when (error) {
                is SignInError.AuthenticationError.GoogleSignInUnknownError,
                is SignInError.AuthenticationError.UnknownError ->
                    copy(authenticationStatus = null)
                else -> onSignOut(null)
            }

        fun onSignOut(message: String?): SignOut =
            AuthenticationType.SignOut(skipAuth, message)
    }

    sealed interface Authenticated: AuthenticationType {

        data class HaveToken(
            val skipAuth: Boolean,
            val status: AsyncWork<Whoami>?,
            val wasLoginRequest: Boolean = false
        ): Authenticated, HandleSignInError {

            /**
             * A 401, 403 or 404 from the server counts as an invalid invitation; any other
             * failure, server or not, becomes CouldNotGetReports.
             */
            override val error: SignInError.SessionDataError? by lazy {
                val status = status
                when {
                    status is AsyncWork.Failure -> {
                        when (val throwable = status.throwable) {
                            is ServerResponseException -> when (throwable.httpCode) {
                                HttpStatusCode.Unauthorized.value,
                                HttpStatusCode.Forbidden.value,
                                HttpStatusCode.NotFound.value ->
                                    SignInError.SessionDataError.InvalidInvitation
                                else -> SignInError.SessionDataError.CouldNotGetReports(throwable)
                            }
                            else -> SignInError.SessionDataError.CouldNotGetReports(throwable)
                        }
                    }
                    else -> null
                }
            }

            /**
             * Branches are tested in order. For example, with skipAuth false, an empty loginEmail
             * and wasLoginRequest false, the result is SignedInWithoutLoginemail; after
             * onLoginRequest the new token arrives with wasLoginRequest true, so the same whoami
             * goes on to the key checks instead.
             */
            fun onWhoami(whoami: Whoami): Authenticated =
                when {
                    // user id 170 is never asked for a login e-mail
                    !skipAuth && (whoami.user.loginEmail.isNullOrEmpty()) && whoami.user.id != 170 && !wasLoginRequest -> {
                        SignedInWithoutLoginemail(whoami, false)
                    }
                    whoami.congregation?.e2eKey != null -> {
                        when {
                            // A key whose wrappedKey or salt is null or blank skips the password
                            // step and goes to the session request with no key.
                            whoami.congregation!!.e2eKey!!.wrappedKey.isNullOrBlank() ||
                                whoami.congregation!!.e2eKey!!.salt.isNullOrBlank() -> {
                                CreateSessionDataRequest(whoami, null, skipAuth, null)
                            }
                            else -> {
                                E2EMasterPassword(whoami, skipAuth)
                            }
                        }
                    }
                    else -> {
                        CreateSessionDataRequest(whoami, null, skipAuth, null)
                    }
                }

            /**
             * Only InvalidInvitation signs out; every other case, including a null error, restarts
             * with a refresh.
             */
            fun onRetry(): AuthenticationType =
                when (error) {
                    SignInError.SessionDataError.InvalidInvitation ->
                        onSignOut(null)
                    else ->
                        RefreshSessionData(null)
                }

            fun onSignOut(message: String?): SignOut =
                AuthenticationType.SignOut(skipAuth, message)
        }

        data class SignedInWithoutLoginemail(
            val whoami: Whoami,
            val skipAuth: Boolean,
        ): Authenticated {

            /**
             * Marks the new request as a login request so the e-mail prompt is not shown again
             * after it succeeds.
             */
            fun onLoginRequest(): AuthenticationType =
                AuthenticationType.AuthenticationRequest(isLoginRequest = true, skipAuth, null)

            /**
             * Sets skipAuth to true here, and that value is passed on to every state that follows.
             */
            fun onSkipLoginRequest(): Authenticated =
                CreateSessionDataRequest(whoami = whoami, key = null, skipAuth = true, null)
        }

        data class E2EMasterPassword(
            val whoami: Whoami,
            val skipAuth: Boolean,
        ): Authenticated {

            /**
             * Reading this throws when whoami has no congregation or no key; the state is only
             * reached from onWhoami's branch where both are present.
             */
            val e2eKey: E2eKey by lazy { whoami.congregation?.e2eKey ?: throw Exception("How to get E2EMasterPassword without congregation or e2eKey?") }

            fun onUnwrapE2eKey(key: Key): Authenticated =
                CreateSessionDataRequest(whoami = whoami, key = key, skipAuth = skipAuth, null)

        }

        data class CreateSessionDataRequest(
            val whoami: Whoami,
            val key: Key?,
            val skipAuth: Boolean,
            val sessionDataStatus: AsyncWork<SessionData>?,
        ): Authenticated {

            /**
             * Uses isBlank on nullable parts, so a null wrappedKey or salt makes this false,
             * unlike the isNullOrBlank test in onWhoami.
             */
            val isKeyOrSaltBlank =
                whoami.congregation?.e2eKey?.wrappedKey?.isBlank() == true ||
                    whoami.congregation?.e2eKey?.salt?.isBlank() == true

            /**
             * True only for a Failure whose throwable is a ServerResponseException with code 401;
             * a null status or any other error gives false.
             */
            val isSignOutRequired by lazy {
                sessionDataStatus?.let { (it as? AsyncWork.Failure)?.throwable as? ServerResponseException }
                    ?.httpCode == 401
            }

            fun onSessionDataStatus(status: AsyncWork<SessionData>): Authenticated =
                if (status.isSuccessful) {
                    // A missing congregation makes the comparison false, so Completed then reports
                    // an unmanaged congregation.
                    Completed(whoami.congregation?.isUnmanaged == false)
                } else {
                    copy(sessionDataStatus = status)
                }

            /**
             * Keeps whoami and the unwrapped key, so a retry repeats only the session-data
             * request.
             */
            fun onRetry(): CreateSessionDataRequest =
                copy(sessionDataStatus = null)

            fun onSignOut(message: String?): SignOut =
                AuthenticationType.SignOut(skipAuth, message)
        }

        data class Completed(val isManagedCongregation: Boolean): Authenticated
    }

    /**
     * Each status replaces the previous one; no transition out of this state is defined here.
     */
    data class RefreshSessionData(val refreshStatus: AsyncWork<Unit>?): AuthenticationType {

        fun onRefreshStatus(status: AsyncWork<Unit>): RefreshSessionData =
            copy(refreshStatus = status)
    }

    data class SignOut(val skipAuth: Boolean, val message: String? = null): AuthenticationType {
        /**
         * Closes the cycle back to the starting state and keeps the skipAuth value.
         */
        fun onSignOut(): NoAuthentication =
            AuthenticationType.NoAuthentication(skipAuth)
    }
}
