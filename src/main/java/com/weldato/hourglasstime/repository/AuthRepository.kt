/*
 * Declares the auth operations the app relies on: reading and replacing the auth state, adding
 * auth headers to outgoing OkHttp requests, two-factor validation, handling login results, invite
 * and mobile tokens, clearing credentials and saveFcmToken. Several calls return a Flow of
 * AsyncWork, and clearCredentialState suspends.
 */
package com.weldato.hourglasstime.repository

import android.content.Context

import com.weldato.hourglasstime.models.AsyncWork
import com.weldato.hourglasstime.models.HGTwoFactorChallengeResponse
import com.weldato.hourglasstime.repository.model.AuthState

import java.net.URL

import kotlinx.coroutines.flow.Flow

import okhttp3.Request

interface AuthRepository {
    val currentAuthState: AuthState
    val authState: Flow<AuthState>

    fun updateAuthState(authState: AuthState)

    /**
     * Adds the auth headers to a request for the host of baseUrl; other hosts get none.
     */
    fun attachFreshAuthToken(baseUrl: URL, builder: Request.Builder): Request.Builder

    fun twoFactorValidate(response: HGTwoFactorChallengeResponse)

    fun handleLoginResult(isLoginRequest: Boolean, context: Context): Flow<AsyncWork<Unit>>

    fun getInviteMobileToken(token: String): Flow<AsyncWork<String>>

    fun refreshMobileTokenIfNeeded()

    suspend fun clearCredentialState()

    fun saveFcmToken(token: String): Flow<AsyncWork<Unit>>
}
