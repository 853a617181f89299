/*
 * Provides two report-form input fields, one for free text and one for numbers, each built as an
 * OutlinedTextField with an optional error line underneath in a Column. Neither field keeps its
 * own text state: it always shows the value the caller passes and reports each raw edit through
 * onValueChange, so the caller must store the new text and pass it back or typing has no visible
 * effect. Both fields share a focus pattern: a remembered FocusRequester can grab focus on first
 * composition, and the Next keyboard action moves focus down to the next field in the form.
 */
package com.weldato.hourglasstime.ui.fsreports

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.ui.helpers.PreviewHelper
import com.weldato.hourglasstime.ui.utils.toNonNullString

/**
 * Shows a null value as an empty field. Setting readOnly also disables the field, so it is both
 * uneditable and drawn in disabled colors. The label comes from a string resource id.
 */
@Composable
fun ReportEntryFieldText(
    labelId: Int,
    value: String?,
    modifier: Modifier = Modifier,
    inputModifier: Modifier = Modifier,
    errorMessage: String? = null,
    initialFocus: Boolean = false,
    readOnly: Boolean = false,
    onValueChange: (String) -> Unit,
) {
    val focusManager = LocalFocusManager.current

    // remember keeps one requester across recompositions, so the one attached through
    // focusRequester is the same one the effect below asks for focus.
    val focusRequester = remember { FocusRequester() }

    // A null or empty message leaves the outline in normal colors. For example, "" gives isError
    // false.
    val isError = errorMessage.isNullOrEmpty().not()

    Column(modifier = modifier) {
        OutlinedTextField(
            value = value ?: "",
            onValueChange = onValueChange,
            modifier = inputModifier
                .focusRequester(focusRequester),
            enabled = !readOnly,
            readOnly = readOnly,
            label = { Text(stringResource(id = labelId)) },
            isError = isError,
            keyboardOptions = KeyboardOptions.Default.copy(
                imeAction = ImeAction.Next,
            ),
            keyboardActions = KeyboardActions(
                onNext = {
                    focusManager.moveFocus(FocusDirection.Down)
                },
            )
        )

        // Only a null check decides whether the error line is drawn; it is indented 16dp to line
        // up with the field's inner text.
        if (errorMessage != null) {
            Text(
                text = errorMessage,
                modifier = Modifier.padding(start = 16.dp),
                style = MaterialTheme.typography.labelMedium.copy(
                    color = MaterialTheme.colorScheme.error,
                )
            )
        }
    }

    // The constant key makes the effect run once when it enters composition, not on every
    // recomposition. The keyboard controller can be null, so show() is skipped in that case.
    if (initialFocus) {
        val keyboardController = LocalSoftwareKeyboardController.current

        // Focus the field and bring up the keyboard once on first composition
        LaunchedEffect(true) {
            focusRequester.requestFocus()
            keyboardController?.show()
        }
    }
}

/**
 * Number variant: the Int? is turned into text with toNonNullString, but edits are passed back as
 * the raw String, so the caller must parse it and handle blank or non-numeric input. The field
 * stays on one line and asks for a numeric keyboard.
 */
@Composable
fun ReportEntryFieldNumber(
    labelId: Int,
    value: Int?,
    modifier: Modifier = Modifier,
    inputModifier: Modifier = Modifier,
    trailingIcon: (@Composable () -> Unit)? = null,
    errorMessage: String? = null,
    initialFocus: Boolean = false,
    readOnly: Boolean = false,
    onValueChange: (String) -> Unit,
) {
    val focusManager = LocalFocusManager.current

    val focusRequester = remember { FocusRequester() }

    val isError = errorMessage.isNullOrEmpty().not()

    Column(modifier = modifier) {
        OutlinedTextField(
            value = value.toNonNullString(),
            onValueChange = onValueChange,
            modifier = inputModifier
                .focusRequester(focusRequester),
            enabled = !readOnly,
            readOnly = readOnly,
            label = { Text(stringResource(id = labelId)) },
            trailingIcon = trailingIcon,
            isError = isError,
            singleLine = true,
            keyboardOptions = KeyboardOptions.Default.copy(
                keyboardType = KeyboardType.Number,
                imeAction = ImeAction.Next,
            ),
            keyboardActions = KeyboardActions(
                onNext = {
                    focusManager.moveFocus(FocusDirection.Down)
                },
            )
        )

        // Here the error text fills the field's width with 16dp on both sides, so a long message
        // wraps inside the field's bounds.
        if (errorMessage != null) {
            Text(
                text = errorMessage,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp),
                style = MaterialTheme.typography.labelMedium.copy(
                    color = MaterialTheme.colorScheme.error,
                )
            )
        }
    }

    // Same one-time focus and keyboard request as the text field, keyed on a constant so it fires
    // only when first composed.
    if (initialFocus) {
        val keyboardController = LocalSoftwareKeyboardController.current

        // Focus the field and bring up the keyboard once on first composition
        LaunchedEffect(true) {
            focusRequester.requestFocus()
            keyboardController?.show()
        }
    }
}

/**
 * Preview of two filled text fields without errors.
 */
@Preview
@Composable
private fun ReportEntryFieldTextPreview() = PreviewHelper {
    Column {
        ReportEntryFieldText(
            labelId = R.string.mandatory_components,
            value = "Mathematics",
            onValueChange = {},
        )

        ReportEntryFieldText(
            labelId = R.string.exports,
            value = "Calculator 223",
            onValueChange = {},
        )
    }
}

@Preview
@Composable
private fun ReportEntryFieldNumberPreview() = PreviewHelper {
    Column {
        ReportEntryFieldNumber(
            labelId = R.string.enrolled_students,
            value = 33,
            onValueChange = {},
        )

        // Preview of the error state together with a trailing icon, showing the message line under
        // the field.
        ReportEntryFieldNumber(
            labelId = R.string.enrolled_students,
            value = 45,
            trailingIcon = {
                Icon(
                    imageVector = Icons.Default.Info,
                    contentDescription = "some description",
                )
            },
            errorMessage = "A number is REQUIRED!",
            onValueChange = {},
        )
    }
}
