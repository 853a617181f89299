/*
 * Renders one block per time period: a label row, then a row of toggle buttons for every day of
 * the week, with dividers between blocks. A day's checked state combines saved availability,
 * pending additions and pending removals, each matched on time, duration and ISO day number. A day
 * is enabled only when this period's zone defaults list it. Toggles are passed to
 * onAvailabilityToggled along with the current state and callback.
 */
package com.weldato.hourglasstime.ui.smpw

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.IconToggleButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import java.time.DayOfWeek
import java.time.format.TextStyle
import java.util.Locale

@Composable
internal fun SmpwAvailability(availability: SmpwUiState.Ready.Availability, onUpdateAvailability: (SmpwUiState.Ready.Availability) -> Unit) {
    availability.availabilities.forEachIndexed { index, it ->
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(it.timePeriod)
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically
        ) {
            DayOfWeek.entries.forEach { day ->
                val dayOfWeek = it.zoneDefaultsDaysOfWeek.find { it.dayOfWeek == day }
                // Pending additions are searched before saved availability. day.value runs from 1
                // for Monday to 7 for Sunday, so dow must use the same numbering.
                val existingAvailability = availability.userAvailabilityToAdd.find { ua -> ua.time == it.time && ua.duration == it.duration && ua.dow == day.value }
                    ?: availability.smpwMy.availability.find { ua -> ua.time == it.time && ua.duration == it.duration && ua.dow == day.value }
                // A match here overrides the lookup above: a saved Monday entry that is also
                // pending removal shows as unchecked.
                val availabilityToToggle = availability.userAvailabilityToRemove.find { ua -> ua.time == it.time && ua.duration == it.duration && ua.dow == day.value }

                // The narrow name in the default locale, such as "M" for Monday in English.
                val text = day.getDisplayName(TextStyle.NARROW, Locale.getDefault())
                // Selected when saved or pending addition, and not pending removal
                val checked = existingAvailability != null && availabilityToToggle == null
                val enabled = dayOfWeek != null
                val colors = IconButtonDefaults.iconToggleButtonColors(
                    checkedContainerColor = MaterialTheme.colorScheme.primary,
                    checkedContentColor = MaterialTheme.colorScheme.onPrimary
                )
                // Keyed on every captured value so the lambda is rebuilt, instead of keeping stale
                // state, when any of them changes.
                val onCheckedChange: (Boolean) -> Unit = remember(dayOfWeek, onUpdateAvailability, availability, existingAvailability) {
                    { newChecked ->
                        onAvailabilityToggled(dayOfWeek, onUpdateAvailability, availability, existingAvailability, newChecked)
                    }
                }
                IconToggleButton(checked = checked, onCheckedChange = onCheckedChange, enabled = enabled, colors = colors) { Text(text) }
            }
        }

        // Adds a divider only between blocks: with three periods, indices 0 and 1 get one and the
        // last gets none.
        if (index < availability.availabilities.size - 1) {
            HorizontalDivider()
        }
    }
}
