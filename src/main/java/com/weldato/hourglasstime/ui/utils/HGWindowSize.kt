/*
 * Pairs width and height window size classes, each defaulting to Compact.
 */
package com.weldato.hourglasstime.ui.utils

import androidx.compose.material3.windowsizeclass.WindowHeightSizeClass
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass

data class HGWindowSize(
    val width: WindowWidthSizeClass = WindowWidthSizeClass.Compact,
    val height : WindowHeightSizeClass = WindowHeightSizeClass.Compact
)
