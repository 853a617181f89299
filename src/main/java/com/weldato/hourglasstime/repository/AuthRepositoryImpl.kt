/*
 * Authenticates the app against the Hourglass backend and keeps the stored credentials current.
 * Auth state is read and written through the injected AuthStateManager. attachFreshAuthToken reads
 * that state to put an Authorization header and a User-Agent on outgoing requests. Google sign-in
 * makes a random nonce, gets a Google ID token from Credential Manager, then sends the token with
 * that same nonce either to link the account or to trade it for a bearer token that becomes the
 * new state. Two-factor validation and token refresh run in the background on a scope that
 * defaults to the IO dispatcher, and their errors are logged, not rethrown.
 */
package com.weldato.hourglasstime.repository

import android.app.Application
import android.content.Context

import androidx.compose.runtime.mutableStateOf
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.NoCredentialException

import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.weldato.hourglasstime.HGCrashlyticsException
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.core.CoroutineDispatcherProvider
import com.weldato.hourglasstime.core.network.api.HourglassApi
import com.weldato.hourglasstime.models.AsyncWork
import com.weldato.hourglasstime.models.HGTwoFactorChallengeResponse
import com.weldato.hourglasstime.repository.model.AuthState
import com.weldato.hourglasstime.ui.login.model.JWT
import com.weldato.hourglasstime.ui.utils.asyncOpFlowOnIO
import com.weldato.hourglasstime.ui.utils.getUserAgent

import java.net.URL
import java.security.SecureRandom

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow

import okhttp3.Credentials
import okhttp3.Request

import org.koin.core.annotation.InjectedParam
import org.koin.core.annotation.Single
import org.koin.java.KoinJavaComponent.inject

import timber.log.Timber

