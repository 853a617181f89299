package com.weldato.hourglasstime.ui.territories.address

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.weldato.hourglasstime.R

@Composable
internal fun addressesTitle() {
    // The title is read from string resources, so it follows the device locale.
    androidx.compose.material3.Text(
        text = stringResource(id = R.string.schedules_territory_addresses),
    )
}

@Composable
internal fun deleteIcon() {
    // Screen readers announce this delete label, so keep the description set rather than null.
    androidx.compose.material3.Icon(
        painter = androidx.compose.ui.res.painterResource(id = R.drawable.outline_sell_24),
        contentDescription = stringResource(id = R.string.general_delete),
    )
}
