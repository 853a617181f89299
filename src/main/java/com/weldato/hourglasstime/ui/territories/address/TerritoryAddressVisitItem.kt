/*
 * Draws one visit as a tappable list row, with the visit time as its headline, a status icon whose
 * image, description and tint all come from the visit status, and the notes beneath it when
 * present.
 */
package com.weldato.hourglasstime.ui.territories.address

import androidx.compose.foundation.clickable
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource

import com.weldato.hourglasstime.models.TerritoryAddressVisit
import com.weldato.hourglasstime.ui.common.HGListItem

@Composable
fun TerritoryAddressVisitItem(
    visit: TerritoryAddressVisit,
    onTap: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The click handler is appended to the caller's modifier, so a tap anywhere on the row calls
    // onTap.
    HGListItem(
        modifier = modifier
            .clickable(onClick = onTap),
        headline = visit.occurredAt,
        leadingContent = {
            Icon(
                painter = painterResource(visit.status.painterResourceId),
                contentDescription = stringResource(visit.status.stringResourceId),
                tint = visit.status.tintColor
            )
        },
        supportingContent = visit.notes?.let {
            {
                // When notes are null, let yields null, so the row gets no supporting slot rather
                // than an empty Text.
                Text(text = it)
            }
        }
    )
}
