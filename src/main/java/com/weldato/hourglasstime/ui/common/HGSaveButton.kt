/*
 * Renders a save action as an icon button showing a round check icon tinted in the theme's brown,
 * and forwards clicks to the caller; a preview shows it with an empty handler.
 */
package com.weldato.hourglasstime.ui.common

import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.ui.helpers.PreviewHelper
import com.weldato.hourglasstime.ui.theme.HGTheme

/**
 * enabled defaults to true, so callers pass it only to block saving; onClick comes last so it can
 * be given as a trailing lambda.
 */
@Composable
fun HGSaveButton(
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    IconButton(
        onClick = onClick,
        enabled = enabled,
        colors = IconButtonDefaults.iconButtonColors(
            contentColor = HGTheme.localColors.hgBrown,
        ),
    ) {
        Icon(
            painter = painterResource(R.drawable.round_check_24),
            contentDescription = stringResource(R.string.action_save),
        )
    }
}

@Composable
@Preview(backgroundColor = 0xFFFFFFFF)
private fun HGSaveButton_Preview() = PreviewHelper(false) {
    HGSaveButton { }
}
