/*
 * A TextButton showing the current number with a drop-down arrow, whose menu lists every integer
 * from min to max inclusive. Only the open state lives here. The chosen value goes out through
 * onSelected, and the caller must feed it back as selected, or the button keeps showing the old
 * number.
 */
package com.weldato.hourglasstime.ui.common

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue

/**
 * A button showing [selected] that opens a menu of the numbers [min] through [max].
 */
@Composable
fun NumericDropdown(
    min: Int,
    max: Int,
    selected: Int,
    onSelected: (Int) -> Unit,
) {
    // remember keeps the open state across recomposition but not across a configuration change, so
    // a rotation closes the menu.
    var expanded by remember { mutableStateOf(false) }
    // If min > max the range is empty and the menu opens with no items. The profile screen uses
    // 1..72, which gives 72 items, and 0..60, which gives 61.
    TextButton(onClick = { expanded = true }) {
        Text(selected.toString())
        Icon(Icons.Default.ArrowDropDown, contentDescription = null)
        // Inside the button's content so the menu is anchored to the button.
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            (min..max).forEach { value ->
                DropdownMenuItem(
                    text = { Text(value.toString()) },
                    onClick = {
                        onSelected(value)
                        expanded = false
                    },
                )
            }
        }
    }
}
