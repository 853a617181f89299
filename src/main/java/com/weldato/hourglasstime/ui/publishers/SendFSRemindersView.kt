/*
 * Renders the panel for sending reminders to everyone, backed by a Koin-provided view model whose
 * UI state flow drives every section. Tapping send calls sendReminders. While the state holds a
 * non-null currentJob, a LaunchedEffect keyed on that job calls pollJob. The close button cancels
 * in-flight work before invoking the dismiss callback. The loading, reminderResult, errorSending
 * and lastReminders fields each decide whether their own section appears, so several can show at
 * once.
 */
package com.weldato.hourglasstime.ui.publishers

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.ui.helpers.PreviewHelper
import com.weldato.hourglasstime.ui.utils.Formatters
import com.weldato.hourglasstime.ui.utils.localizedFormat

import org.koin.compose.viewmodel.koinViewModel

@Composable
fun SendFSRemindersView(onDismiss: () -> Unit) {
    val sendRemindersViewModel = koinViewModel<SendFSRemindersViewModel>()
    // Collection pauses while the lifecycle is below STARTED, so state changes are not collected
    // while the screen is in the background.
    val sendRemindersUiState by sendRemindersViewModel.uiState.collectAsStateWithLifecycle()

    // Keep polling while a reminder job is in progress
    LaunchedEffect(sendRemindersUiState.currentJob) {
        // The effect restarts each time currentJob changes, and the previous effect coroutine is
        // cancelled; when the job becomes null nothing new is started.
        if (sendRemindersUiState.currentJob != null) {
            sendRemindersViewModel.pollJob()
        }
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            // An empty 24dp slot on the left balances the close button on the right, so
            // SpaceBetween puts the title near the centre.
            Spacer(modifier = Modifier.width(24.dp))
            Text(stringResource(R.string.nav_publishers_send_reminders), style = MaterialTheme.typography.titleLarge)
            IconButton({
                // In-flight work is cancelled first, so nothing keeps running for a view that is
                // being dismissed.
                sendRemindersViewModel.cancelInFlight()
                onDismiss()
            }) {
                Icon(Icons.Filled.Close, stringResource(R.string.close))
            }
        }
        Text(text = stringResource(R.string.reminders_everyone))
        // This line only appears when a previous send time is known; the label and the formatted
        // date are joined with a single space.
        sendRemindersUiState.lastReminders?.let { dateTime ->
            Text(text = stringResource(R.string.reminders_last_sent)
                            + " " + dateTime.localizedFormat(Formatters.fullDateTime))
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Center,
        ) {
            Button(
                onClick = { sendRemindersViewModel.sendReminders() },
                enabled = !sendRemindersUiState.loading && !sendRemindersUiState.sendSuccess
            ) {
                Text(text = stringResource(R.string.reminders_send))
            }
        }

        if (sendRemindersUiState.loading) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Center,
            ) {
                CircularProgressIndicator()
            }
        }
        // With at most two items per row, each label sits beside its value, giving two rows: the
        // push count, then emails as sent over total, for example 3/5.
        sendRemindersUiState.reminderResult?.let { result ->
            FlowRow(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                maxItemsInEachRow = 2,
            ) {
                Text(text = stringResource(R.string.sendreminders_success_push_sent))
                Text(text = result.pushCount.toString())
                Text(text = stringResource(R.string.sendreminders_success_email_sent))
                Text(text = "${result.emailSent}/${result.emailCount}")
            }
        }
        // Checked separately from reminderResult, so an error message and a result can both be
        // shown if the state sets both.
        if (sendRemindersUiState.errorSending) {
            Text(
                text = stringResource(R.string.reminders_error),
                color = Color.Red,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}

@Preview(showBackground = true)
@Composable
private fun SendFSRemindersView_Preview() {
    PreviewHelper {
        SendFSRemindersView(
            onDismiss = {}
        )
    }
}
