/*
 * Renders the answer controls for one shift assignment and reports each choice to the caller as a
 * copy of the assignment's notification with a new status. While the assignment is unanswered it
 * shows an Accept button and, when canDecline is true, a Decline button; once answered it shows an
 * outlined status button that opens a menu for changing the answer. Both decline paths only open a
 * confirmation dialog held in local state, so a Declined status is sent only after the user
 * confirms there. The status shown is read from the assignment passed in on each composition
 * rather than kept locally.
 */
package com.weldato.hourglasstime.ui.assignments

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.models.Assignment
import com.weldato.hourglasstime.models.Notification
import com.weldato.hourglasstime.models.NotificationStatus
import com.weldato.hourglasstime.ui.theme.HGTheme

@Composable
fun AcceptDecline(
    assignment: Assignment,
    onStatusChange: (Notification) -> Unit,
    canDecline: Boolean
) {
    // Both flags are remembered across recompositions. dismissDialog is shared by the dialog's
    // dismiss request, the Cancel button and the confirm button.
    var showDialog by remember { mutableStateOf(false) }
    val dismissDialog = { showDialog = false }
    var showMenu by remember { mutableStateOf(false) }

    // AlertDialog shows in its own window, so emitting it ahead of the Row does not change the
    // Row's layout.
    if (showDialog) {
        // Confirm sends the notification copied with status Declined and then closes the dialog.
        // Cancel or a dismiss request only closes it, and onStatusChange is not called.
        AlertDialog(
            onDismissRequest = dismissDialog,
            confirmButton = {
                TextButton(
                    onClick = {
                        onStatusChange(assignment.notification.copy(status = NotificationStatus.Declined))
                        dismissDialog()
                    }
                ) {
                    Text("Decline")
                }
            },
            dismissButton = {
                TextButton(
                    onClick = dismissDialog
                ) {
                    Text("Cancel")
                }
            },
            title = { Text(text = "Release Shift") },
            text = { Text(text = "This will release this shift to allow another employee to take it.") }
        )
    }

    Row(
        modifier = Modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // The answered flag picks the layout. The finer state inside the answered branch comes
        // from notification.status instead.
        if (!assignment.isAnswered)
        {
            // Accepting is expressed as NotificationStatus.Complete, which the answered branch
            // below reads back as accepted.
            Button(
                onClick = { onStatusChange(assignment.notification.copy(status = NotificationStatus.Complete)) },
                colors = ButtonDefaults.buttonColors(
                    containerColor = HGTheme.localColors.darkGreen,
                )
            ) {
                Text(stringResource(R.string.schedules_assignment_button_accept))
            }
            Spacer(Modifier.width(16.dp))
            if (canDecline) {
                // This button only raises the dialog; no status change happens until the dialog is
                // confirmed.
                Button(
                    onClick = { showDialog = true },
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color.Red
                    )
                ) {
                    Text(stringResource(R.string.schedules_assignment_button_decline))
                }
            }
        }
        else
        {
            // Any answered status other than Complete is drawn as declined. For example, status
            // Declined gives isAccepted false, which means a red colour, the cancel icon and the
            // declined label, with Accept enabled and Release disabled in the menu.
            val isAccepted = assignment.notification.status == NotificationStatus.Complete
            val color = if (isAccepted)
                HGTheme.localColors.darkGreen
            else
                Color.Red

            // The dropdown is placed relative to this Box, which fills the space it is given and
            // pins the status button to its top-start corner.
            Box(
                Modifier
                    .fillMaxSize()
                    .wrapContentSize(Alignment.TopStart)
            ) {
                // Tapping the status button only opens the menu; it never changes the status
                // itself.
                OutlinedButton(
                    onClick = { showMenu = true },
                    colors = ButtonDefaults.outlinedButtonColors(
                        contentColor = color
                    ),
                    border = BorderStroke(
                        1.dp,
                        Color.DarkGray,
                    )
                ) {
                    if (isAccepted)
                    {
                        Icon(
                            Icons.Filled.CheckCircle,
                            contentDescription = null,
                            tint = color,
                        )
                    }
                    else
                    {
                        Icon(
                            painterResource(R.drawable.baseline_cancel_24),
                            contentDescription = null,
                            tint = color,
                        )
                    }
                    Spacer(Modifier.width(16.dp))
                    Text(
                        stringResource(
                            if(isAccepted)
                                R.string.schedules_assignment_status_accepted
                            else
                                R.string.schedules_assignment_status_declined
                        )
                    )
                    Spacer(Modifier.width(8.dp))
                    Icon(
                        Icons.Default.ArrowDropDown,
                        contentDescription = null,
                        tint = Color.DarkGray
                    )
                }
                DropdownMenu(
                    expanded = showMenu,
                    onDismissRequest = { showMenu = false }
                ) {
                    // Accept is disabled once the assignment is accepted, so it can only move a
                    // declined answer to Complete. It is sent at once, with no confirmation.
                    DropdownMenuItem(
                        text = { Text("Accept") },
                        onClick = {
                            onStatusChange(assignment.notification.copy(status = NotificationStatus.Complete))
                            showMenu = false
                        },
                        trailingIcon = {
                            Icon(
                                Icons.Filled.CheckCircle,
                                contentDescription = null
                            )
                        },
                        enabled = !isAccepted
                    )
                    // When canDecline is false, the menu offers only Accept. The Release item is
                    // enabled only while the assignment is accepted. It closes the menu and opens
                    // the same confirmation dialog as the Decline button.
                    if(canDecline) {
                        DropdownMenuItem(
                            text = { Text("Release") },
                            onClick = { showDialog = true; showMenu = false },
                            trailingIcon = {
                                Icon(
                                    painterResource(R.drawable.baseline_cancel_24),
                                    contentDescription = null
                                )
                            },
                            enabled = isAccepted
                        )
                    }
                }
            }
        }
    }
}
