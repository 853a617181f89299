/*
 * Data for one swipe action: icon, background and tint colors, icon size (40 dp by default),
 * callback and optional accessibility description.
 */
package com.weldato.hourglasstime.ui.common

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

data class SwipeAction(
    val icon: SwipeActionIcon,
    val background: Color,
    val iconTintColor: Color,
    val iconSize: Dp = 40.dp,
    val onAction: () -> Unit,
    val contentDescription: String? = null
)
