/*
 * A filled button with the edit icon from HGIcons and the localized edit label, calling onClick
 * when pressed. It is laid out like CancelButton but filled rather than outlined.
 */
package com.weldato.hourglasstime.ui.common

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.ui.theme.HGIcons
import com.weldato.hourglasstime.ui.theme.HGTheme

/**
 * Switches a read-only form to editing.
 */
@Composable
fun EditButton(
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    Button(
        onClick = onClick,
        modifier = modifier,
    ) {
        // No contentDescription is needed, since the edit label right after the icon names the
        // action.
        Icon(
            imageVector = HGIcons.edit,
            contentDescription = null
        )
        Spacer(modifier = Modifier.size(HGTheme.localPaddings.tiny))
        Text(stringResource(id = R.string.general_edit))
    }
}
