package com.weldato.hourglasstime.repository

import androidx.test.core.app.ApplicationProvider
import com.google.firebase.FirebaseApp
import com.weldato.hourglasstime.models.AsyncWork
import com.weldato.hourglasstime.models.SessionData
import com.weldato.hourglasstime.stubs.backend.StubBackend
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Before
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent

/**
 * Base of the repository tests: the back-end stand-in on a loopback port, with the app (its Koin
 * container as HourglassApplication starts it) pointed at it.
 */
abstract class StandInTest {
    lateinit var backend: StubBackend

    @Before
    fun startStandIn() {
        // Robolectric starts no ContentProvider, so nothing else initialises Firebase here.
        FirebaseApp.initializeApp(ApplicationProvider.getApplicationContext())
        backend = StubBackend().start()
        System.setProperty("hourglass.server.url", backend.url)
    }

    @After
    fun stopStandIn() {
        stopKoin()
        backend.stop()
        System.clearProperty("hourglass.server.url")
    }

    inline fun <reified T : Any> koin(): T = KoinJavaComponent.get(T::class.java)

    /** Signs in with one of the seed's invite codes and waits for the session. */
    fun signIn(invite: String = "INVITE-JOHN-ELDER"): SessionData {
        val sessionRepo: SessionRepository = koin()
        sessionRepo.authenticateWithInviteToken(invite)
        return runBlocking { withTimeout(20_000) { sessionRepo.sessionDataStatus.filterNotNull().first() } }
    }

    /** The work's value, or its failure thrown. */
    fun <T> Flow<AsyncWork<T>>.await(): T =
        when (val work = runBlocking { withTimeout(20_000) { first { it !is AsyncWork.InProgress } } }) {
            is AsyncWork.Successful -> work.successValue
            is AsyncWork.Failure -> throw work.throwable
            is AsyncWork.InProgress -> error("still in progress")
        }

    /** How many times the stand-in answered [call], e.g. "GET fsreport/users" (path below the API root). */
    fun served(call: String): Int =
        backend.requestLog.count { it.startsWith(call.replaceFirst(" ", " ${StubBackend.API}/") + " ") }
}
