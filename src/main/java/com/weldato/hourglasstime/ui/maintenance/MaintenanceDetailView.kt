/*
 * Shows one maintenance assignment and lets the user set a completion date and complete it.
 * MaintenanceDetailView gets a view model built for the assignment, collects its UI state, and
 * passes plain values and model callbacks to the stateless MaintenanceDetailContent. Date picks go
 * to setCompletionDate and the button calls complete. When the state reports completeSuccess, the
 * optional onComplete callback is invoked. The content lays out the task header, assignee and
 * completion controls, helpers, Markdown instructions and notes in one scrolling column.
 */
package com.weldato.hourglasstime.ui.maintenance

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SelectableDates
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.halilibo.richtext.commonmark.Markdown
import com.halilibo.richtext.ui.material3.RichText
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.models.MaintenanceAssignment
import com.weldato.hourglasstime.ui.common.LabelWithDatePicker
import com.weldato.hourglasstime.ui.utils.Formatters
import java.time.LocalDate
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf

@Composable
fun MaintenanceDetailView(
    maintAssignment: MaintenanceAssignment,
    onComplete: (() -> Unit)? = null,
) {
    // The assignment is passed as a Koin parameter, so the view model is created for this specific
    // assignment.
    val model: MaintenanceDetailViewModel = koinViewModel {
        parametersOf(maintAssignment)
    }

    // Collection follows the lifecycle, so state updates are not collected while the screen is
    // below the started state.
    val uiState by model.uiState.collectAsStateWithLifecycle()


    // Keyed on the flag, the effect reruns only when completeSuccess changes value, so a
    // recomposition with the flag still true does not call onComplete a second time.
    LaunchedEffect(uiState.completeSuccess) {
        if (uiState.completeSuccess) onComplete?.invoke()
    }

    // The content receives values and function references rather than the model itself, so it has
    // no view model access of its own.
    MaintenanceDetailContent(
        maintAssignment = maintAssignment,
        completionDate = uiState.completionDate,
        isLoading = uiState.isLoading,
        canComplete = uiState.canComplete,
        dateValidator = model.DateValidator(),
        onDateSelect = model::setCompletionDate,
        onComplete = model::complete
    )
}

@Composable
private fun MaintenanceDetailContent(
    maintAssignment: MaintenanceAssignment,
    completionDate: LocalDate?,
    isLoading: Boolean,
    canComplete: Boolean,
    dateValidator: SelectableDates,
    onDateSelect: (LocalDate) -> Unit,
    onComplete: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 10.dp)
            .verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.Start
    ) {
        // Task name header, empty when the assignment has no task
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top
        ) {
            Text(maintAssignment.task?.name ?: "", style = MaterialTheme.typography.headlineMedium)
        }
        Spacer(Modifier.height(10.dp))
        //Who the assignee is and the completion controls
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            //Assign section
            Column(
                modifier = Modifier.weight(1f),
                horizontalAlignment = Alignment.Start
            ) {
                // The label and name appear only when a user is attached. Otherwise the left
                // column stays empty but still takes its weighted half of the row.
                maintAssignment.assigneeUser?.let {
                    Text(
                        text = stringResource(R.string.schedules_territory_s13_assigned_to),
                        fontWeight = FontWeight.Bold
                    )
                    Text(it.displayName)
                }
            }

            //Complete section
            if (canComplete) {
                // This column exists only when canComplete is true. With both columns at weight
                // 1f, each takes half of the row width.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .padding(
                            start = 16.dp
                        ),
                    horizontalAlignment = Alignment.Start
                ) {
                    // The picker can report null, and onSelect drops it, so setCompletionDate is
                    // only called with a real date. The selectableDates value limits which days
                    // can be picked.
                    LabelWithDatePicker(
                        label = stringResource(R.string.schedules_territory_s13_date_completed),
                        contentDescription = stringResource(R.string.schedules_territory_s13_date_completed),
                        value = completionDate,
                        onSelect = { it?.let { onDateSelect(it) } },
                        dateTimeFormatter = Formatters.shortDate,
                        selectableDates = dateValidator,
                    )
                    Spacer(modifier = Modifier.height(10.dp))
                    // The button is disabled while isLoading is true, so complete cannot be
                    // clicked again until loading ends.
                    Button(
                        onClick = onComplete,
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !isLoading,
                        content = saveButtonContent
                    )
                }
            }
        }
        // The heading and names appear only when the helper list is non-null and non-empty.
        maintAssignment.helpers?.let { helpers ->
            if (helpers.isNotEmpty()) {
                Text(
                    text = stringResource(R.string.schedules_midweek_assistant),
                    fontWeight = FontWeight.Bold
                )
                for (name in helpers) {
                    // Each helper shows the linked user's display name. It falls back to the
                    // free-text assignee and then to an empty line.
                    Text(name.assigneeUser?.displayName ?: name.assigneeText ?: "")
                }
            }
        }
        maintAssignment.task?.instructions?.let { instructions ->
            HorizontalDivider()
            Spacer(Modifier.height(10.dp))
            // Instructions are rendered as Markdown, while the notes below are shown as plain
            // text.
            RichText {
                Markdown(
                    content = instructions
                )
            }
        }
        // Each optional section draws its own divider, so a divider appears only when its section
        // does.
        maintAssignment.task?.notes?.let { note ->
            HorizontalDivider()
            Spacer(Modifier.height(10.dp))
            Text(note)
        }
    }
}
