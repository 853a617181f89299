/*
 * Declares the contract for gating the app behind a biometric prompt: callers report availability,
 * success, inactivity and sign-out, and observe the resulting state, whose type lives in the
 * implementation, through serviceState.
 */
package com.weldato.hourglasstime.service

import androidx.biometric.BiometricPrompt

import kotlinx.coroutines.flow.StateFlow

interface BiometricAuthenticationService {
    val serviceState: StateFlow<BiometricAuthenticationServiceImpl.BiometricAuthenticationState>

    fun setBiometricAuthenticationAvailable(isAvailable: Boolean)

    fun requestAuthenticationIfEnabled(force: Boolean = false)

    fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult)

    fun onInactive()

    fun onSignOut()
}
