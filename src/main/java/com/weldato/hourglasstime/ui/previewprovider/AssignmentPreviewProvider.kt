package com.weldato.hourglasstime.ui.previewprovider

import androidx.compose.ui.tooling.preview.PreviewParameterProvider
import com.weldato.hourglasstime.models.Assignment
import com.weldato.hourglasstime.models.MMPart
import com.weldato.hourglasstime.models.MMPartType
import com.weldato.hourglasstime.models.Notification
import com.weldato.hourglasstime.models.NotificationStatus
import com.weldato.hourglasstime.models.NotificationType

class AssignmentPreviewProvider : PreviewParameterProvider<Assignment> {
    override val values = sequenceOf(assignment1)

    companion object {
        // The notification's mmPartId matches the MMPart id (369), and userId comes from
        // UserPreviewProvider.user1, so the linked records agree. The unnamed null arguments are
        // positional and follow the constructor's parameter order.
        val assignment1 = Assignment(
            id = "2023-07-26",
            note = Notification(
                id = 123,
                personId = 1,
                week = "2023-07-24",
                order = 0,
                mmPartId = 369,
                notificationType = NotificationType.Midweek,
                assignmentType = 30,
                note = null,
                status = NotificationStatus.Pending,
                userId = UserPreviewProvider.user1.id
            ),
            mmPart = MMPart(
                id = 369,
                title = "Fake title",
                content = "",
                duration = "10 min",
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
