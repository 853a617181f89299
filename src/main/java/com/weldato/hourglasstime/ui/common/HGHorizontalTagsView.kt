package com.weldato.hourglasstime.ui.common

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.weldato.hourglasstime.models.HGTag
import com.weldato.hourglasstime.ui.theme.HGTheme

/**
 * The tags side by side in one row that scrolls sideways when it is wider than the screen.
 */
@Composable
fun HGHorizontalTagsView(
    modifier: Modifier = Modifier,
    tags: List<HGTag>,
) {
    Row(
        modifier = modifier.horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(HGTheme.localPaddings.tiny),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        tags.forEach { HGTagView(it) }
    }
}
