/*
 * Edits one month of meeting attendance. The screen composable builds the view model with the
 * attendance, its editable flag and the language group, collects its UI state, and hands that
 * state and callbacks to a stateless layout. Each edited field makes a whole new MeetingAttendance
 * through withWeek, which goes to the view model via onChange and comes back in the next state.
 * Saving runs in the view model, and when its state reports success an effect navigates back with
 * true.
 */
package com.weldato.hourglasstime.ui.meetingAttendance

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.models.MeetingAttendance
import com.weldato.hourglasstime.ui.common.HGSaveButton
import com.weldato.hourglasstime.ui.common.NavigationIconBack
import com.weldato.hourglasstime.ui.common.Screen
import com.weldato.hourglasstime.ui.common.hgTopAppBarColors
import com.weldato.hourglasstime.ui.theme.HGTheme
import com.weldato.hourglasstime.ui.utils.localized
import com.weldato.hourglasstime.ui.utils.toStringOrEmpty
import com.ramcosta.composedestinations.result.ResultBackNavigator
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf

/**
 * One month's attendance, week by week for the midweek and the weekend meeting. After a save it
 * returns true to the list, which then reloads; going back returns no result.
 */
@Composable
fun MeetingAttendanceDetailScreen(
    resultNavigator: ResultBackNavigator<Boolean>,
    attendance: MeetingAttendance,
    editable: Boolean,
    langGroupId: Int,
) {
    // The parameters must stay in the order the view model's injected constructor takes them:
    // attendance, editable, langGroupId.
    val model = koinViewModel<MeetingAttendanceDetailViewModel> { parametersOf(attendance, editable, langGroupId) }
    val uiState by model.uiState.collectAsStateWithLifecycle()

    // Keyed on saveSuccess, the effect runs again only when the flag changes, so navigation back
    // happens once when a save finishes, not on every recomposition.
    LaunchedEffect(uiState.saveSuccess) {
        if (uiState.saveSuccess) {
            resultNavigator.navigateBack(result = true)
        }
    }

    MeetingAttendanceDetail(
        uiState = uiState,
        errorMessage = model.errorMessage,
        onChange = model::onChange,
        onSave = model::save,
        onNavigateBack = { resultNavigator.navigateBack() },
    )
}

@Composable
fun MeetingAttendanceDetail(
    uiState: MeetingAttendanceDetailViewModel.UIState,
    errorMessage: String?,
    onChange: (MeetingAttendance) -> Unit,
    onSave: () -> Unit,
    onNavigateBack: () -> Unit,
) {
    val attendance = uiState.attendance
    Screen(
        topBar = {
            TopAppBar(
                title = { Text(attendance.month.localized()) },
                navigationIcon = { NavigationIconBack(onNavigateBack) },
                actions = {
                    if (uiState.editable) {
                        // The save button appears only for editable attendance and is disabled
                        // while a save is in flight, which keeps a second tap from starting
                        // another save.
                        HGSaveButton(enabled = !uiState.isLoading, onClick = onSave)
                    }
                },
                colors = hgTopAppBarColors(),
            )
        },
        errorMessage = errorMessage,
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .padding(innerPadding)
                .padding(HGTheme.localPaddings.small)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(HGTheme.localPaddings.tiny),
        ) {
            // headers, laid out like the list card: label, midweek, weekend
            AttendanceRow(
                label = stringResource(R.string.attendance_popup_meeting),
                midweek = { CenteredText(stringResource(R.string.nav_schedules_meetings_midweek)) },
                weekend = { CenteredText(stringResource(R.string.nav_schedules_meetings_weekend)) },
            )
            // A row's position in this list is the week index passed to withWeek, so the order
            // must match its mapping: position 0 is week 1.
            val weeks = listOf(
                R.string.attendance_popup_week_1 to (attendance.mw1 to attendance.we1),
                R.string.attendance_popup_week_2 to (attendance.mw2 to attendance.we2),
                R.string.attendance_popup_week_3 to (attendance.mw3 to attendance.we3),
                R.string.attendance_popup_week_4 to (attendance.mw4 to attendance.we4),
                R.string.attendance_popup_week_5 to (attendance.mw5 to attendance.we5),
            )
            // Each keystroke replaces one count in a copy of the attendance. For example, typing
            // 12 in the weekend field of the third row calls withWeek(2, midweek = false, 12),
            // which sets we3 to 12.
            weeks.forEachIndexed { index, (label, values) ->
                AttendanceRow(
                    label = stringResource(label),
                    midweek = {
                        AttendanceField(values.first, uiState.editable) { onChange(attendance.withWeek(index, midweek = true, it)) }
                    },
                    weekend = {
                        AttendanceField(values.second, uiState.editable) { onChange(attendance.withWeek(index, midweek = false, it)) }
                    },
                )
            }
            // Totals and averages are plain text, not fields, so they cannot be edited even when
            // the month is editable.
            AttendanceRow(
                label = stringResource(R.string.report_total),
                midweek = { CenteredText(attendance.currentMwTotal.toStringOrEmpty()) },
                weekend = { CenteredText(attendance.currentWeTotal.toStringOrEmpty()) },
            )
            AttendanceRow(
                label = stringResource(R.string.attendance_weekly_average),
                midweek = { CenteredText(attendance.currentMwAvg.toStringOrEmpty()) },
                weekend = { CenteredText(attendance.currentWeAvg.toStringOrEmpty()) },
            )
        }
    }
}

