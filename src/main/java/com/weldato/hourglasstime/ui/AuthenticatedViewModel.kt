/*
 * Base for screens that need a signed-in session. It mirrors the session repository's non-null
 * session data into a private state flow and exposes that data through accessors. Errors go to
 * crash reporting and to a Compose-observable message. Subclasses call onSessionCreated to run
 * work once data exists, and refreshUserSession to re-fetch it. Both run in viewModelScope and
 * stop when the view model is cleared.
 */
package com.weldato.hourglasstime.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.viewModelScope

import com.weldato.hourglasstime.HourglassApplication
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.models.SessionData
import com.weldato.hourglasstime.repository.SessionRepository
import com.weldato.hourglasstime.service.HourglassFirebaseCrashlyticsService

import kotlin.uuid.Uuid

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

import org.koin.java.KoinJavaComponent

abstract class AuthenticatedViewModel : AbstractViewModel() {
    val sessionRepo: SessionRepository by
        KoinJavaComponent.inject<SessionRepository>(SessionRepository::class.java)

    private val firebaseCrashlyticsService: HourglassFirebaseCrashlyticsService by
        KoinJavaComponent.inject<HourglassFirebaseCrashlyticsService>(
            HourglassFirebaseCrashlyticsService::class.java
        )

    private val _currentSessionData = MutableStateFlow<SessionData?>(null)

    /**
     * Runs at construction; nulls are filtered out, so this collector never resets a value back to
     * null.
     */
    init {
        // Observe changes in the repository and update the private backing property.
        sessionRepo.sessionDataStatus
            .filterNotNull()
            .onEach { data ->
                _currentSessionData.update { data }
            }
            .launchIn(viewModelScope)
    }

    /**
     * Throws if read before any session data has arrived; wait with onSessionCreated first.
     */
    val currentSessionData: SessionData
        get() = _currentSessionData.value ?: throw Exception(
            "SessionData is null. Try to use `onSessionCreated(...)` " +
                    "before access the `sessionData` property."
        )

    /**
     * Falls back to 0 when there is no session or user yet.
     */
    val authenticatedUserId: Int
        get() = _currentSessionData.value?.authenticatedUser?.id ?: 0

    /**
     * Falls back to the nil UUID in the same case.
     */
    val authenticatedUserUuid: Uuid
        get() = _currentSessionData.value?.authenticatedUser?.uuid ?: Uuid.NIL

    var errorMessage by mutableStateOf<String?>(null)

    /**
     * Reports the throwable, then shows the localized try-later text, a colon, and the throwable's
     * message, e.g. "<text>: timeout".
     */
    fun onError(throwable: Throwable) {
        recordException(throwable)
        onError(
            "${HourglassApplication.res.getString(R.string.form_error_try_later)}: " +
                    throwable.localizedMessage
        )
    }

    fun recordException(throwable: Throwable) {
        firebaseCrashlyticsService.recordException(throwable)
    }

    fun onError(message: String) {
        errorMessage = message
    }

    /**
     * take(1) fires the callback once: at once if data is already present, otherwise on the first
     * non-null value.
     */
    protected open fun onSessionCreated(onSessionReady: () -> Unit) {
        _currentSessionData
            .asStateFlow()
            .filterNotNull()
            .take(1)
            .onEach { onSessionReady() }
            .launchIn(viewModelScope)
    }

    // Refresh user session
    protected fun refreshUserSession() {
        this.viewModelScope.launch {
            // The empty collect only drives the returned flow to completion and discards its
            // values.
            sessionRepo.refreshWhoami(true).collect()
        }
    }
}
