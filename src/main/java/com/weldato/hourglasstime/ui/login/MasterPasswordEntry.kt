/*
 * Shows a full-screen form for the congregation master password. The typed text and the checking
 * and wrong-password flags live in MasterPasswordEntryViewModel, so this composable only forwards
 * keystrokes and the unlock click. While a check runs, the field is disabled and the button is
 * replaced by a spinner, so no second unlock can start from this screen. After a wrong password
 * the field stays in error until the next keystroke clears the flag.
 */
package com.weldato.hourglasstime.ui.login

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.models.E2eKey
import com.weldato.hourglasstime.ui.theme.HGTheme
import java.security.Key
import org.koin.compose.viewmodel.koinViewModel

/**
 * Asks for the congregation's master password and hands the unwrapped end-to-end key to unwrap.
 */
@Composable
fun MasterPasswordEntry(e2eKey: E2eKey, unwrap: (Key) -> Unit) {
    // Comes from Koin for the current owner, so the typed password and flags survive
    // recomposition.
    val viewModel = koinViewModel<MasterPasswordEntryViewModel>()
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()

    Surface {
        Column(
            Modifier
                .fillMaxSize()
                .padding(HGTheme.localPaddings.default),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(modifier = Modifier.height(HGTheme.localPaddings.doubleDefault))

            // The error state and its supporting text both follow isWrongPassword, so they appear
            // and clear together.
            OutlinedTextField(
                value = uiState.password,
                onValueChange = viewModel::onPasswordChange,
                label = { Text(stringResource(R.string.e2e_congregation_master_password)) },
                singleLine = true,
                enabled = !uiState.isChecking,
                isError = uiState.isWrongPassword,
                supportingText = if (uiState.isWrongPassword) {
                    { Text(stringResource(R.string.popup_error_body_invalid_input, stringResource(R.string.e2e_congregation_master_password))) }
                } else null,
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password)
            )

            Spacer(modifier = Modifier.height(HGTheme.localPaddings.default))

            if (uiState.isChecking) {
                CircularProgressIndicator()
            } else {
                // The key and the callback are passed with each click and are not stored in the
                // view model.
                Button(onClick = { viewModel.onUnlock(e2eKey, unwrap) }) {
                    Text(stringResource(R.string.popup_error_button_ok))
                }
            }
        }
    }
}