/** The week's count set for the midweek or the weekend meeting; index 0 is week 1. */
private fun MeetingAttendance.withWeek(index: Int, midweek: Boolean, value: Int?): MeetingAttendance =
    if (midweek) when (index) {
        // Indexes 0 to 3 map to weeks 1 to 4, and every other index falls to week 5, which is
        // where index 4 from the weeks list lands.
        0 -> copy(mw1 = value)
        1 -> copy(mw2 = value)
        2 -> copy(mw3 = value)
        3 -> copy(mw4 = value)
        else -> copy(mw5 = value)
    } else when (index) {
        // The weekend branch uses the same mapping, so both branches must change together if the
        // number of weeks changes.
        0 -> copy(we1 = value)
        1 -> copy(we2 = value)
        2 -> copy(we3 = value)
        3 -> copy(we4 = value)
        else -> copy(we5 = value)
    }

/**
 * Lays out one row as three columns of equal weight (label, then midweek, then weekend), so the
 * header, week, total and average rows line up.
 */
@Composable
private fun AttendanceRow(
    label: String,
    midweek: @Composable () -> Unit,
    weekend: @Composable () -> Unit,
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(HGTheme.localPaddings.small),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(text = label, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
        // Wrapping each slot in a weighted Column gives it a third of the row, which its content
        // can fill.
        Column(modifier = Modifier.weight(1f)) { midweek() }
        Column(modifier = Modifier.weight(1f)) { weekend() }
    }
}

@Composable
private fun CenteredText(text: String) {
    // fillMaxWidth lets the centered alignment apply across the whole column. Without it the text
    // would take only its own width and sit at the start.
    Text(text = text, modifier = Modifier.fillMaxWidth(), textAlign = TextAlign.Center)
}

/**
 * A count; a blank field is no count (null), other characters than digits are dropped.
 */
@Composable
private fun AttendanceField(value: Int?, editable: Boolean, onValueChange: (Int?) -> Unit) {
    // The shown text is rebuilt from the count on each recomposition. Input is cut to its digits
    // and then parsed: 1a2 becomes 12, and a cleared field becomes null. A run of digits too large
    // for an Int also becomes null, which empties the field. While read-only, the field still
    // shows its value but takes no edits.
    OutlinedTextField(
        value = value?.toString() ?: "",
        onValueChange = { text -> onValueChange(text.filter { it.isDigit() }.toIntOrNull()) },
        modifier = Modifier.fillMaxWidth(),
        readOnly = !editable,
        singleLine = true,
        textStyle = MaterialTheme.typography.bodyLarge.copy(textAlign = TextAlign.Center),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Next),
    )
}
