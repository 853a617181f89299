/*
 * Draws an icon centered on a filled circle, in two overloads: one takes a Painter, an optional
 * description and outer padding, and the other takes an ImageVector with a required description
 * and no padding. Both size a Box to `size`, clip it to a circle before painting the background so
 * the color fills only the disc, and draw the tinted icon at `innerIconSize` in its middle.
 */
package com.weldato.hourglasstime.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun CircularIcon(
    painter: Painter,
    contentDescription: String? = null,
    paddingValues: PaddingValues = PaddingValues(),
    backgroundColor: Color = Color.DarkGray,
    size: Dp = 40.dp,
    innerIconSize: Dp = 24.dp,
    iconTintColor: Color = Color.White
) {
    // Padding comes before size, so it adds space outside the circle instead of shrinking it.
    Box(
        modifier = Modifier
            .padding(paddingValues)
            .size(size)
            .clip(CircleShape)
            .background(
                color = backgroundColor
            ),
        contentAlignment = Alignment.TopStart
    ) {
        // Aligning the child to Center overrides the Box's TopStart alignment; with the defaults,
        // a 24dp icon leaves 8dp on each side of the 40dp circle.
        Icon(
            painter = painter,
            contentDescription = contentDescription,
            modifier = Modifier
                .size(innerIconSize)
                .align(Alignment.Center),
            tint = iconTintColor
        )
    }
}

@Composable
fun CircularIcon(
    imageVector: ImageVector,
    contentDescription: String,
    backgroundColor: Color = Color.DarkGray,
    size: Dp = 40.dp,
    innerIconSize: Dp = 24.dp,
    iconTintColor: Color = Color.White
) {
    Box(
        modifier = Modifier
            .size(size)
            .clip(CircleShape)
            .background(
                color = backgroundColor
            ),
        contentAlignment = Alignment.TopStart
    ) {
        Icon(
            imageVector = imageVector,
            contentDescription = contentDescription,
            modifier = Modifier
                .size(innerIconSize)
                .align(Alignment.Center),
            tint = iconTintColor
        )
    }
}
