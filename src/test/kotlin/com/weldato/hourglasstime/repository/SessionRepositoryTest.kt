/*
 * Runs SessionRepository and AuthRepository, resolved from Koin, against the StubBackend that
 * StandInTest starts. The tests cover an invite-token sign-in, a refused invite, sign-out, and a
 * whoami sent with an unusable token. Each test blocks on a repository flow (session data, errors
 * or expiry) with a 20-second limit, then checks the auth state, cache, settings and the backend's
 * request log.
 */
package com.weldato.hourglasstime.repository

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.weldato.hourglasstime.core.network.exception.ServerResponseException
import com.weldato.hourglasstime.repository.model.AuthState
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/**
 * Sign-in, sign-out and an expired session, through the Koin container HourglassApplication
 * starts, against the back-end stand-in on a loopback port.
 */
@RunWith(AndroidJUnit4::class)
class SessionRepositoryTest : StandInTest() {
    private val sessionRepo: SessionRepository get() = koin()
    private val authRepo: AuthRepository get() = koin()

    /**
     * If no value comes within 20 seconds withTimeout throws, so a flow that never emits fails the
     * test instead of hanging it.
     */
    private fun <T> await(block: suspend () -> T): T = runBlocking { withTimeout(20_000) { block() } }

    @Test
    fun inviteTokenSignsInAsItsUser() {
        val session = signIn()

        assertEquals(1, session.user.id)
        assertEquals(1, session.congregation.id)
        assertEquals("Riverside", session.congregation.name)
        val state = authRepo.currentAuthState
        assertTrue(state is AuthState.BearerToken)
        // the token is kept: a new manager reads it back from the preferences
        assertEquals(state, AuthStateManagerImpl().current)
        // the exchange needs no token; the whoami after it was sent with the new one
        assertTrue("POST /api/v0.2/fsreport/invite/mobiletoken 200" in backend.requestLog)
        // Log entries hold method, path and status, so this shows the whoami was answered 200, not
        // just sent.
        assertTrue("GET /api/v0.2/fsreport/whoami 200" in backend.requestLog)
    }

    @Test
    fun badInviteTokenIsRefused() {
        sessionRepo.authenticateWithInviteToken("NO-SUCH-INVITE")

        // authenticateWithInviteToken is not awaited; the test waits here for the first non-null
        // error the repository publishes.
        val error = await { sessionRepo.getSessionDataErrors().filterNotNull().first() }
        assertTrue(error is ServerResponseException)
        assertEquals(404, (error as ServerResponseException).httpCode)
        assertEquals(AuthState.Unauthenticated, authRepo.currentAuthState)
        assertNull(sessionRepo.getSessionData())
    }

    @Test
    fun signOutClearsTheSession() {
        signIn("INVITE-MARY-PUBLISHER")
        val cacheRepo: CacheRepository = koin()
        val settings: GlobalSettingsRepository = koin()
        assertEquals(1, settings.myCong.id)

        sessionRepo.signOut()

        assertEquals(AuthState.Unauthenticated, authRepo.currentAuthState)
        assertEquals(AuthState.Unauthenticated, AuthStateManagerImpl().current)
        assertNull(cacheRepo.whoami)
        // The congregation id goes from 1 to -1, so sign-out also clears the global settings.
        assertEquals(-1, settings.myCong.id)
        // without the token the server refuses the next whoami
        await { sessionRepo.refreshWhoami(true).collect() }
        assertEquals(401, (sessionRepo.getSessionError() as ServerResponseException).httpCode)
    }

    @Test
    fun unauthorizedWhoamiMarksTheSessionExpired() {
        // No sign-in: a token the server will not accept is put in place directly.
        authRepo.updateAuthState(AuthState.BearerToken("not.a.token"))

        await { sessionRepo.refreshWhoami(true).collect() }

        assertTrue(await { sessionRepo.getAuthExpiredStatus().first() })
        assertNull(sessionRepo.getSessionData())
    }
}
