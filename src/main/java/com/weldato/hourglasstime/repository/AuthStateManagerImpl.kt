/*
 * Holds the current AuthState in a MutableStateFlow seeded from a JSON string in shared
 * preferences, and writes every update to both. The preferences and the flow are created lazily on
 * first use, so the injected Context is touched only then.
 */
package com.weldato.hourglasstime.repository

import android.content.Context

import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.repository.model.AuthState
import com.weldato.hourglasstime.ui.utils.jsonSerializerLenient

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

import org.koin.core.annotation.Single
import org.koin.java.KoinJavaComponent

/**
 * Keeps the auth state in the app's preferences file, so a sign-in outlives the process.
 */
@Single(binds = [AuthStateManager::class])
class AuthStateManagerImpl : AuthStateManager {
    private val context: Context by KoinJavaComponent.inject(Context::class.java)

    private val prefs by lazy {
        context.getSharedPreferences(context.getString(R.string.PREFERENCE_FILE_KEY), Context.MODE_PRIVATE)
    }

    /**
     * With no stored value the state starts as Unauthenticated; a stored value that fails to
     * decode throws here, on first access.
     */
    private val state by lazy {
        MutableStateFlow<AuthState>(
            prefs.getString(AUTH_STATE_KEY, null)
                ?.let { jsonSerializerLenient.decodeFromString(AuthState.serializer(), it) }
                ?: AuthState.Unauthenticated
        )
    }

    override val current: AuthState
        get() = state.value

    override val authState: Flow<AuthState>
        get() = state.asStateFlow()

    /**
     * apply() saves in the background, but the flow is set right away, so collectors may see the
     * new state before it reaches disk.
     */
    override fun update(authState: AuthState) {
        prefs.edit()
            .putString(AUTH_STATE_KEY, jsonSerializerLenient.encodeToString(AuthState.serializer(), authState))
            .apply()
        state.value = authState
    }

    companion object {
        const val AUTH_STATE_KEY = "auth_state"
    }
}
