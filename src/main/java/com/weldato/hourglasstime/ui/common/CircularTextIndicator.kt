/*
 * Draws a short string centred inside a filled circle of a fixed size, with its text style,
 * colours and size defaulting to theme values. The Box sizes, clips and fills the circle, and the
 * Text child sits centred within it. A preview shows it with "0" inside PreviewHelper.
 */
package com.weldato.hourglasstime.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.weldato.hourglasstime.ui.helpers.PreviewHelper
import com.weldato.hourglasstime.ui.theme.HGTheme

/**
 * The defaults read MaterialTheme, so they resolve inside composition. textColor always wins over
 * any colour set in textStyle, because the style is copied with that colour.
 */
@Composable
fun CircularTextIndicator(
    //Text to display
    text: String,
    // Text style
    textStyle: TextStyle = MaterialTheme.typography.titleLarge,
    // Text color
    textColor: Color = MaterialTheme.colorScheme.onPrimary,
    // Background color
    backgroundColor: Color = Color.DarkGray,
    // Size of the circle
    circleSize: Dp = 40.dp,
) {
    // Clip must come before background so the fill is painted inside the circle. With the order
    // swapped, the whole square would be filled.
    Box(
        modifier = Modifier
            // Base
            .size(circleSize)
            // Clip to circle
            .clip(CircleShape)
            // Draw the background
            .background(backgroundColor),
        // Align all items to the start
        contentAlignment = Alignment.TopStart
    ) {
        // The child's own align(Center) overrides the box's TopStart alignment. Text wider than
        // the circle minus the tiny padding is cut off at the circle's edge.
        Text(
            modifier = Modifier
                .align(Alignment.Center)
                // Padding
                .padding(HGTheme.localPaddings.tiny),
            // Text to display
            text = text,
            // Style
            style = textStyle.copy(color = textColor),
        )
    }
}

@Preview
@Composable
private fun CircularTextIndicator_Preview() {
    PreviewHelper {
        CircularTextIndicator(
            text = "0"
        )
    }
}
