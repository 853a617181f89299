/*
 * Shows a sort icon button that opens a dropdown where the user picks one address sort order and
 * toggles address-status and tag filters. Check marks are drawn from the sort and filter values in
 * `uiState`. Every change goes out through `onChangeAddressSort` or `onChangeAddressFilter`, so
 * the menu holds no selection of its own. The only local state is whether the menu is open, and
 * every enabled item closes it after reporting. Tag options are gathered from the tags on the
 * current addresses and ordered by a locale-aware collator.
 */
package com.weldato.hourglasstime.ui.territories.address

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Sort
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.models.HGTag
import com.weldato.hourglasstime.models.TerritoryAddressStatus
import com.weldato.hourglasstime.ui.territories.TerritoryDetailViewModel
import com.weldato.hourglasstime.ui.utils.HGLocale

/**
 * Stateless apart from the open flag: a selection appears checked only after the caller passes
 * back a `uiState` that reflects it.
 */
@Composable
fun TerritoryAddressSortFilterMenu(
    uiState: TerritoryDetailViewModel.UIState,
    onChangeAddressFilter: (Set<HGTag>?, Set<TerritoryAddressStatus>?) -> Unit,
    onChangeAddressSort: (TerritoryDetailViewModel.TerritoryAddressSort) -> Unit
) {
    // Kept with `remember`, not `rememberSaveable`, so the open flag survives recomposition but
    // not recreation of the composition.
    val showMenu = remember { mutableStateOf(false) }
    // Passed to `displayName` for both sorting and rendering tag labels.
    val context = LocalContext.current

    // Keyed on `uiState.addresses`, so the tag list is rebuilt only when the address list changes.
    // Addresses with null tags add nothing, `toSet` drops duplicate tags, and the collator orders
    // the display names by locale rules.
    val sortedTags = remember(uiState.addresses) {
        uiState.addresses.flatMap { address ->
            address.tags ?: emptyList()
        }.toSet().sortedWith { t1, t2 ->
            HGLocale.collator.compare(t1.displayName(context), t2.displayName(context))
        }
    }

    // The button and the menu share this `Box`, so the dropdown opens anchored to the button.
    Box(contentAlignment = Alignment.TopStart) {
        IconButton(
            onClick = { showMenu.value = true },
            content = {
                Icon(Icons.AutoMirrored.Filled.Sort, contentDescription = null)
            }
        )
        // Visibility comes entirely from `showMenu`; tapping outside the menu sets it to false.
        DropdownMenu(
            expanded = showMenu.value,
            onDismissRequest = { showMenu.value = false }
        ) {
            // Disabled, no-op item that serves as the heading of the sort section.
            DropdownMenuItem(
                text = { Text(stringResource(R.string.territory_address_sort)) },
                onClick = {},
                enabled = false
            )
            // Each sort item shows a check only when `uiState.addressSort` equals its own value.
            // At most one sort item is checked, and none if the current sort is a value without an
            // item here.
            DropdownMenuItem(
                text = { Text(stringResource(R.string.territory_address_by_sort_address)) },
                leadingIcon = {
                    Icon(
                        painter = painterResource(R.drawable.outline_sort_by_alpha_24),
                        contentDescription = null
                    )
                },
                trailingIcon = {
                    if (uiState.addressSort == TerritoryDetailViewModel.TerritoryAddressSort.Address)
                        Icon(Icons.Default.Check, contentDescription = null)
                },
                onClick = {
                    onChangeAddressSort(TerritoryDetailViewModel.TerritoryAddressSort.Address)
                    showMenu.value = false
                }
            )
            // Same pattern as the address item, for ascending date order.
            DropdownMenuItem(
                text = { Text(stringResource(R.string.territory_address_by_sort_date_ascending)) },
                leadingIcon = {
                    Icon(
                        imageVector = ImageVector.vectorResource(R.drawable.outline_calendar_arrow_up_24),
                        contentDescription = null
                    )
                },
                trailingIcon = {
                    if (uiState.addressSort == TerritoryDetailViewModel.TerritoryAddressSort.DateAscending)
                        Icon(Icons.Default.Check, contentDescription = null)
                },
                onClick = {
                    onChangeAddressSort(TerritoryDetailViewModel.TerritoryAddressSort.DateAscending)
                    showMenu.value = false
                }
            )
            // Same pattern, for descending date order.
            DropdownMenuItem(
                text = { Text(stringResource(R.string.territory_address_by_sort_date_descending)) },
                leadingIcon = {
                    Icon(
                        imageVector = ImageVector.vectorResource(R.drawable.outline_calendar_arrow_down_24),
                        contentDescription = null
                    )
                },
                trailingIcon = {
                    if (uiState.addressSort == TerritoryDetailViewModel.TerritoryAddressSort.DateDescending)
                        Icon(Icons.Default.Check, contentDescription = null)
                },
                onClick = {
                    onChangeAddressSort(TerritoryDetailViewModel.TerritoryAddressSort.DateDescending)
                    showMenu.value = false
                }
            )
            // Same pattern, for ascending language order.
            DropdownMenuItem(
                text = { Text(stringResource(R.string.territory_address_by_sort_language_ascending)) },
                leadingIcon = {
                    Icon(
                        painter = painterResource(R.drawable.outline_language_24),
                        contentDescription = null
                    )
                },
                trailingIcon = {
                    if (uiState.addressSort == TerritoryDetailViewModel.TerritoryAddressSort.LanguageAscending)
                        Icon(Icons.Default.Check, contentDescription = null)
                },
                onClick = {
                    onChangeAddressSort(TerritoryDetailViewModel.TerritoryAddressSort.LanguageAscending)
                    showMenu.value = false
                }
            )
            // Same pattern, for descending language order; it uses a different language icon than
            // the ascending item.
            DropdownMenuItem(
                text = { Text(stringResource(R.string.territory_address_by_sort_language_descending)) },
                leadingIcon = {
                    Icon(
                        painter = painterResource(R.drawable.baseline_language_24),
                        contentDescription = null
                    )
                },
                trailingIcon = {
                    if (uiState.addressSort == TerritoryDetailViewModel.TerritoryAddressSort.LanguageDescending)
                        Icon(Icons.Default.Check, contentDescription = null)
                },
                onClick = {
                    onChangeAddressSort(TerritoryDetailViewModel.TerritoryAddressSort.LanguageDescending)
                    showMenu.value = false
                }
            )

            // Splits the sort choices from the filter choices below.
            HorizontalDivider()
            DropdownMenuItem(
                text = { Text(stringResource(R.string.territory_address_filter)) },
                onClick = {},
                enabled = false
            )
            // Sends null for both the tag and status arguments.
            DropdownMenuItem(
                text = { Text(stringResource(R.string.territory_address_filter_reset)) },
                onClick = {
                    onChangeAddressFilter(null, null)
                    showMenu.value = false
                }
            )
            // Lists every `TerritoryAddressStatus` in declaration order, not only statuses present
            // on the current addresses.
            for (status in TerritoryAddressStatus.entries) {
                // A null filter or a null status set counts as unchecked rather than failing.
                val checked = uiState.addressFilter?.status?.contains(status) == true
                // Every status except `Unknown` uses its own string resource; `Unknown` borrows
                // the general "none" label.
                val label = stringResource(
                    if (status == TerritoryAddressStatus.Unknown) {
                        R.string.general_none
                    } else {
                        status.stringResourceId
                    }
                )
                // Tapping toggles this one status and sends null as the tag argument. For example,
                // with current statuses {A}, tapping B sends {A, B}, and tapping A sends {}.
                DropdownMenuItem(
                    text = { Text(label) },
                    trailingIcon = {
                        if (checked)
                            Icon(Icons.Default.Check, contentDescription = null)
                    },
                    onClick = {
                        onChangeAddressFilter(
                            null,
                            uiState.addressFilter?.status.orEmpty().let { currentSet ->
                                if (checked) {
                                    // Removing the last status sends an empty set, not null, so
                                    // this differs from the reset item.
                                    currentSet - status
                                } else {
                                    // `orEmpty` above lets the first selection start from an empty
                                    // set when no filter exists yet.
                                    currentSet + status
                                }
                            }
                        )
                        showMenu.value = false
                    }
                )
            }
            // The global "dnc" tag is not offered as a filter option
            for (tag in sortedTags.filterNot { it.global && it.name == "dnc" }) {
                // Tags are compared by equality against the filter's tag set; a null filter or
                // null tag set means unchecked.
                val checked = uiState.addressFilter?.tags?.contains(tag) == true
                // The leading tag icon is tinted with the tag's own display color at 18 dp.
                DropdownMenuItem(
                    text = { Text(tag.displayName(context)) },
                    leadingIcon = {
                        Icon(
                            painterResource(R.drawable.outline_sell_24),
                            contentDescription = null,
                            modifier = Modifier.size(18.dp),
                            tint = tag.displayColor
                        )
                    },
                    trailingIcon = {
                        if (checked)
                            Icon(Icons.Default.Check, contentDescription = null)
                    },
                    onClick = {
                        onChangeAddressFilter(
                            uiState.addressFilter?.tags.orEmpty().let { currentSet ->
                                if (checked) {
                                    // Mirrors the status toggle: it sends the updated tag set and
                                    // null for statuses. With tags {X}, tapping X sends an empty
                                    // set.
                                    currentSet - tag
                                } else {
                                    // Only tags present on the current addresses can be added this
                                    // way, because the options come from `sortedTags`.
                                    currentSet + tag
                                }
                            },
                            null
                        )
                        showMenu.value = false
                    }
                )
            }
        }
    }
}
