/*
 * Shows a biometric gate whenever the service's state says authentication is required.
 * BiometricAuthentication checks once whether the device supports biometrics and passes that to
 * the service. It then shows BiometricAuthenticationView, which opens a strong-biometric prompt
 * and offers a retry dialog after errors or failed attempts. Cancelling, or having no biometrics,
 * signs the user out through the sign-in screen. getBiometricPrompt turns three plain callbacks
 * into a BiometricPrompt bound to the hosting activity.
 */
package com.weldato.hourglasstime.ui.common

import android.content.Context
import androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_STRONG
import androidx.biometric.BiometricPrompt
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.ramcosta.composedestinations.utils.rememberDestinationsNavigator
import com.weldato.hourglasstime.MainActivity
import com.weldato.hourglasstime.NavGraphs
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.destinations.SignInViewScreenDestination
import com.weldato.hourglasstime.service.BiometricAuthenticationService
import com.weldato.hourglasstime.ui.utils.isBiometricAvailable
import java.util.concurrent.Executor

@Composable
fun BiometricAuthentication(biometricAuthenticationService: BiometricAuthenticationService) {
    val context = LocalContext.current
    // remember keeps the capability check from running again on every recomposition; it runs once
    // each time this composable enters composition.
    val isAvailable = remember { context.isBiometricAvailable() }
    val authenticationState by biometricAuthenticationService.serviceState.collectAsStateWithLifecycle()
    val navigator = MainActivity.LocalNavController.current.rememberDestinationsNavigator()
    // Runs once on entry and writes to the service only when the device value differs from the
    // stored one, so a service holding false on a capable device is set to true.
    LaunchedEffect(Unit) {
        if (isAvailable != authenticationState.isAvailable) {
            biometricAuthenticationService.setBiometricAuthenticationAvailable(isAvailable)
        }
    }
    // While the service reports no authentication needed, nothing is drawn here and no prompt is
    // started.
    if (authenticationState.isRequired) {
        BiometricAuthenticationView(
            isAvailable,
            // Signing out happens on the sign-in screen, which is opened as the only screen left.
            { navigator.navigate(SignInViewScreenDestination(isLogoutRequest = true)) { popUpTo(NavGraphs.root) { inclusive = true } } },
            biometricAuthenticationService::onAuthenticationSucceeded
        )
    }
}

@Composable
private fun BiometricAuthenticationView(
    isBiometricAvailable: Boolean,
    onSignOut: () -> Unit,
    onAuthenticationSucceeded: (BiometricPrompt.AuthenticationResult) -> Unit
) {
    // The empty-state message stays behind the prompt and the dialogs in both branches, so the
    // gated content is never shown meanwhile.
    EmptyState(message = stringResource(R.string.touchid_authentication_prompt))
    val context = LocalContext.current
    if (isBiometricAvailable) {
        val showErrorDialog = remember { mutableStateOf(false) }

        // The main executor makes the prompt callbacks run on the main thread, where they change
        // Compose state.
        val executor = remember { ContextCompat.getMainExecutor(context) }
        val promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setAllowedAuthenticators(BIOMETRIC_STRONG)
            .setTitle(stringResource(R.string.touchid_authentication_prompt))
            .setSubtitle(stringResource(R.string.touchid_required))
            .setNegativeButtonText(stringResource(R.string.general_cancel))
            .build()

        // An error and a rejected attempt both open the same retry dialog; the error code and
        // message are ignored.
        val biometricPrompt = getBiometricPrompt(
            context,
            executor,
            { _, _ -> showErrorDialog.value = true },
            onAuthenticationSucceeded,
            { showErrorDialog.value = true }
        )
        // Opens the prompt once when the view enters composition; later attempts start only from
        // the dialog's confirm button.
        LaunchedEffect(Unit) {
            biometricPrompt.authenticate(promptInfo)
        }
        if (showErrorDialog.value) {
            // Confirm reopens the prompt, cancel signs out, and dismissing from outside only hides
            // the dialog without reopening the prompt.
            AlertDialog(
                onDismissRequest = { showErrorDialog.value = false },
                confirmButton = {
                    TextButton(onClick = {
                        biometricPrompt.authenticate(promptInfo)
                        showErrorDialog.value = false
                    }) {
                        Text(stringResource(R.string.touchid_authentication_prompt))
                    }
                },
                dismissButton = {
                    TextButton(onClick = {
                        onSignOut()
                        showErrorDialog.value = false
                    }) {
                        Text(stringResource(R.string.general_cancel))
                    }
                },
                title = { Text(stringResource(R.string.touchid_authentication_prompt)) },
                text = { Text(stringResource(R.string.touchid_required)) }
            )
        }

    } else {
        // Starts true so the error appears at once when biometrics are unavailable; closing it
        // signs out and hides it.
        val showError = remember { mutableStateOf(true) }
        if (showError.value) ErrorDialog(stringResource(R.string.touchid_error_not_available)
        ) { onSignOut(); showError.value = false }
    }
}

/**
 * The context is cast to FragmentActivity, so a context that is not one makes the cast throw
 * ClassCastException.
 */
fun getBiometricPrompt(
    context: Context,
    executor: Executor,
    onAuthenticationError: (Int, String) -> Unit,
    onAuthenticationSucceeded: (BiometricPrompt.AuthenticationResult) -> Unit,
    onAuthenticationFailed: () -> Unit
) = BiometricPrompt(
    context as FragmentActivity,
    executor,
    object : BiometricPrompt.AuthenticationCallback() {
        // Each override calls super and then forwards to the matching lambda, with the error text
        // converted to String.
        override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
            super.onAuthenticationError(errorCode, errString)
            onAuthenticationError.invoke(errorCode, errString.toString())
        }

        override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
            super.onAuthenticationSucceeded(result)
            onAuthenticationSucceeded.invoke(result)
        }

        // Called when a biometric is read but not recognised; the prompt itself stays open.
        override fun onAuthenticationFailed() {
            super.onAuthenticationFailed()
            onAuthenticationFailed.invoke()
        }
    })
