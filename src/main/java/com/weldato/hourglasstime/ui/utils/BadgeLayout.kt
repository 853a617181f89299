package com.weldato.hourglasstime.ui.utils

import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.layout
import androidx.compose.ui.unit.dp

/**
 * Lays the content out in a square at least [size] dp wide and high, centred, so a round
 * background behind a short number draws a circle.
 */
fun Modifier.badgeLayout(size: Int): Modifier = layout { measurable, constraints ->
    val placeable = measurable.measure(constraints)
    val side = maxOf(placeable.width, placeable.height, size.dp.roundToPx())
    layout(side, side) {
        placeable.placeRelative((side - placeable.width) / 2, (side - placeable.height) / 2)
    }
}
