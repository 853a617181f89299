/*
 * Renders an absence-entry card whose state lives in three MutableState holders that the caller
 * passes in, so the caller owns both the picker flags and the absence being edited. Tapping either
 * date button raises the shared picker-open flag and records which end of the range is being
 * chosen. The card only reads the absence: Save hands its current value to onSave, and Cancel
 * calls onDismiss without changing any state.
 */
package com.weldato.hourglasstime.ui.smpw

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.models.Absence
import com.weldato.hourglasstime.ui.common.SaveButton
import com.weldato.hourglasstime.ui.theme.HGTheme
import com.weldato.hourglasstime.ui.utils.formattedLocalDate

// Card for adding an absence: start and end date buttons that open the date picker,
// a cancel button and a save button.
@Composable
private fun AddAbsencesContent(
    datePickerOpen: MutableState<Boolean>,
    pickingStart: MutableState<Boolean>,
    absence: MutableState<Absence>,
    onDismiss: () -> Unit,
    onSave: (Absence) -> Unit,
) {
    // Delegating with `by` to the passed-in holders means assignments here write into the caller's
    // state, so whatever observes those holders sees the change, and this card recomposes when
    // they change.
    var showDatePicker by datePickerOpen
    var isPickingStart by pickingStart
    // Read-only because the card never edits the absence itself; its dates change only when
    // something else sets absence.value.
    val currentAbsence by absence

    Card {
        Column(
            modifier = Modifier.padding(HGTheme.localPaddings.default),
            verticalArrangement = Arrangement.spacedBy(HGTheme.localPaddings.default),
        ) {
            Text(
                text = stringResource(R.string.schedules_absence_title),
                style = MaterialTheme.typography.titleLarge,
            )

            // From
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(stringResource(R.string.general_from))
                // Both flags are set together: the open flag shows the picker, and true here marks
                // the start date as the one being chosen.
                TextButton(onClick = {
                    showDatePicker = true
                    isPickingStart = true
                }) {
                    // When formattedLocalDate yields null, the Elvis fallback shows the add label,
                    // so the button never renders empty text.
                    Text(
                        text = formattedLocalDate(currentAbsence.startDate)
                            ?: stringResource(R.string.nav_publishers_add)
                    )
                }
            }

            // Through
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(stringResource(R.string.general_through))
                // Same as the start button, but false routes the picked date to the end of the
                // range.
                TextButton(onClick = {
                    showDatePicker = true
                    isPickingStart = false
                }) {
                    Text(
                        text = formattedLocalDate(currentAbsence.endDate)
                            ?: stringResource(R.string.nav_publishers_add)
                    )
                }
            }

            // Cancel + Save
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(
                    HGTheme.localPaddings.default, Alignment.CenterHorizontally
                ),
                verticalAlignment = Alignment.Top,
            ) {
                OutlinedButton(onClick = onDismiss) {
                    Text(stringResource(android.R.string.cancel))
                }

                SaveButton {
                    // The delegated read runs when the button is clicked, so the latest absence
                    // value is passed.
                    onSave(currentAbsence)
                }
            }
        }
    }
}
