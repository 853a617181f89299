/*
 * Shows the caller's schedule slots that start after the current moment, grouped by their dateTime
 * value, with a dropdown choosing which group is listed. Filtering, grouping and sorting run again
 * on every recomposition, while the open flag and the selected key are remembered state. The
 * selection is reset to the first key whenever the key list changes. Each listed slot is handed to
 * ShiftSlotRow together with the claim data and callback.
 */
package com.weldato.hourglasstime.ui.smpw

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.weldato.hourglasstime.models.SmpwSchedule
import com.weldato.hourglasstime.models.SmpwUser
import java.time.LocalDateTime

/** Lists upcoming slots grouped by date-time; a dropdown picks which date-time's slots appear below. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ShiftFinderSlots(
    available: List<SmpwSchedule>,
    claimed: Set<Int>,
    usersById: Map<Int, SmpwUser>,
    onClaim: (SmpwSchedule) -> Unit,
) {
    // Read once per recomposition, so every slot is compared against the same instant; isAfter is
    // strict, so a slot starting exactly now is dropped.
    val now = LocalDateTime.now()
    val upcoming = available.filter {
        LocalDateTime.of(it.localDate, it.localTime).isAfter(now)
    }
    // groupBy keeps each group's slots in their original list order.
    val slotsByDate = upcoming.groupBy { it.dateTime }
    val dates = slotsByDate.keys.sorted()
    // Returning here renders nothing at all.
    if (dates.isEmpty()) return

    var dropdownExpanded by remember { mutableStateOf(false) }
    // Keyed on dates, so a new list (for example after a slot expires) resets the selection to the
    // earliest key.
    var selectedSlot by remember(dates) { mutableStateOf(dates.first()) }
    // The selection always comes from dates, so the empty fallback only guards the map lookup.
    val slotsForSelection = slotsByDate[selectedSlot] ?: emptyList()

    ExposedDropdownMenuBox(
        expanded = dropdownExpanded,
        onExpandedChange = { dropdownExpanded = !dropdownExpanded },
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
    ) {
        // Read-only display of the current key; the menu below is the only way to change it.
        OutlinedTextField(
            value = selectedSlot,
            onValueChange = {},
            readOnly = true,
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = dropdownExpanded) },
            modifier = Modifier.menuAnchor().fillMaxWidth(),
        )
        ExposedDropdownMenu(
            expanded = dropdownExpanded,
            onDismissRequest = { dropdownExpanded = false },
        ) {
            dates.forEach { date ->
                DropdownMenuItem(
                    text = { Text(date) },
                    onClick = {
                        selectedSlot = date
                        dropdownExpanded = false
                    },
                )
            }
        }
    }

    slotsForSelection.forEach { slot ->
        ShiftSlotRow(slot, slotsForSelection, claimed, usersById, onClaim)
        HorizontalDivider()
    }
}
