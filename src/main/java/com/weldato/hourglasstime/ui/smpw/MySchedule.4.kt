/*
 * Shows a read-only dropdown for choosing one time slot of a date. The map's key order sets the
 * menu order and serves as the selection key, and each label comes from the first schedule of a
 * slot. The selection and the open flag are remembered per date string, so a new date resets both
 * to the first slot and a closed menu.
 */
package com.weldato.hourglasstime.ui.smpw

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.weldato.hourglasstime.models.SmpwSchedule
import com.weldato.hourglasstime.ui.utils.localizedTimeRange

// Time-slot picker of the shift finder: the read-only field shows the time range
// of the selected slot, and the menu lists every slot to pick from.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ShiftFinderSlots(
    dateWeekday: String,
    slotsByTime: Map<String, List<SmpwSchedule>>
) {
    val slotKeys = slotsByTime.keys.toList()
    val defaultSlot = slotKeys.firstOrNull() ?: ""

    var selectedSlot by remember(dateWeekday) { mutableStateOf(defaultSlot) }
    var slotMenuExpanded by remember(dateWeekday) { mutableStateOf(false) }

    val slotSchedules = slotsByTime[selectedSlot] ?: emptyList()

    ExposedDropdownMenuBox(
        expanded = slotMenuExpanded,
        onExpandedChange = { slotMenuExpanded = it },
    ) {
        val defaultSchedule = slotSchedules.firstOrNull()
        val slotLabel = defaultSchedule?.let {
            // The end time is the start plus the duration in minutes, e.g. start 09:00 with
            // duration 90 gives 09:00–10:30.
            localizedTimeRange(it.localTime, it.localTime.plusMinutes(it.duration.toLong()))
        } ?: ""

        OutlinedTextField(
            value = slotLabel,
            onValueChange = {},
            modifier = Modifier.fillMaxWidth().menuAnchor(
                ExposedDropdownMenuAnchorType.PrimaryNotEditable,
                enabled = true,
            ),
            readOnly = true,
            textStyle = MaterialTheme.typography.bodyMedium,
            trailingIcon = {
                ExposedDropdownMenuDefaults.TrailingIcon(expanded = slotMenuExpanded)
            },
        )

        ExposedDropdownMenu(
            expanded = slotMenuExpanded,
            onDismissRequest = { slotMenuExpanded = false },
        ) {
            slotKeys.forEach { slotKey ->
                val first = slotsByTime[slotKey]!!.first()
                val label = localizedTimeRange(
                    first.localTime,
                    first.localTime.plusMinutes(first.duration.toLong()),
                )
                DropdownMenuItem(
                    text = { Text(label) },
                    onClick = {
                        selectedSlot = slotKey
                        slotMenuExpanded = false
                    },
                )
            }
        }
    }
}
