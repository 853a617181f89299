/*
 * Draws one public-witnessing default as a full-width row, with its localized day and time on the
 * left and an availability switch on the right. The extension function passes the list, UI state
 * and both callbacks into DefaultItemsContent, finds the item's position with indexOf, and invokes
 * it with that index. Toggling the switch first calls setAvailability to compute the new list of
 * availabilities for this default and the chosen state. It then hands that result to
 * onSetAvailability, so the switch only moves once uiState is updated.
 */
package com.weldato.hourglasstime.ui.publicWitnessing

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.weldato.hourglasstime.models.PublicWitnessingAvailability
import com.weldato.hourglasstime.models.PublicWitnessingDefault

private class DefaultItemsContent(
    private val items: List<PublicWitnessingDefault>,
    private val uiState: PublicWitnessingMyAvailabilityViewModel.UIState,
    private val setAvailability: (PublicWitnessingDefault, Boolean) -> List<PublicWitnessingAvailability>,
    private val onSetAvailability: (List<PublicWitnessingAvailability>) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // indexOf gives the first equal element, so an item missing from the list yields -1 and
        // this lookup throws.
        val pwd = items[index]
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(text = pwd.localizedDayAndTime)
            // A default with no entry in myAvailability shows as off.
            Switch(
                checked = uiState.myAvailability[pwd] ?: false,
                onCheckedChange = { isAvailable ->
                    onSetAvailability(
                        setAvailability(pwd, isAvailable),
                    )
                },
            )
        }
    }
}

/**
 * The row of [item], one of the location's defaults in [before].
 */
@Composable
fun LazyItemScope.PublicWitnessingDefaultItem(
    item: PublicWitnessingDefault,
    before: List<PublicWitnessingDefault>,
    uiState: PublicWitnessingMyAvailabilityViewModel.UIState,
    setAvailability: (PublicWitnessingDefault, Boolean) -> List<PublicWitnessingAvailability>,
    onSetAvailability: (List<PublicWitnessingAvailability>) -> Unit,
) = DefaultItemsContent(before, uiState, setAvailability, onSetAvailability)(this, before.indexOf(item))
