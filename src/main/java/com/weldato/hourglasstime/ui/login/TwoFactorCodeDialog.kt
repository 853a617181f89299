/*
 * Shows a dialog with one numeric text field for a login code and two buttons. The typed code
 * lives only inside the dialog: OK passes it to onCode and then closes. The outlined button and a
 * dismiss from outside only close, so onCode runs only when OK is pressed.
 */
package com.weldato.hourglasstime.ui.login

import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.input.KeyboardType

/**
 * Asks for the code shown by the web login that is waiting for approval. Both buttons close the
 * dialog through setShowDialog(false); OK hands the entered code to onCode first.
 */
@Composable
fun TwoFactorCodeDialog(setShowDialog: (Boolean) -> Unit, onCode: (String) -> Unit) {
    // rememberSaveable keeps the typed code across configuration changes such as rotation. It
    // starts empty and reaches onCode exactly as typed, with no check of its length or content.
    var code by rememberSaveable { mutableStateOf("") }

    AlertDialog(
        onDismissRequest = { setShowDialog(false) },
        confirmButton = {
            Button(
                onClick = {
                    onCode(code)
                    setShowDialog(false)
                },
                content = `ComposableSingletons$TwoFactorCodeDialog`.`lambda$_390695360`
            )
        },
        dismissButton = {
            OutlinedButton(
                onClick = { setShowDialog(false) },
                content = `ComposableSingletons$TwoFactorCodeDialog`.`lambda$19915006`
            )
        },
        title = `ComposableSingletons$TwoFactorCodeDialog`.`lambda$1334259545`,
        text = {
            OutlinedTextField(
                value = code,
                onValueChange = { code = it },
                label = `ComposableSingletons$TwoFactorCodeDialog`.`lambda$_454941795`,
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
            )
        }
    )
}
