/*
 * Shows a busy state on top of other content: a backdrop in the theme background colour at 70%
 * opacity, with a centred card holding a spinner and optional text. By default it drops keyboard
 * focus and fills its parent.
 */
package com.weldato.hourglasstime.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.tooling.preview.Preview

import com.weldato.hourglasstime.ui.helpers.PreviewHelper
import com.weldato.hourglasstime.ui.theme.HGTheme

@Composable
fun WaitingOverlay(
    modifier: Modifier = Modifier,

    waitingText: String? = null,
    clearFocus: Boolean = true,
    fillParent: Boolean = true,
) {
    // This runs during composition, so focus is cleared on every recomposition while the overlay
    // is shown, not only when it first appears.
    if (clearFocus) {
        LocalFocusManager.current.run {
            clearFocus()
        }
    }

    val bgModifier = modifier.background(MaterialTheme.colorScheme.background.copy(alpha = 0.7f))
    // This local shadows the parameter, so the caller's modifier always carries the backdrop. With
    // fillParent false, the backdrop covers only what that modifier and the card size it to.
    val modifier = if (fillParent) bgModifier.fillMaxSize() else bgModifier

    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center,
    ) {
        Card {
            Column(
                modifier = Modifier
                    .padding(HGTheme.localPaddings.large),
                verticalArrangement = Arrangement.spacedBy(HGTheme.localPaddings.default),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                CircularProgressIndicator()
                // The card holds only the spinner when waitingText is null.
                waitingText?.let { Text(text = it) }
            }
        }
    }
}

@Preview
@Composable
private fun WaitingOverlayPreview() {
    PreviewHelper {
        // Preview with all defaults: no text, focus cleared, parent filled.
        WaitingOverlay()
    }
}
