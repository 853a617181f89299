/*
 * Offers fixed icon sizes to composables as an extension on MaterialTheme.
 */
package com.weldato.hourglasstime.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Icon sizes, named by use and size in dp.
 */
data class IconSizes(
    val denseUi20: Dp = 20.dp,
    val primaryAction48: Dp = 48.dp,
)

/**
 * Each read builds a new IconSizes with its defaults, and no composition local is involved, so no
 * theme can override these sizes.
 */
val MaterialTheme.iconSizes: IconSizes
    @Composable
    @ReadOnlyComposable
    get() = IconSizes()
