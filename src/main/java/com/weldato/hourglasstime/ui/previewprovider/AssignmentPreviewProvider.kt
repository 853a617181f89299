/*
 * Provides one sample assignment to Compose previews: a pending midweek notification paired with a
 * Treasures MMPart. Reading UserPreviewProvider.user1.id initializes that provider's companion,
 * which also creates a new random uuid for user1.
 */
package com.weldato.hourglasstime.ui.previewprovider

import androidx.compose.ui.tooling.preview.PreviewParameterProvider
import com.weldato.hourglasstime.models.Assignment
import com.weldato.hourglasstime.models.MMPart
import com.weldato.hourglasstime.models.MMPartType
import com.weldato.hourglasstime.models.Notification
import com.weldato.hourglasstime.models.NotificationStatus
import com.weldato.hourglasstime.models.NotificationType

class AssignmentPreviewProvider : PreviewParameterProvider<Assignment> {
    /**
     * Holds only one value, so a preview driven by this provider renders a single instance.
     */
    override val values = sequenceOf(assignment1)

    /**
     * The sample is built once, when the companion is first accessed, and other previews can read
     * it directly as AssignmentPreviewProvider.assignment1.
     */
    companion object {
        // The notification's part matches the MMPart id (369), and assignee comes from
        // UserPreviewProvider.user1, so the linked records agree. The unnamed null arguments are
        // positional and follow the constructor's parameter order.
        val assignment1 = Assignment(
            date = "2023-07-26",
            notification = Notification(
                id = 123,
                congregationId = 1,
                date = "2023-07-24",
                classroom = 0,
                part = 369,
                type = NotificationType.Midweek,
                flag = 30,
                label = null,
                status = NotificationStatus.Pending,
                assignee = UserPreviewProvider.user1.id,
                partner = null
            ),
            mmPart = MMPart(
                id = 369,
                title = "Fake title",
                info = "",
                time = "10 min",
                type = MMPartType.Treasures,
                null,
                null
            ),
            null,
            null,
            null,
            null,
            null,
            null,
            null
        )
    }
}
