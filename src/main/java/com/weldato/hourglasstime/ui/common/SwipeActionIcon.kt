/*
 * Closed set of icon sources, a Painter or an ImageVector, so a when expression can cover both
 * exhaustively.
 */
package com.weldato.hourglasstime.ui.common

import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.ImageVector

sealed class SwipeActionIcon {
    data class PainterIcon(val painter: Painter) : SwipeActionIcon()
    data class Vector(val imageVector: ImageVector) : SwipeActionIcon()
}