@Single(binds = [AuthRepository::class])
class AuthRepositoryImpl @JvmOverloads constructor(
    @InjectedParam injectedScope: CoroutineScope? = null,
) : AuthRepository {

    private val dispatcher: CoroutineDispatcherProvider by inject(CoroutineDispatcherProvider::class.java)
    /**
     * Uses the injected scope when one is given; otherwise it reads the lazily injected dispatcher
     * here, so Koin must already provide CoroutineDispatcherProvider when this object is built.
     */
    private val scope = injectedScope ?: CoroutineScope(dispatcher.io())

    private val app: Application by inject(Application::class.java)

    private val authStateManager: AuthStateManager by inject(AuthStateManager::class.java)

    private val client: HourglassApi by inject(HourglassApi::class.java)

    /**
     * Overwritten at the start of every handleLoginResult, then read both when building the Google
     * ID option and when posting the token, so the backend gets the nonce the token was requested
     * with.
     */
    private val nonce = mutableStateOf("")

    /**
     * Set on the caller's thread and cleared in the refresh coroutine's finally block, so at most
     * one refresh is launched per pending request and a failed refresh can be retried on the next
     * call.
     */
    private var tokenRefreshInFlight = false

    init {
        Timber.d("AuthRepositoryImpl created. %s", hashCode())
        // Reading currentAuthState here resolves AuthStateManager during construction rather than
        // on first use.
        Timber.d("AuthState: %s", currentAuthState)
    }

    override val currentAuthState: AuthState
        get() = authStateManager.current

    override val authState: Flow<AuthState>
        get() = authStateManager.authState

    override fun updateAuthState(authState: AuthState) = authStateManager.update(authState)

    override fun attachFreshAuthToken(baseUrl: URL, builder: Request.Builder): Request.Builder {
        val request = builder.build()
        if (request.url.host != baseUrl.host) {
            // Auth headers only go to the authenticated host
            Timber.i("Not attaching auth token to since it's not a authenticated host: %s", request.url)
            // Returning early here also skips the User-Agent header that the other paths add.
            return builder
        }
        return when (val authState = currentAuthState) {
            is AuthState.BearerToken -> {
                try {
                    // OkHttp rejects header values with illegal characters; such a failure is
                    // logged and the builder goes on without an Authorization header.
                    builder.addHeader("Authorization", "Bearer ${authState.token}")
                } catch (e: Throwable) {
                    Timber.e(e, "error adding auth header")
                }
                builder
            }

            is AuthState.Basic ->
                builder.addHeader("Authorization", Credentials.basic(authState.user, authState.password))

            AuthState.Unauthenticated -> builder
        }.also { builder.addHeader("User-Agent", getUserAgent()) }
    }

    override fun twoFactorValidate(response: HGTwoFactorChallengeResponse) {
        // Returns at once; the caller gets no result, and any failure only reaches the log.
        scope.launch {
            try {
                client.postTwoFactorValidate(response)
            } catch (e: Throwable) {
                Timber.e(e)
            }
        }
    }

    /**
     * Passing true limits the picker to accounts already authorized for this app. The nonce is
     * read at call time, so it must be set before this is called.
     */
    private fun buildGoogleIdOption(useAccounts: Boolean): GetGoogleIdOption {
        return GetGoogleIdOption.Builder()
            .setFilterByAuthorizedAccounts(useAccounts)
            .setServerClientId(app.getString(R.string.GOOGLE_CLIENT_ID))
            .setAutoSelectEnabled(true)
            .setNonce(nonce.value)
            .build()
    }

    @Suppress("DEPRECATION")
    override fun handleLoginResult(isLoginRequest: Boolean, context: Context): Flow<AsyncWork<Unit>> {
        return asyncOpFlowOnIO(dispatcher) {
            nonce.value = getNonce()
            val credentialManager = CredentialManager.create(app)

            // With isLoginRequest false, this first tries authorized accounts and, on
            // NoCredentialException, retries allowing any account. With it true, both requests
            // allow any account.
            val credential = try {
                val includeAuthorizedAccounts = GetCredentialRequest.Builder()
                    .addCredentialOption(buildGoogleIdOption(!isLoginRequest))
                    .build()
                credentialManager.getCredential(context = context, request = includeAuthorizedAccounts).credential
            } catch (e: NoCredentialException) {
                val allowNewAccounts = GetCredentialRequest.Builder()
                    .addCredentialOption(buildGoogleIdOption(false))
                    .build()
                credentialManager.getCredential(context = context, request = allowNewAccounts).credential
            }

            // Check if credential is of type Google ID
            if (credential is CustomCredential &&
                credential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL
            ) {
                val credentialsToken = GoogleIdTokenCredential.createFrom(credential.data).idToken
                // Linking sends the token without touching the auth state; the other branch
                // exchanges it for a bearer token and stores that token.
                if (isLoginRequest) {
                    client.linkGoogle(
                        HourglassApi.GoogleToken(
                            nonce = nonce.value,
                            idToken = credentialsToken,
                        ),
                    )
                } else {
                    client.googleMobileToken(
                        HourglassApi.GoogleToken(
                            nonce = nonce.value,
                            idToken = credentialsToken,
                        ),
                    ).apply {
                        updateAuthState(AuthState.BearerToken(authtoken))
                    }
                }
            } else {
                // Catch any cases where a valid Google ID Token is not retrieved
                throw HGCrashlyticsException("no_google_id_token")
            }
        }
    }

    @Suppress("MagicNumber")
    private fun getNonce(): String {
        val random = SecureRandom()
        // 20 random bytes become a 40-character lowercase hex string.
        val buffer = ByteArray(20)
        random.nextBytes(buffer)
        return buffer.toHexString()
    }

    private fun ByteArray.toHexString(): String =
        joinToString("") { "%02x".format(it) }

    override fun getInviteMobileToken(token: String): Flow<AsyncWork<String>> {
        return asyncOpFlowOnIO(dispatcher) {
            // The token is only returned to the collector; it is not written to the auth state.
            client.getMobileToken(HourglassApi.MobileTokenRequest(token)).authtoken
        }
    }

    override fun refreshMobileTokenIfNeeded() {
        val s = currentAuthState
        if (s is AuthState.BearerToken) {
            // Only bearer tokens are checked. JWT decides whether the token is close enough to
            // expiry to need a refresh.
            val needsRefresh = JWT(s.token).needsRefresh
            if (needsRefresh && !tokenRefreshInFlight) {
                tokenRefreshInFlight = true
                scope.launch {
                    try {
                        val response = client.refreshMobileToken()
                        // On success the new token replaces the state; on failure the old state
                        // stays.
                        updateAuthState(AuthState.BearerToken(response.authtoken))
                    } catch (e: Throwable) {
                        Timber.e(e)
                    } finally {
                        tokenRefreshInFlight = false
                    }
                }
            }
        }
    }

    override suspend fun clearCredentialState() {
        try {
            val credentialManager = CredentialManager.create(app)
            val request = ClearCredentialStateRequest()

            // Errors are logged as warnings and swallowed, so sign-out can continue even when
            // clearing fails.
            credentialManager.clearCredentialState(request)
        } catch (e: Throwable) {
            Timber.w(e, "Failed to clear credential state")
        }
    }

    override fun saveFcmToken(token: String): Flow<AsyncWork<Unit>> =
        asyncOpFlowOnIO(dispatcher) {
            // Registers the messaging token with the backend; the flow's AsyncWork reports whether
            // the call succeeded.
            client.newFcmId(
                HourglassApi.FcmRegistrationRequest(token),
            )
        }
}
