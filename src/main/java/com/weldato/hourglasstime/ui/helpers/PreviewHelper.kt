/*
 * Renders preview content inside the app's default theme, in a column with a chosen background,
 * padding, spacing between children and optional vertical scrolling.
 */
package com.weldato.hourglasstime.ui.helpers

import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.weldato.hourglasstime.ui.theme.HGTheme
import com.weldato.hourglasstime.ui.utils.HGWindowSize

@Composable
fun PreviewHelper(
    darkTheme: Boolean = isSystemInDarkTheme(),
    background: @Composable () -> Color = { MaterialTheme.colorScheme.background },
    padding: Dp = 0.dp,
    spacing: Dp = 0.dp,
    isScrollable: Boolean = false,
    content: @Composable (ColumnScope.() -> Unit),
) {
    // The scroll state is remembered on every composition, even when scrolling is off, so flipping
    // isScrollable keeps the same remembered calls and the same state.
    val state = rememberScrollState()
    HGTheme.DefaultTheme(
        darkTheme = darkTheme,
        windowSize = HGWindowSize()
    ) {
        // Background comes before padding, so the padded margin is colored too; scrolling comes
        // after padding, so the margin stays fixed while the inner content scrolls.
        Column(
            Modifier
                .background(background())
                .padding(PaddingValues(padding))
                .let {
                    if (isScrollable)
                        it.verticalScroll(state)
                    else
                        it
                },
            verticalArrangement = Arrangement.spacedBy(spacing),
            horizontalAlignment = Alignment.Start
        ) {
            // Children share the column's scope, so a spacing of 8.dp puts 8.dp between each pair
            // of items.
            content()
        }
    }
}
