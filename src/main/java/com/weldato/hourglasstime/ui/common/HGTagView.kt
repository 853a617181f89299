/*
 * Draws a tag as a tag icon followed by its name, with both shown in the tag's display color.
 */
package com.weldato.hourglasstime.ui.common

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.models.HGTag
import com.weldato.hourglasstime.ui.theme.HGTheme

/**
 * Emits the icon and the text as sibling nodes with no wrapping layout, so the caller's Row or
 * other container decides how they are arranged.
 */
@Composable
fun HGTagView(
    tag: HGTag,
    textStyle: TextStyle = MaterialTheme.typography.bodySmall,
) {
    val context = LocalContext.current

    // The icon has no content description, so accessibility services skip it and the text beside
    // it carries the meaning; its size reuses the theme's default padding value.
    Icon(
        painter = painterResource(R.drawable.outline_sell_24),
        contentDescription = null,
        modifier = Modifier.size(HGTheme.localPaddings.default),
        tint = tag.displayColor
    )
    Text(
        text = tag.displayName(context),
        style = textStyle.copy(color = tag.displayColor),
    )
}
