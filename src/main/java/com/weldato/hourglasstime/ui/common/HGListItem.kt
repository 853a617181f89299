/*
 * Wraps Material3 ListItem so callers pass plain strings and optional slots. Each optional string
 * or slot left null is handed on as null, so ListItem leaves that part out and the row stays
 * compact.
 */
package com.weldato.hourglasstime.ui.common

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter

/**
 * A list row: an optional leading image ([painter]) or [leadingContent], an overline, the headline,
 * supporting text and/or content below it, and trailing content.
 */
@Composable
fun HGListItem(
    painter: Painter? = null,
    modifier: Modifier = Modifier,
    overline: String? = null,
    headline: String? = null,
    supportingText: String? = null,
    leadingContent: (@Composable () -> Unit)? = null,
    supportingContent: (@Composable () -> Unit)? = null,
    trailingContent: (@Composable () -> Unit)? = null,
) {
    // headlineContent is always given and simply draws nothing when headline is null. When both
    // leadingContent and painter are set, leadingContent wins, and a painter alone becomes an
    // undescribed Icon.
    ListItem(
        headlineContent = { headline?.let { Text(it) } },
        modifier = modifier,
        overlineContent = overline?.let { { Text(it) } },
        supportingContent = if (supportingText == null && supportingContent == null) null else {
            {
                // Supporting text sits above supportingContent when both are set, e.g. an event's
                // dates above its custom body. When both are null the whole slot is left out.
                Column {
                    supportingText?.let { Text(it) }
                    supportingContent?.invoke()
                }
            }
        },
        leadingContent = leadingContent ?: painter?.let { { Icon(painter = it, contentDescription = null) } },
        trailingContent = trailingContent,
    )
}
