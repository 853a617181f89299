/*
 * Shows a sort button that opens a dropdown with six sort choices: name, date assigned and last
 * date completed, each offered with reverseDirection false (up arrow) and true (down arrow). The
 * menu does not keep the chosen sort itself. It reads the current choice from the sort parameter
 * and reports a new ListSort through onChangeSort, so the caller must pass the updated sort back
 * in for the check mark to move. The only state the menu owns is whether it is open.
 */
package com.weldato.hourglasstime.ui.territories

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.ui.common.ArrowDownIcon
import com.weldato.hourglasstime.ui.common.ArrowUpIcon

/**
 * Choosing an item always builds a fresh ListSort from a fixed property and direction pair, then
 * closes the menu, so the previous sort never influences the new one.
 */
@Composable
fun TerritorySortMenu(
    sort: TerritoryServantViewModel.ListSort,
    onChangeSort: (TerritoryServantViewModel.ListSort) -> Unit,
) {
    // The open flag is remembered so it survives recomposition, but it starts closed again
    // whenever the composable re-enters composition.
    var expanded by remember { mutableStateOf(false) }
    // Toggles rather than opens, so tapping the button while the menu is showing closes it.
    IconButton(
        onClick = { expanded = !expanded }
    ) {
        Icon(
            painter = painterResource(id = R.drawable.baseline_sort_24),
            contentDescription = stringResource(id = R.string.general_sort),
            modifier = Modifier.padding(start = 10.dp)
        )

        // The menu is declared inside the button's content so it is anchored to the button.
        // Dismissing by tapping outside only closes it and leaves the sort unchanged.
        DropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false },
        ) {
            // Name with reverseDirection false. Each item below follows this shape and differs
            // only in the property, the direction flag and the arrow icon.
            DropdownMenuItem(
                text = { Text(stringResource(R.string.general_name)) },
                onClick = {
                    onChangeSort(
                        TerritoryServantViewModel.ListSort(TerritoryServantViewModel.TerritorySort.Name, false)
                    )
                    expanded = false
                },
                leadingIcon = { ArrowUpIcon() },
                trailingIcon = {
                    if (sort.property == TerritoryServantViewModel.TerritorySort.Name
                        && !sort.reverseDirection
                    ) {
                        // The check needs both fields to match. For example, ListSort(Name, true)
                        // checks only the second item, not this one. Because the six pairs are all
                        // different, at most one item is ever checked.
                        Icon(
                            imageVector = Icons.Default.Check,
                            contentDescription = null,
                        )
                    }
                },
            )
            // Same label as the item above, but sends reverseDirection true, so only the arrow
            // icon tells the two apart.
            DropdownMenuItem(
                text = { Text(stringResource(R.string.general_name)) },
                onClick = {
                    onChangeSort(
                        TerritoryServantViewModel.ListSort(TerritoryServantViewModel.TerritorySort.Name, true)
                    )
                    expanded = false
                },
                leadingIcon = { ArrowDownIcon() },
                trailingIcon = {
                    if (
                        sort.property == TerritoryServantViewModel.TerritorySort.Name
                        && sort.reverseDirection
                    ) {
                        Icon(
                            imageVector = Icons.Default.Check,
                            contentDescription = null
                        )
                    }
                },
            )
            // Sorts by the Assigned property without reversing. The label comes from the date
            // assigned string resource.
            DropdownMenuItem(
                text = { Text(stringResource(R.string.schedules_territory_s13_date_assigned)) },
                onClick = {
                    onChangeSort(
                        TerritoryServantViewModel.ListSort(TerritoryServantViewModel.TerritorySort.Assigned, false)
                    )
                    expanded = false
                },
                leadingIcon = { ArrowUpIcon() },
                trailingIcon = {
                    if (sort.property == TerritoryServantViewModel.TerritorySort.Assigned
                        && !sort.reverseDirection
                    ) {
                        // Shown only for Assigned with reverseDirection false.
                        Icon(
                            imageVector = Icons.Default.Check,
                            contentDescription = null
                        )
                    }
                },
            )
            // Reversed Assigned sort, marked with the down arrow.
            DropdownMenuItem(
                text = { Text(stringResource(R.string.schedules_territory_s13_date_assigned)) },
                onClick = {
                    onChangeSort(
                        TerritoryServantViewModel.ListSort(TerritoryServantViewModel.TerritorySort.Assigned, true)
                    )
                    expanded = false
                },
                leadingIcon = { ArrowDownIcon() },
                trailingIcon = {
                    if (
                        sort.property == TerritoryServantViewModel.TerritorySort.Assigned
                        && sort.reverseDirection
                    ) {
                        Icon(
                            imageVector = Icons.Default.Check,
                            contentDescription = null
                        )
                    }
                },
            )
            // Sorts by the Completed property without reversing. The label comes from the last
            // date completed string resource.
            DropdownMenuItem(
                text = { Text(stringResource(R.string.schedules_territory_s13_last_date_completed)) },
                onClick = {
                    onChangeSort(
                        TerritoryServantViewModel.ListSort(TerritoryServantViewModel.TerritorySort.Completed, false)
                    )
                    expanded = false
                },
                leadingIcon = { ArrowUpIcon() },
                trailingIcon = {
                    if (sort.property == TerritoryServantViewModel.TerritorySort.Completed
                        && !sort.reverseDirection
                    ) {
                        // Shown only for Completed with reverseDirection false.
                        Icon(
                            imageVector = Icons.Default.Check,
                            contentDescription = null,
                        )
                    }
                },
            )
            // Reversed Completed sort. This is the last of the six choices.
            DropdownMenuItem(
                text = { Text(stringResource(R.string.schedules_territory_s13_last_date_completed)) },
                onClick = {
                    onChangeSort(
                        TerritoryServantViewModel.ListSort(TerritoryServantViewModel.TerritorySort.Completed, true)
                    )
                    expanded = false
                },
                leadingIcon = { ArrowDownIcon() },
                trailingIcon = {
                    if (
                        sort.property == TerritoryServantViewModel.TerritorySort.Completed
                        && sort.reverseDirection
                    ) {
                        // Shown only for Completed with reverseDirection true. If sort holds a
                        // property other than the three listed, no item shows a check.
                        Icon(
                            imageVector = Icons.Default.Check,
                            contentDescription = null
                        )
                    }
                },
            )
        }
    }
}
