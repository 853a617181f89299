/*
 * Renders one territory address as a list row: a leading round icon ringed in a status color, the
 * last-worked date as overline, the address (optionally with its name) as headline, tags, notes
 * and name below, and on the trailing side the language plus either an add-visit button or a
 * status dropdown. Tapping the row reports the address id through onSelectAddress, and picking a
 * status reports it through onChangeStatus. A remembered flag holds the dropdown's open state: the
 * status chip sets it, and the menu clears it. Two HGGlobals values read at composition decide
 * whether the name is emphasized and whether visits are tracked.
 */
package com.weldato.hourglasstime.ui.territories.address

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.models.TerritoryAddress
import com.weldato.hourglasstime.models.TerritoryAddressStatus
import com.weldato.hourglasstime.repository.HGGlobals
import com.weldato.hourglasstime.ui.common.CircularIcon
import com.weldato.hourglasstime.ui.common.HGHorizontalTagsView
import com.weldato.hourglasstime.ui.common.HGListItem
import com.weldato.hourglasstime.ui.utils.HGLocale
import com.weldato.hourglasstime.ui.utils.LinkifyText
import com.weldato.hourglasstime.ui.utils.formattedLocalDate

@Composable
fun TerritoryAddressListItem(
    address: TerritoryAddress,
    onSelectAddress: (id: Int) -> Unit,
    onChangeStatus: ((TerritoryAddressStatus?) -> Unit)? = null,
    onAddVisit: (() -> Unit)? = null
) {

    val context = LocalContext.current
    // Stays across recompositions; it is true only from a chip tap until the menu is dismissed or
    // an item is picked.
    val expanded = remember { mutableStateOf(false) }
    val emphasizeName = HGGlobals.territoryAddressEmphasizeName
    val trackVisits = HGGlobals.addressVisits
    // Color of the explicit status, or else of the latest visit's status
    val latestStatusColor = remember(address.status, address.visits) {
        // An explicit status always wins; return@remember leaves the lambda early with that
        // status's tint.
        address.status?.let { return@remember it.tintColor }
        // Takes the greatest visit by the visits' own ordering; this yields nothing if visits is
        // null or empty or that visit has no status.
        address.visits?.maxOrNull()?.status?.let { return@remember it.tintColor }
        // With neither source giving a color, the ring below is drawn with Color.Unspecified.
        null
    }
    HGListItem(
        modifier = Modifier.clickable { onSelectAddress(address.id) },
        leadingContent = {
            if (address.doNotCall) {
                // Do-not-call addresses get a red filled circle instead of the status ring, so no
                // status color is shown for them.
                CircularIcon(painter = painterResource(address.painterResourceId),
                    backgroundColor = Color.Red
                )
            } else {
                // Clip, background and border are applied in this order, so the 3dp ring sits
                // inside the 40dp dark circle.
                Box(
                    modifier = Modifier
                        .size(40.dp)
                        .clip(CircleShape)
                        .background(Color.DarkGray)
                        .border(
                            width = 3.dp,
                            color = latestStatusColor ?: Color.Unspecified,
                            shape = CircleShape
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        painter = painterResource(address.painterResourceId),
                        contentDescription = "",
                        modifier = Modifier
                            .size(24.dp)
                            .clip(CircleShape),
                        tint = Color.White
                    )
                }
            }
        },
        overline = address.lastWorked?.let { it.formattedLocalDate() },
        headline = if (emphasizeName && address.name != null) "${address.name}\n$address" else address.toString(),
        supportingContent = {
            Column {
                // For do-not-call addresses the global tag named "dnc" is filtered out, since the
                // red leading icon already shows that state. A tag named "dnc" whose global flag
                // is false is kept.
                val tags = if (address.doNotCall)
                    address.tags?.filterNot { it.global && it.name == "dnc" }
                else
                    address.tags
                // When the tag list is null, no tag row is drawn; an empty list is still passed to
                // the view.
                tags?.let { HGHorizontalTagsView(tags = it) }
                address.notes?.let {
                    LinkifyText(it)
                }
                // The name appears here only when it is not already in the headline, so it is
                // never shown twice.
                if (!emphasizeName) {
                    address.name?.let { Text(text = it) }
                }
            }
        },
        trailingContent = {
            Column(
                horizontalAlignment = Alignment.End
            ) {
                // The language row appears only when lang is non-null. The Min intrinsic width
                // with a fixed 60dp text lets long language names wrap inside that width instead
                // of widening the row.
                address.lang?.let { lang ->
                    Row(
                        modifier = Modifier.width(IntrinsicSize.Min),
                        horizontalArrangement = Arrangement.spacedBy(5.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        Icon(
                            painter = painterResource(id = R.drawable.baseline_translate_24),
                            contentDescription = stringResource(id = R.string.congprofile_language),
                            modifier = Modifier.size(18.dp)
                        )
                        Text(
                            text = HGLocale.localizedLanguageName(context, lang),
                            modifier = Modifier.width(60.dp),
                            fontSize = MaterialTheme.typography.bodySmall.fontSize,
                            softWrap = true
                        )
                    }
                }
                // The add-visit button takes precedence. When visits are tracked and a callback is
                // given, no status dropdown is shown even if onChangeStatus is set. With neither
                // callback, the trailing side shows only the language.
                if ((trackVisits) && (onAddVisit != null)) {
                    Box(
                        modifier = Modifier
                            .size(32.dp)
                            .clip(CircleShape)
                            .background(MaterialTheme.colorScheme.primary)
                            .clickable { onAddVisit() },
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(
                            imageVector = Icons.Default.Add,
                            contentDescription = stringResource(id = R.string.general_new),
                            modifier = Modifier.size(18.dp),
                            tint = MaterialTheme.colorScheme.onPrimary
                        )
                    }
                } else if (onChangeStatus != null) {
                    // Wrapping the content at top-start makes this box the anchor the DropdownMenu
                    // opens against.
                    Box(
                        modifier = Modifier
                            .wrapContentSize(Alignment.TopStart)
                    ) {
                        // clickable comes before padding, so the 4dp padding is also part of the
                        // touch area that opens the menu.
                        Box(
                            modifier = Modifier
                                .clickable(
                                    onClick = { expanded.value = true }
                                )
                                .padding(4.dp),
                            contentAlignment = Alignment.TopStart
                        ) {
                            Row(
                                modifier = Modifier
                                    .height(IntrinsicSize.Min),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // The chip uses only the explicit status, unlike the leading ring,
                                // which falls back to visits. With no status, the background is
                                // Unspecified and the icon falls back to a question mark.
                                Box(
                                    modifier = Modifier
                                        .clip(RoundedCornerShape(4.dp))
                                        .background(address.status?.tintColor ?: Color.Unspecified)
                                        .padding(vertical = 6.dp, horizontal = 8.dp),
                                    contentAlignment = Alignment.Center
                                ) {
                                    Icon(
                                        painter = painterResource(
                                            id =
                                                address.status?.painterResourceId
                                                    ?: R.drawable.question_mark_24px
                                        ),
                                        contentDescription = "",
                                        modifier = Modifier.size(24.dp),
                                        tint = Color.White
                                    )
                                }
                                Spacer(Modifier.width(1.dp))
                                Icon(
                                    Icons.Default.ArrowDropDown,
                                    null
                                )
                            }
                        }
                        // The menu is shown while the flag is true; tapping outside it sets the
                        // flag back to false.
                        DropdownMenu(
                            expanded = expanded.value,
                            onDismissRequest = { expanded.value = false }) {
                            // There is one item per enum entry, in declaration order, including
                            // Unknown.
                            for (status in TerritoryAddressStatus.entries) {
                                // Picking Unknown reports null, which clears the status; any other
                                // entry is reported as itself. The callback runs before the menu
                                // closes.
                                DropdownMenuItem(
                                    text = { Text(stringResource(status.stringResourceId)) },
                                    onClick = {
                                        onChangeStatus(if (status == TerritoryAddressStatus.Unknown) null else status)
                                        expanded.value = false
                                    }
                                )
                            }
                        }
                    }
                }
            }
        }
    )
}
