/*
 * Holds one icon composable that draws the outline directions drawable, kept as a top-level value
 * so the same lambda is reused.
 */
package com.weldato.hourglasstime.ui.common

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource

import com.weldato.hourglasstime.R

/**
 * The content description is a fixed English literal rather than a string resource, so it is not
 * translated.
 */
@Suppress("RedundantVisibilityModifier", "RedundantUnitReturnType", "LocalVariableName", "RedundantSemicolon", "PropertyName", "UnnecessaryOptInAnnotation")
val directionsIcon: @Composable () -> Unit = {
    Icon(
        painter = painterResource(R.drawable.outline_directions_24),
        contentDescription = "Directions",
    )
}
