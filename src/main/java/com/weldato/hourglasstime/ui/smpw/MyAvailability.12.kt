/*
 * Builds the parts of a date-picker dialog that edits an absence draft: the picker, a cancel
 * button and a confirm button. All three share state owned by the caller. Both buttons close the
 * dialog by clearing showDialog, but only confirm writes the picked day into absenceDraft, using
 * rangeMode to choose between start and end.
 */
package com.weldato.hourglasstime.ui.smpw

import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.models.Absence
import com.weldato.hourglasstime.ui.common.hgDatePickerColors
import java.time.Instant
import java.time.ZoneOffset

@Composable
private fun addAbsencesDatePicker(state: DatePickerState) {
    DatePicker(
        state = state,
        colors = hgDatePickerColors(),
    )
}

@Composable
private fun addAbsencesDismissButton(showDialog: MutableState<Boolean>) {
    TextButton(
        onClick = { showDialog.value = false },
    ) {
        Text(stringResource(R.string.addDates_Cancel_btn))
    }
}

@Composable
private fun addAbsencesConfirmButton(
    datePickerState: DatePickerState,
    rangeMode: MutableState<Boolean>,
    absenceDraft: MutableState<Absence>,
    showDialog: MutableState<Boolean>
) {
    TextButton(
        onClick = {
            datePickerState.selectedDateMillis?.let { millis ->
                val picked = Instant.ofEpochMilli(millis).atOffset(ZoneOffset.UTC).toLocalDate()
                if (rangeMode.value) {
                    // Setting the start also moves the end forward when it would fall before it.
                    absenceDraft.value = absenceDraft.value.copy(
                        start = picked.toString(),
                        end = (if (picked.isAfter(absenceDraft.value.endDate)) picked else absenceDraft.value.endDate).toString(),
                    )
                } else {
                    absenceDraft.value = absenceDraft.value.copy(end = picked.toString())
                }
            }
            showDialog.value = false
        },
    ) {
        Text(stringResource(R.string.addDates_OK_btn))
    }
}
