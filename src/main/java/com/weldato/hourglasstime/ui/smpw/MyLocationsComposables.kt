/*
 * Small Compose pieces for a locations section: a header row that pairs a location icon with a
 * large title, plus standalone star, pin and close icons. The header is a LazyItemScope extension,
 * so it can only be called inside a lazy list item. The icons have no state and take no modifier.
 */
package com.weldato.hourglasstime.ui.smpw

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.ui.theme.HGTheme

@Composable
fun LazyItemScope.LocationsHeader() {
    // The gap between icon and title comes from the theme's default padding. Top alignment keeps
    // the icon level with the first line if the title wraps.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(HGTheme.localPaddings.default),
        verticalAlignment = Alignment.Top
    ) {
        // Header
        Icon(
            imageVector = Icons.Default.LocationOn,
            contentDescription = null
        )

        Text(
            stringResource(R.string.smpw_locations),
            style = MaterialTheme.typography.titleLarge,
        )
    }
}

/**
 * Drawn at a fixed 16 dp with a fixed tint that replaces the surrounding content color.
 */
@Composable
fun StarIcon(isFilled: Boolean) {
    // The flag is not used; the star is always drawn the same way
    Icon(
        imageVector = Icons.Filled.Star,
        contentDescription = null,
        modifier = Modifier.size(16.dp),
        tint = Color(0xFF81D4FA)
    )
}

@Composable
fun LocationOnIcon() {
    // Loads a drawable resource rather than the library vector the header uses.
    Icon(
        painter = painterResource(id = R.drawable.location_on_24px),
        contentDescription = null,
    )
}

@Composable
fun CancelIcon() {
    // The only icon here with a content description, so accessibility services announce it with
    // the shared cancel string.
    Icon(
        imageVector = Icons.Default.Close,
        contentDescription = stringResource(R.string.general_cancel)
    )
}
