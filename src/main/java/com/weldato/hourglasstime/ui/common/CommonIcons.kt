/*
 * Three status icons for pending, accepted and declined, each pairing a drawable, a content
 * description string and a tint. All three share a default size of
 * MaterialTheme.iconSizes.denseUi20. Two previews render the same trio, one in the light theme and
 * one in the dark theme, to compare the tints.
 */
package com.weldato.hourglasstime.ui.common

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview

import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.ui.helpers.PreviewHelper
import com.weldato.hourglasstime.ui.theme.HGTheme
import com.weldato.hourglasstime.ui.theme.iconSizes

/**
 * A caller-supplied modifier replaces this default entirely, so the caller must set a size itself
 * or the icon takes the painter's size.
 */
@Composable
fun IconDeclined(
    modifier: Modifier = Modifier
        .size(MaterialTheme.iconSizes.denseUi20)
) {
    // The tint comes from the Material error colour, while the other two icons take theirs from
    // HGTheme.localColors.
    Icon(
        painter = painterResource(R.drawable.baseline_cancel_24),
        contentDescription = stringResource(R.string.schedules_assignment_status_declined),
        modifier = modifier,
        tint = MaterialTheme.colorScheme.error,
    )
}

@Composable
fun IconAccepted(
    modifier: Modifier = Modifier
        .size(MaterialTheme.iconSizes.denseUi20)
) {
    Icon(
        painter = painterResource(R.drawable.baseline_checkcircle_fill_24),
        contentDescription = stringResource(R.string.schedules_assignment_status_accepted),
        modifier = modifier,
        tint = HGTheme.localColors.darkGreen,
    )
}

@Composable
fun IconPending(
    modifier: Modifier = Modifier
        .size(MaterialTheme.iconSizes.denseUi20)
) {
    // The content description uses the general "none" string rather than a status-specific one.
    Icon(
        painter = painterResource(R.drawable.baseline_pending_fill_24),
        contentDescription = stringResource(R.string.general_none),
        modifier = modifier,
        tint = HGTheme.localColors.pending,
    )
}

@Preview
@Composable
private fun CommonIcons_LightMode_Preview() {
    // With the default theme argument, this is the light-mode counterpart of the preview below.
    PreviewHelper {
        IconPending()
        IconAccepted()
        IconDeclined()
    }
}

@Preview
@Composable
private fun CommonIcons_DarkMode_Preview() {
    // darkTheme = true renders the same three icons so their tints can be checked against dark
    // colours.
    PreviewHelper(darkTheme = true) {
        IconPending()
        IconAccepted()
        IconDeclined()
    }
}
