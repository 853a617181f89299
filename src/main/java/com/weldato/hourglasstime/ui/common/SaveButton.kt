/*
 * Material 3 button showing the save drawable, a tiny theme-spaced gap and a text label that
 * defaults to the localized general save string; the private preview renders it inside
 * PreviewHelper.
 */
package com.weldato.hourglasstime.ui.common

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview

import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.ui.helpers.PreviewHelper
import com.weldato.hourglasstime.ui.theme.HGTheme

@Composable
fun SaveButton(
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    text: String = stringResource(id = R.string.general_save),
    onClick: () -> Unit
) {
    Button(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled
    ) {
        // A null content description leaves the icon out of accessibility announcements, while the
        // Text label still names the button.
        Icon(
            painter = painterResource(id = R.drawable.save),
            contentDescription = null
        )
        Spacer(modifier = Modifier.size(HGTheme.localPaddings.tiny))
        Text(text)
    }
}

@Preview(showBackground = true)
@Composable
private fun SaveButtonPreview() {
    PreviewHelper {
        // Only onClick has no default, so an empty trailing lambda previews every other default.
        SaveButton {}
    }
}
