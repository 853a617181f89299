/*
 * Shows an empty-state placeholder: a 48 dp outline assignment icon above a semibold message,
 * centred horizontally in a column. The icon is tinted with the current content colour at 60%
 * alpha so it looks softer than the text, and it reuses the message as its content description.
 */
package com.weldato.hourglasstime.ui.utils

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.weldato.hourglasstime.R

@Composable
fun HGEmptyView(message: String) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Icon(
            painterResource(R.drawable.outline_assignment_24),
            contentDescription = message,
            modifier = Modifier.size(48.dp),
            tint = LocalContentColor.current.copy(alpha = 0.6f),
        )

        Text(
            message,
            fontWeight = FontWeight.SemiBold,
        )
    }
}
