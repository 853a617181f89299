/*
 * Renders an HGTag as a Material 3 filter chip whose label and trailing tag icon share the tag's
 * displayColor. Selection state and the click action come from the caller, so the chip never
 * toggles itself; the caller must change selected. Both states use the surface container color, so
 * selection shows only through the leading check icon and the border.
 */
package com.weldato.hourglasstime.ui.utils

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Done
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.models.HGTag

@Composable
fun HGTagFilterChip(
    tag: HGTag,
    selected: Boolean,
    onClick: () -> Unit
) {
    // displayName needs a Context, taken from the composition.
    val context = LocalContext.current

    FilterChip(
        selected = selected,
        onClick = onClick,
        label = {
            Text(
                text = tag.displayName(context),
                style = MaterialTheme.typography.bodySmall.copy(color = tag.displayColor)
            )
        },
        leadingIcon = if (selected) {
            // Unselected chips pass null, dropping the leading slot entirely rather than showing
            // an empty one.
            @Composable {
                Icon(
                    imageVector = Icons.Default.Done,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp)
                )
            }
        } else null,
        trailingIcon = {
            Icon(
                painter = painterResource(R.drawable.outline_sell_24),
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = tag.displayColor
            )
        },
        colors = FilterChipDefaults.filterChipColors(
            containerColor = MaterialTheme.colorScheme
                .surface,
            selectedContainerColor = MaterialTheme.colorScheme.surface,
        ),
        border = FilterChipDefaults.filterChipBorder(
            enabled = true,
            selected = selected,
            selectedBorderColor = MaterialTheme.colorScheme.outline,
            selectedBorderWidth = 1.dp
        )
    )
}
