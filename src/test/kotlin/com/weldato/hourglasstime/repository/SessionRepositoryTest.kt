package com.weldato.hourglasstime.repository

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.firebase.FirebaseApp
import com.weldato.hourglasstime.core.network.exception.ServerResponseException
import com.weldato.hourglasstime.models.SessionData
import com.weldato.hourglasstime.repository.model.AuthState
import com.weldato.hourglasstime.stubs.backend.StubBackend
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent.get

/**
 * Sign-in, sign-out and an expired session, through the Koin container HourglassApplication
 * starts, against the back-end stand-in on a loopback port.
 */
@RunWith(AndroidJUnit4::class)
class SessionRepositoryTest {
    private lateinit var backend: StubBackend

    private val sessionRepo: SessionRepository get() = get(SessionRepository::class.java)
    private val authRepo: AuthRepository get() = get(AuthRepository::class.java)

    @Before
    fun setUp() {
        // Robolectric starts no ContentProvider, so nothing else initialises Firebase here.
        FirebaseApp.initializeApp(ApplicationProvider.getApplicationContext())
        backend = StubBackend().start()
        System.setProperty("hourglass.server.url", backend.url)
    }

    @After
    fun tearDown() {
        stopKoin()
        backend.stop()
        System.clearProperty("hourglass.server.url")
    }

    private fun <T> await(block: suspend () -> T): T = runBlocking { withTimeout(20_000) { block() } }

    private fun signIn(token: String): SessionData {
        sessionRepo.authenticateWithInviteToken(token)
        return await { sessionRepo.sessionDataStatus.filterNotNull().first() }
    }

    @Test
    fun inviteTokenSignsInAsItsUser() {
        val session = signIn("INVITE-JOHN-ELDER")

        assertEquals(1, session.user.id)
        assertEquals(1, session.congregation.id)
        assertEquals("Riverside", session.congregation.name)
        val state = authRepo.currentAuthState
        assertTrue(state is AuthState.BearerToken)
        // the token is kept: a new manager reads it back from the preferences
        assertEquals(state, AuthStateManagerImpl().current)
        // the exchange needs no token; the whoami after it was sent with the new one
        assertTrue("POST /api/v0.2/fsreport/invite/mobiletoken 200" in backend.requestLog)
        assertTrue("GET /api/v0.2/fsreport/whoami 200" in backend.requestLog)
    }

    @Test
    fun badInviteTokenIsRefused() {
        sessionRepo.authenticateWithInviteToken("NO-SUCH-INVITE")

        val error = await { sessionRepo.getSessionDataErrors().filterNotNull().first() }
        assertTrue(error is ServerResponseException)
        assertEquals(404, (error as ServerResponseException).httpCode)
        assertEquals(AuthState.Unauthenticated, authRepo.currentAuthState)
        assertNull(sessionRepo.getSessionData())
    }

    @Test
    fun signOutClearsTheSession() {
        signIn("INVITE-MARY-PUBLISHER")
        val cacheRepo: CacheRepository = get(CacheRepository::class.java)
        val settings: GlobalSettingsRepository = get(GlobalSettingsRepository::class.java)
        assertEquals(1, settings.myCong.id)

        sessionRepo.signOut()

        assertEquals(AuthState.Unauthenticated, authRepo.currentAuthState)
        assertEquals(AuthState.Unauthenticated, AuthStateManagerImpl().current)
        assertNull(cacheRepo.whoami)
        assertEquals(-1, settings.myCong.id)
        // without the token the server refuses the next whoami
        await { sessionRepo.refreshWhoami(true).collect() }
        assertEquals(401, (sessionRepo.getSessionError() as ServerResponseException).httpCode)
    }

    @Test
    fun unauthorizedWhoamiMarksTheSessionExpired() {
        authRepo.updateAuthState(AuthState.BearerToken("not.a.token"))

        await { sessionRepo.refreshWhoami(true).collect() }

        assertTrue(await { sessionRepo.getAuthExpiredStatus().first() })
        assertNull(sessionRepo.getSessionData())
    }
}
