/*
 * Supplies two small reusable composables: a Material 3 text showing the localized territory
 * addresses title, and a delete icon with a localized label.
 */
package com.weldato.hourglasstime.ui.territories.address

import androidx.compose.material.icons.filled.Delete
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.weldato.hourglasstime.R

@Composable
internal fun addressesTitle() {
    androidx.compose.material3.Text(
        text = stringResource(id = R.string.schedules_territory_addresses),
    )
}

@Composable
internal fun deleteIcon() {
    androidx.compose.material3.Icon(
        imageVector = androidx.compose.material.icons.Icons.Default.Delete,
        contentDescription = stringResource(id = R.string.general_delete),
    )
}
