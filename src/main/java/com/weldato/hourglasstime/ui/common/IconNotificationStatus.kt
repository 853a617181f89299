/*
 * Picks a 20 dp status icon for a notification. A warning icon takes priority when the caller
 * expects a different assignee: the assignee check runs first and returns early, and otherwise the
 * notification's status alone selects the icon.
 */
package com.weldato.hourglasstime.ui.common

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.models.Notification
import com.weldato.hourglasstime.models.NotificationStatus
import com.weldato.hourglasstime.ui.helpers.PreviewHelper
import com.weldato.hourglasstime.ui.previewprovider.AssignmentPreviewProvider
import com.weldato.hourglasstime.ui.theme.iconSizes

/**
 * Given a specific notification, provides the correct icon for its status.
 * If assigneeId is provided and doesn't match the notification's assignee, shows a warning icon.
 */
@Composable
fun IconNotificationStatus(notification: Notification, assigneeId: Int? = null) {

    // If assigneeId is provided and doesn't match, show warning
    if (assigneeId != null && notification.assignee != assigneeId) {
        Icon(
            painter = painterResource(R.drawable.baseline_warning_amber_24),
            contentDescription = null,
            modifier = Modifier.size(MaterialTheme.iconSizes.denseUi20),
        )
        // The early return stops a status icon from also being drawn, so at most one icon is
        // emitted; for example, assigneeId 1 against assignee 2 shows only the warning.
        return
    }

    when (notification.status) {
        NotificationStatus.Declined -> IconDeclined()
        NotificationStatus.Complete -> IconAccepted()
        NotificationStatus.Pending -> IconPending()
        else -> {
            // Any status other than Declined, Complete or Pending falls through to this generic
            // unknown icon.
            Icon(
                painter = painterResource(R.drawable.baseline_unknown_24),
                contentDescription = null,
                modifier = Modifier.size(MaterialTheme.iconSizes.denseUi20),
            )
        }
    }
}

@Composable
@Preview(backgroundColor = 0xFFFFFFFF)
private fun IconNotificationStatus_Preview() = PreviewHelper {
    // Previews a Complete notification with assigneeId 1, so the assignee comparison runs before
    // the status branch.
    IconNotificationStatus(
        AssignmentPreviewProvider.assignment1.notification.copy(status = NotificationStatus.Complete),
        assigneeId = 1
    )
}
