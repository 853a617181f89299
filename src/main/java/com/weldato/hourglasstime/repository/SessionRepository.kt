/*
 * Declares session handling: the current session data and its errors, the auth-expired signal, the
 * end-to-end key, refreshing whoami data, updating assignments and the time of
 * updateLastFSReminder, signing out, and building session data from a Whoami and an optional Key.
 */
package com.weldato.hourglasstime.repository

import com.weldato.hourglasstime.models.Assignment
import com.weldato.hourglasstime.models.AsyncWork
import com.weldato.hourglasstime.models.SessionData
import com.weldato.hourglasstime.models.Whoami

import java.security.Key
import java.time.ZonedDateTime

import kotlinx.coroutines.flow.Flow

interface SessionRepository {
    val sessionDataStatus: Flow<SessionData?>

    fun authenticateWithInviteToken(token: String)
    fun getSessionData(): SessionData?
    fun getSessionError(): Throwable?
    fun getSessionDataErrors(): Flow<Throwable?>
    fun clearSessionDataErrors()
    /**
     * The expired signal is read as a flow and reset separately through clearAuthExpired.
     */
    fun getAuthExpiredStatus(): Flow<Boolean>
    fun clearAuthExpired()
    fun updateE2eKey(e2eKey: Key)
    fun refreshWhoami(forceRefresh: Boolean): Flow<AsyncWork<Unit>>
    fun updateWhoamiAssignments(assignments: List<Assignment>)
    fun updateLastFSReminder(dt: ZonedDateTime)
    fun signOut()
    fun getSessionData(whoami: Whoami, key: Key?): Flow<AsyncWork<SessionData>>
}
