/*
 * Renders one waitlist entry as a Compose row. The entry's instant string is parsed to a UTC
 * wall-clock time and combined with its duration into a date and time-range label, shown beside a
 * delete icon. Deletion goes through a confirmation dialog whose visibility lives in remembered
 * local state, so the caller's onDelete runs only after the user confirms.
 */
package com.weldato.hourglasstime.ui.smpw

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.weldato.hourglasstime.models.SmpwUser
import com.weldato.hourglasstime.models.SmpwZoneWaitlist
import com.weldato.hourglasstime.ui.theme.HGTheme
import com.weldato.hourglasstime.ui.utils.formattedLocalDate
import com.weldato.hourglasstime.ui.utils.localizedTimeRange
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneOffset

// One row showing a waitlist entry's date and time, the user's name when the entry
// belongs to someone else, a delete control and a confirmation dialog.

@Composable
internal fun WaitlistEntryRow(
    waitlist: SmpwZoneWaitlist,
    userMap: Map<Int, SmpwUser>,
    selfId: Int,
    onDelete: () -> Unit,
) {
    // Null when userMap has no entry for this userId, and the name line is then left out.
    val user = userMap[waitlist.userId]
    val isSelf = waitlist.userId == selfId

    // Unparseable timestamps fall back to the raw string
    val time: LocalDateTime? = try {
        // Instant.parse expects an ISO-8601 instant with a zone designator; the time is read at
        // UTC, not the device's zone, so the label shows UTC wall-clock time.
        Instant.parse(waitlist.datetime).atOffset(ZoneOffset.UTC).toLocalDateTime()
    } catch (e: Exception) {
        null
    }
    val formattedDate = if (time != null) {
        val startTime = time.toLocalTime()
        // End is start plus duration minutes, so 09:30 with a duration of 90 gives 11:00.
        // LocalTime wraps past midnight, so 23:30 plus 60 shows 00:30 on the same date.
        val endTime = startTime.plusMinutes(waitlist.duration.toLong())
        val localDate = time.toLocalDate()

        // When formattedLocalDate yields null, the LocalDate's default string form is used
        // instead.
        val date = localDate.formattedLocalDate() ?: time.toLocalDate()
        "$date ${localizedTimeRange(startTime, endTime)}"
    } else {
        waitlist.datetime
    }

    // remember keeps the dialog flag across recompositions of this row, and the flag resets to
    // false if the row leaves composition.
    var showDeleteConfirmation by remember { mutableStateOf(false) }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = HGTheme.localPaddings.tiny),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the text column the space left after the icon button, which keeps the
        // button at the row's end.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = formattedDate,
                style = MaterialTheme.typography.bodyMedium,
            )

            if (!isSelf && user != null) {
                Text(
                    text = user.displayName,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }

        IconButton(onClick = { showDeleteConfirmation = true }) {
            Icon(Icons.Outlined.Delete, contentDescription = "Delete waitlist entry")
        }
    }

    if (showDeleteConfirmation) {
        // Tapping outside the dialog or pressing Cancel only clears the flag, so the entry is
        // removed only through the confirm button.
        AlertDialog(
            onDismissRequest = { showDeleteConfirmation = false },
            confirmButton = {
                Button(
                    onClick = {
                        onDelete() // Call onDelete if confirmed
                        showDeleteConfirmation = false
                    },
                ) {
                    Text("Delete")
                }
            },
            dismissButton = {
                TextButton(onClick = { showDeleteConfirmation = false }) {
                    Text("Cancel")
                }
            },
            title = {
                Text("Delete Entry")
            },
            text = {
                Text(text = "Are you sure you want to delete this waitlist entry?")
            },
        )
    }
}
