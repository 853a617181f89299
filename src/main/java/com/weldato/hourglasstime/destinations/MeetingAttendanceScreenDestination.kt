/*
 * Navigation destination for the meeting attendance screen, reached with no arguments under its
 * base route.
 */
package com.weldato.hourglasstime.destinations

import androidx.compose.runtime.Composable
import com.weldato.hourglasstime.ui.meetingAttendance.MeetingAttendanceScreen
import com.ramcosta.composedestinations.navargs.primitives.booleanNavType
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.scope.resultRecipient
import com.ramcosta.composedestinations.spec.BaseRoute
import com.ramcosta.composedestinations.spec.Direction
import com.ramcosta.composedestinations.spec.DirectionDestinationSpec

object MeetingAttendanceScreenDestination : BaseRoute(), DirectionDestinationSpec {

    /**
     * With no arguments the object is its own Direction, so callers navigate to
     * MeetingAttendanceScreenDestination().
     */
    operator fun invoke(): Direction = this

    override val baseRoute: String = "meeting_attendance_screen"

    override val route: String = baseRoute

    @Composable
    override fun DestinationScope<Unit>.Content() {
        MeetingAttendanceScreen(
            navigator = destinationsNavigator,
            resultRecipient = resultRecipient<MeetingAttendanceDetailScreenDestination, Boolean>(booleanNavType)
        )
    }

    override fun toString(): String = "MeetingAttendanceScreenDestination"
}
