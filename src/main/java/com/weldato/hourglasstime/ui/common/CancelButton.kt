/*
 * An outlined button with a cancel icon and the localized cancel label that calls onClick when
 * pressed. It is laid out like EditButton, but its outlined style marks it as the lesser action
 * next to a filled button.
 */
package com.weldato.hourglasstime.ui.common

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource

import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.ui.theme.HGTheme

/**
 * The counterpart of SaveButton that leaves editing without saving.
 */
@Composable
fun CancelButton(
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    OutlinedButton(
        onClick = onClick,
        modifier = modifier,
    ) {
        // contentDescription is null because the label beside it already names the action.
        Icon(
            painter = painterResource(id = R.drawable.baseline_cancel_24),
            contentDescription = null
        )
        // The gap uses the theme's tiny padding, the same as EditButton, so both buttons look
        // alike.
        Spacer(modifier = Modifier.size(HGTheme.localPaddings.tiny))
        Text(stringResource(id = R.string.general_cancel))
    }
}
