/*
 * Shows a full-screen, centred error screen: a red message, a row of buttons, and optional small
 * detail text below them. The string-resource overload resolves its label and hands off to the
 * text overload, which builds the layout. Callers pick the overload by whether they have a
 * resource id or ready text.
 */
package com.weldato.hourglasstime.ui.utils

import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.ui.helpers.PreviewHelper
import com.weldato.hourglasstime.ui.theme.HGTheme

/**
 * Resolves buttonResource to text and forwards to the string overload, so this entry point never
 * shows a cancel button because cancelText stays null.
 */
@Composable
fun ErrorMessage(
    errorMessage: String,
    errorDetail: String? = null,
    @StringRes buttonResource: Int,
    onClick: () -> Unit = {},
) {
    // The positional arguments match the other overload's first four parameters in order: message,
    // detail, acknowledge text and acknowledge callback.
    ErrorMessage(
        errorMessage,
        errorDetail,
        stringResource(buttonResource),
        onClick,
    )
}

@Composable
fun ErrorMessage(
    errorMessage: String,
    errorDetail: String? = null,
    acknowledgeText: String,
    onAcknowledgeClick: () -> Unit = {},
    cancelText: String? = null,
    onCancelClick: () -> Unit = {},
) {
    Column(
        Modifier
            .fillMaxSize()
            .padding(HGTheme.localPaddings.default),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(errorMessage, color = Color.Red)
        Spacer(Modifier.height(16.dp))
        // spacedBy with Alignment.End packs the buttons toward the end edge, with the theme's
        // default padding between them.
        Row(
            horizontalArrangement = Arrangement.spacedBy(
                space = HGTheme.localPaddings.default,
                alignment = Alignment.End
            ),
            verticalAlignment = Alignment.Top
        ) {
            // Cancel is emitted before acknowledge, so when both show, acknowledge sits last in
            // the row.
            if (cancelText != null) {
                Button(onClick = onCancelClick) {
                    Text(text = cancelText)
                }
            }
            Button(onClick = onAcknowledgeClick) {
                Text(text = acknowledgeText)
            }
        }
        // The detail sits below the buttons, and when it is null neither the 24dp spacer nor its
        // text is emitted.
        if (errorDetail != null) {
            Spacer(Modifier.height(24.dp))
            Text(
                text = errorDetail,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}

@Preview
@Composable
private fun ErrorMessage_Preview() {
    // Uses only the resource overload, so the preview shows no detail and no cancel button.
    PreviewHelper {
        ErrorMessage(
            errorMessage = "This is some error message",
            buttonResource = R.string.continue_button
        )
    }
}
