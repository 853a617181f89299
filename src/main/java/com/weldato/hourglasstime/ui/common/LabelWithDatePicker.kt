package com.weldato.hourglasstime.ui.common

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SelectableDates
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.text.input.ImeAction

import com.weldato.hourglasstime.ui.helpers.PreviewHelper
import com.weldato.hourglasstime.ui.theme.HGTheme
import com.weldato.hourglasstime.ui.utils.formattedLocalDate
import com.weldato.hourglasstime.ui.utils.millis
import com.weldato.hourglasstime.ui.utils.parseLocalDate

import java.time.Instant
import java.time.LocalDate
import java.time.YearMonth
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException

/**
 * A wrapper for a date picker which displays the selected date in a read-only text field and
 * opens the date picker in a dialog.
 *
 * @param modifier Modifier used to be applied to the layout of the corresponding Composable.
 * @param label The text to show for the corresponding text field component.
 * @param value The currently selected date, or null if none is selected.
 * @param contentDescription Content description of the calendar icon button.
 * @param readOnly Indicates if the caller of this function wants to block editing.
 * @param dateTimeFormatter How the date value in the text field gets formatted.
 * @param selectableDates Used to set date-range *or* pass null to use SimpleSelectableDate().
 * @param isMonthYearOnly Parses the text field value as a year and month (first day of the month).
 * @param onSelect Called with the date chosen in the popup date picker (OK button) or parsed from
 * the text field, null if parsing fails.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LabelWithDatePicker(
    modifier: Modifier = Modifier,
    label: String,
    value: LocalDate?,
    contentDescription: String,
    readOnly: Boolean = false,
    dateTimeFormatter: DateTimeFormatter = DateTimeFormatter.ISO_DATE,
    selectableDates: SelectableDates? = null,
    isMonthYearOnly: Boolean = false,
    onSelect: (LocalDate?) -> Unit,
) {
    // With no value the picker opens on today, while the text field below stays empty.
    val dateToDisplay = value ?: LocalDate.now()
    var showDialog by remember { mutableStateOf(false) }
    if (showDialog) {
        // The picker state exists only while the dialog is shown, so each opening starts again
        // from the current value.
        val datePickerState = rememberDatePickerState(
            initialSelectedDateMillis = dateToDisplay.millis(),
            selectableDates = selectableDates ?: SimpleSelectableDate(readOnly)
        )
        DatePickerDialog(
            onDismissRequest = { showDialog = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        datePickerState.selectedDateMillis?.let {
                            // The picker reports the chosen day as UTC midnight in epoch millis,
                            // so reading it back at UTC keeps the same calendar day regardless of
                            // the device's time zone.
                            val selectedDate = Instant.ofEpochMilli(it)
                                .atOffset(ZoneOffset.UTC)
                                .toLocalDate()
                            // When readOnly, confirming just closes the dialog and the choice is
                            // not reported.
                            if (!readOnly) { onSelect(selectedDate) }
                        }
                        showDialog = false
                    },
                    enabled = true
                ) { Text(LocalStrings.current.Action_OK) }
            },
            dismissButton = {
                TextButton(
                    onClick = { showDialog = false },
                    enabled = true
                ) { Text(LocalStrings.current.Action_Cancel) }
            },
        ) { DatePicker(datePickerState) }
    }

    // A null value shows as empty text instead of the date the picker would open on.
    val dateValue = value?.formattedLocalDate(dateTimeFormatter) ?: ""
    // The field itself is never typed into; gaining focus opens the dialog unless readOnly, and
    // the icon button does the same.
    OutlinedTextField(
        value = dateValue ,
        onValueChange = {
            try {
                onSelect(
                    if (isMonthYearOnly) {
                        // Only a year and month are read here, so the result is always the first
                        // day of that month.
                        YearMonth.parse(dateValue, dateTimeFormatter).atDay(1)
                    } else {
                        // Full dates are read with the same formatter used to display them.
                        dateValue.parseLocalDate(dateTimeFormatter)
                    }
                )
            } catch (_: DateTimeParseException) {
                // A text that does not parse is reported as null rather than thrown to the caller.
                onSelect(null)
            }
        },
        readOnly = true,
        modifier = modifier
            .fillMaxWidth()
            .onFocusChanged { focusState -> if (focusState.hasFocus && !readOnly) showDialog = true },
        label = { Text(label) },
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
        trailingIcon = {
            IconButton(
                onClick = { showDialog = true },
                enabled = !readOnly,
                modifier = Modifier.padding(end = HGTheme.localPaddings.tiny)
            ) {
                Icon(
                    imageVector = Icons.Default.DateRange,
                    contentDescription = contentDescription
                )
            }
        },
        singleLine = true,
        isError = false
    )
}

/**
 * This preview shows the empty state, with no date selected.
 */
@Hg_PreviewLightDark
@Composable
private fun LabelWithDatePicker_Preview1() = PreviewHelper {
    LabelWithDatePicker(
        label = "A date you've selected",
        value = null,
        onSelect = {},
        isMonthYearOnly = false,
        contentDescription = "Doesn't matter"
    )
}

/**
 * This preview shows today's date formatted with the default ISO pattern.
 */
@Hg_PreviewLightDark
@Composable
private fun LabelWithDatePicker_Preview2() = PreviewHelper {
    LabelWithDatePicker(
        label = "A date you've selected",
        value = LocalDate.now(),
        onSelect = {},
        isMonthYearOnly = false,
        contentDescription = "Doesn't matter"
    )
}
