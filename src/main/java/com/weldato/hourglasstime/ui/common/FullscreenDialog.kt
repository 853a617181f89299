/*
 * Shows caller content in a dialog window that fills the screen with a solid background, and can
 * lift that content above the on-screen keyboard. The keyboard inset is measured before the Dialog
 * opens. When addImePadding is set, it is applied as bottom padding on the full-size Box that
 * hosts the content.
 */
package com.weldato.hourglasstime.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.max
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import timber.log.Timber

@Composable
fun FullscreenDialog(
    onDismissRequest: () -> Unit,
    backgroundColor: Color = MaterialTheme.colors.background,
    addImePadding: Boolean = false,
    properties: DialogProperties = DialogProperties(
        dismissOnBackPress = false,
        dismissOnClickOutside = false,
        usePlatformDefaultWidth = false
    ),
    content: @Composable BoxScope.() -> Unit,
) {
    // Keyboard height above the system bars, never negative
    val bottomPadding = max(
        WindowInsets.ime.asPaddingValues()
            .calculateBottomPadding() - WindowInsets.systemBars
            .asPaddingValues().calculateBottomPadding(), 0.dp
    )

    Dialog(onDismissRequest = onDismissRequest,
        properties = properties
    ) {
        // The clickable makes taps on empty background land on this Box, where they are only
        // logged.
        val fullscreenBackgroundModifier = Modifier
            .fillMaxSize()
            .background(backgroundColor)
            .clickable { Timber.d("Click outside dialog") }
            .then(if (addImePadding) Modifier.padding(bottom = bottomPadding) else Modifier)

        Box(
            modifier = fullscreenBackgroundModifier,
            contentAlignment = Alignment.TopStart
        ) {
            content()
        }
    }
}
