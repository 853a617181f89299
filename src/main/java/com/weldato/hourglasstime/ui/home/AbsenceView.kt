/*
 * Shows an editing screen for one absence, with a from date, a through date, a switch for the
 * pw-only flag and a note, plus delete and save actions in the top bar. The screen-level
 * composable gets an AbsenceViewModel bound to the passed absence, collects its UI state and
 * passes that state with callbacks into the stateless composable, which only draws and forwards
 * user actions. Every edit becomes a copied Absence handed to the model's onChange, and the date
 * dialog writes the picked day back into start or end. When the model reports a successful save or
 * delete, the screen navigates back with the current absence and whether it was deleted.
 */
package com.weldato.hourglasstime.ui.home

import android.annotation.SuppressLint
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.IconButton
import androidx.compose.material3.SelectableDates
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.models.Absence
import com.weldato.hourglasstime.ui.common.HGSaveButton
import com.weldato.hourglasstime.ui.common.hgDatePickerColors
import com.weldato.hourglasstime.ui.common.hgTopAppBarColors
import com.weldato.hourglasstime.ui.common.NavigationIconBack
import com.weldato.hourglasstime.ui.common.Screen
import com.weldato.hourglasstime.ui.fsreports.ReportEntryFieldText
import com.ramcosta.composedestinations.annotation.Destination
import com.ramcosta.composedestinations.annotation.RootGraph
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import com.ramcosta.composedestinations.result.ResultBackNavigator

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset

import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf

@SuppressLint("NewApi")
@Destination<RootGraph>
@Composable
fun AbsenceScreen(
    navigator: DestinationsNavigator,
    resultNavigator: ResultBackNavigator<AbsenceResult>,
    absence: Absence
) {
    // The absence is passed as a Koin parameter, so the view model starts from the object this
    // destination was opened with.
    val model =
        koinViewModel<AbsenceViewModel> { parametersOf(absence) }
    // Collection pauses while the lifecycle is below started, and each new state recomposes the
    // screen and restarts any effect below whose key changed.
    val uiState by model.uiState.collectAsStateWithLifecycle()

    // The effect also runs on first composition, so the check stops a false flag from navigating.
    // The result carries the absence as it is in state at that moment, with deleted set to false.
    LaunchedEffect(uiState.saveSuccess) {
        if (uiState.saveSuccess) {
            resultNavigator.navigateBack(
                result = AbsenceResult(
                    absence = uiState.absence,
                    deleted = false
                )
            )
        }
    }

    // Deletion follows the same pattern but returns deleted = true, so the caller can tell a
    // removal from an update.
    LaunchedEffect(uiState.deleteSuccess) {
        if (uiState.deleteSuccess) {
            resultNavigator.navigateBack(
                result = AbsenceResult(
                    absence = uiState.absence,
                    deleted = true
                )
            )
        }
    }

    // Model calls are wrapped in lambdas, so the stateless view never holds the view model. The
    // date validator is created here on each recomposition and passed on to the picker.
    AbsenceViewStateless(
        uiState,
        model.errorMessage,
        { model.delete() },
        { model.save() },
        { model.saveEnabled() },
        { from -> model.dateButton(from) },
        { value -> model.onChange(value) },
        model.DateValidator(),
        { from -> model.dateAsMillis(from) },
        { navigator.popBackStack() },
        { model.setShowFrom(it) },
        { model.setShowTo(it) },
    )
}

/**
 * Draws only from uiState and the given callbacks, and keeps no state of its own except the picker
 * state while the dialog is open.
 */
