package com.weldato.hourglasstime.repository

import com.weldato.hourglasstime.repository.model.AuthState

import kotlinx.coroutines.flow.Flow

/**
 * Holds the auth state and keeps it across restarts of the app.
 */
interface AuthStateManager {
    val current: AuthState
    val authState: Flow<AuthState>

    fun update(authState: AuthState)
}
