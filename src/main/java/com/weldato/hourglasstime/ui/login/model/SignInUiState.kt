/*
 * Holds the immutable sign-in screen state; each update method returns an altered copy instead of
 * mutating.
 */
package com.weldato.hourglasstime.ui.login.model

internal data class SignInUiState(
    val authenticationType: AuthenticationType,
    val skipNotificationsSetting: Boolean = false,
    val inviteTokenError: Throwable? = null
) {
    /**
     * Changing the authentication type also drops any stale invite-token error.
     */
    fun onAuthenticationType(authentication: AuthenticationType): SignInUiState {
        return copy(authenticationType = authentication, inviteTokenError = null)
    }

    fun clearInviteTokenError(): SignInUiState {
        return copy(inviteTokenError = null)
    }

}
