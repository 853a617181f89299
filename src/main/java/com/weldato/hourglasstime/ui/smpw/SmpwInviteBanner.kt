/*
 * Shows a clickable info banner while the view model reports pending invites, and opens a dialog
 * where each invite can be accepted or declined. SmpwInviteBanner collects uiState from
 * SmpwInviteViewModel and keeps its own showDialog flag. It passes invites, respondingInviteId and
 * responseStatus down to the dialog and routes row callbacks to respondToInvite. While any
 * response is in flight, every row's buttons are disabled and the answering row shows a spinner. A
 * failed response is shown as an error line under the list.
 */
package com.weldato.hourglasstime.ui.smpw

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.models.AsyncWork
import com.weldato.hourglasstime.models.SmpwInvite
import org.koin.compose.viewmodel.koinViewModel

/**
 * Fixed colors that do not come from MaterialTheme, so the banner and the privacy alert look the
 * same whatever the app theme is.
 */
private val InfoBannerColor = Color(0xFF0DCAF0)
private val InfoBannerContentColor = Color(0xFF055160)
private val InfoBannerAlertBackground = Color(0xFFCFF4FC)

@Composable
fun SmpwInviteBanner(
    modifier: Modifier = Modifier,
    viewModel: SmpwInviteViewModel = koinViewModel()
) {
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED, so the
    // banner only follows state changes while it is visible.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()

    // This early return comes before remember, so showDialog exists only while invites exist. If
    // the list empties, for example after the last response, an open dialog disappears, and the
    // flag starts again as false when invites come back.
    if (uiState.invites.isEmpty()) {
        return
    }

    var showDialog by remember { mutableStateOf(false) }

    SmpwInviteBannerContent(
        modifier = modifier,
        onClick = { showDialog = true }
    )

    if (showDialog) {
        // onDismiss clears the response status before hiding the dialog, so an old failure message
        // does not show up the next time the dialog opens.
        SmpwInviteDialog(
            invites = uiState.invites,
            respondingInviteId = uiState.respondingInviteId,
            responseStatus = uiState.responseStatus,
            onRespond = viewModel::respondToInvite,
            onDismiss = {
                viewModel.clearResponseStatus()
                showDialog = false
            }
        )
    }
}

@Composable
private fun SmpwInviteBannerContent(
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
        color = InfoBannerColor,
        contentColor = InfoBannerContentColor
    ) {
        // The whole Surface is clickable, so a tap anywhere on the banner opens the dialog, not
        // just a tap on the text.
        Text(stringResource(R.string.smpw_invite_message), Modifier.padding(16.dp))
    }
}

@Composable
private fun SmpwInviteDialog(
    invites: List<SmpwInvite>,
    respondingInviteId: Int?,
    responseStatus: AsyncWork<Unit>?,
    onRespond: (SmpwInvite, Boolean) -> Unit,
    onDismiss: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) {
                Text(stringResource(R.string.general_close))
            }
        },
        title = {
            Text(stringResource(R.string.smpw_invitations))
        },
        text = {
            Column {
                SmpwInvitePrivacyAlert()

                Spacer(Modifier.height(12.dp))

                // Rows are keyed by invite id so each row keeps its own identity when invites are
                // removed. LazyColumn throws on duplicate keys, so ids must be unique within the
                // list.
                LazyColumn {
                    // With respondingInviteId = 5, only the row with id 5 shows the spinner, but
                    // disabled is true for every row. With null, all buttons are enabled and every
                    // zone name is shown.
                    items(
                        items = invites,
                        key = { it.id }
                    ) { invite ->
                        SmpwInviteRow(
                            invite = invite,
                            isResponding = respondingInviteId == invite.id,
                            disabled = respondingInviteId != null,
                            onAccept = { onRespond(invite, true) },
                            onDecline = { onRespond(invite, false) }
                        )

                        // Each row is checked against invites.last() by equality, so a row equal
                        // to the final item also gets no divider. last() cannot throw here because
                        // items only runs when the list is non-empty.
                        if (invite != invites.last()) {
                            HorizontalDivider()
                        }
                    }
                }

                // The is-check smart-casts responseStatus so that throwable can be read. A null
                // localizedMessage falls back to the generic unknown-error string.
                if (responseStatus is AsyncWork.Failure) {
                    Spacer(Modifier.height(8.dp))
                    Text(
                        text = responseStatus.throwable.localizedMessage
                            ?: stringResource(R.string.general_unknown_error),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.error
                    )
                }
            }
        }
    )
}

@Composable
private fun SmpwInvitePrivacyAlert() {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.small,
        color = InfoBannerAlertBackground,
        contentColor = InfoBannerContentColor,
    ) {
        Column(Modifier.padding(vertical = 8.dp)) {
            // Each line of the resource string becomes one bullet, so "a\nb" gives two bullets. A
            // trailing newline would add an empty bullet.
            stringResource(R.string.profile_smpw_privacy_alert_msg).split("\n").forEach { msg ->
                BulletItem(msg)
            }
        }
    }
}

@Composable
fun BulletItem(text: String) {
    Row(Modifier.padding(start = 8.dp)) {
        Text("•", style = MaterialTheme.typography.bodyMedium)
        Spacer(Modifier.width(8.dp))
        Text(text, style = MaterialTheme.typography.bodyMedium)
    }
}


/**
 * Draws one invite as a centered zone name (or a spinner while this invite is being answered)
 * above a row with an accept button and a decline button. disabled is separate from isResponding
 * so that all rows can be locked while any single invite is answered.
 */
@Composable
fun SmpwInviteRow(
    invite: SmpwInvite,
    isResponding: Boolean,
    disabled: Boolean,
    onAccept: () -> Unit,
    onDecline: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 8.dp),
            contentAlignment = Alignment.Center
        ) {
            // The spinner takes the name's place inside the same full-width Box, so the buttons
            // stay where they are while the request runs.
            if (isResponding) {
                CircularProgressIndicator(
                    modifier = Modifier.size(18.dp)
                )
            } else {
                Text(
                    text = invite.zoneName,
                    fontWeight = FontWeight.Medium,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Accept uses the tertiary colors and decline uses the error colors, and both follow
            // the same disabled flag.
            Button(
                onClick = onAccept,
                enabled = !disabled,
                colors = ButtonDefaults.buttonColors(
                    containerColor = MaterialTheme.colorScheme.tertiary,
                    contentColor = MaterialTheme.colorScheme.onTertiary
                )
            ) {
                Text(stringResource(R.string.schedules_assignment_accept))
            }

            Button(
                onClick = onDecline,
                enabled = !disabled,
                colors = ButtonDefaults.buttonColors(
                    containerColor = MaterialTheme.colorScheme.error,
                    contentColor = MaterialTheme.colorScheme.onError
                )
            ) {
                Text(stringResource(R.string.schedules_assignment_decline))
            }
        }
    }
}
