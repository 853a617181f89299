/*
 * Decides when a signed-in user must pass a biometric prompt, keeping availability, the required
 * flag and the last inactive time in one StateFlow. onInactive stamps the time,
 * requestAuthenticationIfEnabled compares it with the minutes setting from global settings, and
 * onAuthenticationSucceeded clears the flag. Every auth state change re-runs the check with force
 * set.
 */
package com.weldato.hourglasstime.service

import androidx.biometric.BiometricPrompt

import com.weldato.hourglasstime.repository.AuthRepository
import com.weldato.hourglasstime.repository.GlobalSettingsRepository
import com.weldato.hourglasstime.repository.SessionRepository

import kotlin.time.Instant

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.plus

import org.koin.core.annotation.Single
import org.koin.core.component.KoinComponent
import org.koin.java.KoinJavaComponent

@Single(binds = arrayOf(BiometricAuthenticationService::class))
class BiometricAuthenticationServiceImpl(
) : BiometricAuthenticationService, KoinComponent {
    /**
     * Each mutator swaps in a copy through update, so collectors of serviceState see every change
     * as one new value. lastInactiveTime starts at DISTANT_PAST, so a timed check made before any
     * inactivity already counts as expired.
     */
    data class BiometricAuthenticationState(
        val isAvailable: Boolean = false,
        val isRequired: Boolean = false,
        val lastInactiveTime: Instant = Instant.DISTANT_PAST,
    )

    private val authRepo: AuthRepository by KoinJavaComponent.inject(AuthRepository::class.java)
    private val globalSettingsRepo: GlobalSettingsRepository by KoinJavaComponent.inject(GlobalSettingsRepository::class.java)
    private val sessionRepo: SessionRepository by KoinJavaComponent.inject(SessionRepository::class.java)
    private val _serviceState = MutableStateFlow(BiometricAuthenticationState())
    override val serviceState = _serviceState.asStateFlow()

    init {
        // Re-evaluate whether authentication is required on every auth state change
        authRepo.authState
            .onEach { requestAuthenticationIfEnabled(true) }
            .launchIn(GlobalScope)
    }

    override fun setBiometricAuthenticationAvailable(isAvailable: Boolean) {
        _serviceState.update { s ->
            s.copy(
                isAvailable = isAvailable
            )
        }
    }

    /**
     * The minutes setting has three meanings: positive is a timeout window, zero prompts on every
     * check, and negative turns prompting off. Example: with 5 minutes and an inactive stamp at
     * 10:00, a call at 10:03 without force leaves the flag false, while a call at 10:06 sets it
     * true.
     */
    override fun requestAuthenticationIfEnabled(force: Boolean) {
        val deviceBiometricAuthMinutes = globalSettingsRepo.deviceBiometricAuthMinutes

        val isAuthRequired = if (deviceBiometricAuthMinutes > 0) {
            val lastAuthExpiry = serviceState.value.lastInactiveTime.plus(
                deviceBiometricAuthMinutes,
                DateTimeUnit.MINUTE,
            )
            force || kotlin.time.Clock.System.now() > lastAuthExpiry
        } else if (deviceBiometricAuthMinutes == 0L) {
            true
        } else {
            false
        }

        // The flag is raised only for an authenticated user, so a signed-out state resets
        // isRequired to false even after the timeout has passed.
        _serviceState.update { s ->
            s.copy(
                isRequired = isAuthRequired && authRepo.currentAuthState.isAuthenticated
            )
        }
    }

    /**
     * The result is not inspected; any success clears the requirement until the next check raises
     * it again.
     */
    override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
        _serviceState.update { s ->
            s.copy(
                isRequired = false,
            )
        }
    }

    /**
     * This timestamp is the start of the window that requestAuthenticationIfEnabled measures, so
     * it must be set before that check runs.
     */
    override fun onInactive() {
        _serviceState.update { s ->
            s.copy(
                lastInactiveTime = kotlin.time.Clock.System.now()
            )
        }
    }

    override fun onSignOut() {
        sessionRepo.signOut()
    }
}
