package com.weldato.hourglasstime.ui.common

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.weldato.hourglasstime.ui.theme.HGTheme

/**
 * A full-width divider between rows.
 */
@Composable
fun HGDivider() {
    HorizontalDivider()
}

/**
 * A divider between list items, inset on the start side past the items' leading icon.
 */
@Composable
fun HGDividerInsetListItem() {
    HorizontalDivider(Modifier.padding(start = HGTheme.localPaddings.default + 40.dp))
}