@SuppressLint("NewApi")
@Composable
fun AbsenceViewStateless(
    uiState: AbsenceViewModel.AbsenceUIState,
    errorMessage: String?,
    deleteAbsence: () -> Unit,
    saveAbsence: () -> Unit,
    saveEnabled: () -> Boolean,
    dateButton: (from: Boolean) -> String?,
    onChange: (Absence) -> Unit,
    dateValidator: SelectableDates,
    dateAsMillis: (from: Boolean) -> Long?,
    onNavigateBack: () -> Unit,
    setShowFrom: (Boolean) -> Unit,
    setShowTo: (Boolean) -> Unit,
) {
    // The delete action appears only for an absence with a positive id and is disabled while
    // loading. saveEnabled is called on each recomposition of the bar, so the save button follows
    // the latest state.
    Screen(
        topBar = {
            TopAppBar(
                title = `ComposableSingletons$AbsenceView`.`lambda$_1156039366`,
                navigationIcon = { NavigationIconBack(onClick = onNavigateBack) },
                actions = {
                    if (uiState.absence.id > 0)
                        IconButton(onClick = deleteAbsence, enabled = !uiState.isLoading,
                            content = `ComposableSingletons$AbsenceView`.`lambda$1740879848`
                        )
                    HGSaveButton(enabled = saveEnabled(), onClick = saveAbsence)
                },
                colors = hgTopAppBarColors()
            )
        },
        errorMessage = errorMessage
    ) { contentPadding ->
        Column(
            modifier = Modifier.padding(contentPadding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // From
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(stringResource(R.string.general_from))
                Button(onClick = { setShowFrom(true) }) {
                    // A null from dateButton means no start date is set, so the button falls back
                    // to the add label. Pressing it opens the dialog in from mode.
                    Text(dateButton(true) ?: stringResource(R.string.nav_publishers_add))
                }
            }

            // To
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(stringResource(R.string.general_through))
                Button(onClick = { setShowTo(true) }) {
                    // Same for the end date, where false tells the model to format the through
                    // date.
                    Text(dateButton(false) ?: stringResource(R.string.nav_publishers_add))
                }
            }
            // PW only?
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The switch sends a copy with the flipped pwOnly flag, and the view itself never
                // changes the absence.
                Text(stringResource(R.string.schedules_absence_pw_only))
                Switch(
                    checked = uiState.absence.pwOnly, onCheckedChange = {
                        onChange(uiState.absence.copy(pwOnly = it))
                    }
                )
            }
            // Each edited text is sent as a copy of the absence with only note replaced.
            ReportEntryFieldText(
                R.string.userinfo_emergency_notes,
                uiState.absence.note,
                Modifier.fillMaxWidth(),
                Modifier.fillMaxWidth(),
                null,
                false,
                false
            ) { onChange(uiState.absence.copy(note = it)) }
        }

        // The DatePicker
        if (uiState.showFrom || uiState.showTo) {
            // The year comes from the device clock and zone. The picker then spans this year and
            // the next, e.g. 2025..2026, widened to include the year of the preselected date.
            val year = LocalDate.now().year
            // showFrom picks the date to preselect: the from date when it is true, otherwise the
            // through date. A null result opens the picker with nothing selected.
            val initialMillis = dateAsMillis(uiState.showFrom)
            // The millis are read in UTC, matching how the confirm handler turns millis back into
            // a date.
            val initialYear = initialMillis?.let {
                Instant.ofEpochMilli(it).atOffset(ZoneOffset.UTC).year
            } ?: year
            // For example, today in 2025 and a stored start in 2023 give 2023..2026. The state
            // lives only while the dialog is in composition, so closing and reopening starts again
            // from the stored date.
            val datePickerState = rememberDatePickerState(
                initialSelectedDateMillis = initialMillis,
                yearRange = minOf(year, initialYear)..maxOf(year + 1, initialYear),
                selectableDates = dateValidator
            )

            // Clears both flags, so either mode closes through this one path.
            val onDismiss = {
                setShowFrom(false)
                setShowTo(false)
            }

            // Confirming with no selection only closes the dialog. Otherwise the UTC millis become
            // a LocalDate whose ISO text, such as 2025-03-14, replaces start in from mode or end
            // otherwise. If both flags were set, start wins.
            DatePickerDialog(
                onDismissRequest = onDismiss,
                confirmButton = {
                    TextButton(
                        onClick = {
                            datePickerState.selectedDateMillis?.let { millis ->
                                Instant.ofEpochMilli(millis).atOffset(ZoneOffset.UTC).toLocalDate()
                                    ?.let { date ->
                                        if (uiState.showFrom) onChange(
                                            uiState.absence.copy(start = date.toString())
                                        ) else onChange(uiState.absence.copy(end = date.toString()))
                                    }
                            }
                            onDismiss()
                        },
                        content = `ComposableSingletons$AbsenceView`.`lambda$457394847`
                    )
                },
                dismissButton = {
                    TextButton(
                        onClick = { onDismiss() },
                        content = `ComposableSingletons$AbsenceView`.`lambda$1977663325`
                    )
                }
            ) {
                // Picking a day only changes datePickerState, and the absence stays untouched
                // until confirm.
                DatePicker(
                    state = datePickerState,
                    colors = hgDatePickerColors()
                )
            }
        }
    }
}
