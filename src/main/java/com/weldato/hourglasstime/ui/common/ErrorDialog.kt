package com.weldato.hourglasstime.ui.common

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.weldato.hourglasstime.R

/**
 * An error alert with one OK button; OK and dismissing both call [onDismiss].
 */
@Composable
fun ErrorDialog(error: String, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) { Text(stringResource(R.string.popup_error_button_ok)) }
        },
        title = { Text(stringResource(R.string.popup_error_title_generic)) },
        text = { Text(error) },
    )
}

/**
 * An error alert offering to try again ([onRetry]) or to give up ([onCancel], also on dismiss).
 */
@Composable
fun ErrorDialogWithRetryCancel(error: String, onRetry: () -> Unit, onCancel: () -> Unit) {
    AlertDialog(
        onDismissRequest = onCancel,
        confirmButton = {
            TextButton(onClick = onRetry) { Text("Retry") }
        },
        dismissButton = {
            TextButton(onClick = onCancel) { Text(stringResource(R.string.popup_button_cancel)) }
        },
        title = { Text(stringResource(R.string.popup_error_title_generic)) },
        text = { Text(error) },
    )
}
