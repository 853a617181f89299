/*
 * Defines a navigation destination that carries three required arguments, a MeetingAttendance, an
 * editable flag and a language group id, as path segments of its route. Callers get a Direction
 * from invoke, which serializes each value with its NavType into the route. On arrival, argsFrom
 * rebuilds the typed arguments from a Bundle or a SavedStateHandle and fails if any is absent.
 * Content then passes them to the detail screen together with a navigator that sends a result
 * back.
 */
package com.weldato.hourglasstime.destinations

import android.os.Bundle
import androidx.compose.runtime.Composable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NamedNavArgument
import androidx.navigation.navArgument
import com.weldato.hourglasstime.models.MeetingAttendance
import com.weldato.hourglasstime.navtype.meetingAttendanceNavType
import com.weldato.hourglasstime.ui.meetingAttendance.MeetingAttendanceDetailScreen
import com.ramcosta.composedestinations.navargs.primitives.booleanNavType
import com.ramcosta.composedestinations.navargs.primitives.intNavType
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.scope.resultBackNavigator
import com.ramcosta.composedestinations.spec.BaseRoute
import com.ramcosta.composedestinations.spec.Direction
import com.ramcosta.composedestinations.spec.TypedDestinationSpec

object MeetingAttendanceDetailScreenDestination : BaseRoute(), TypedDestinationSpec<MeetingAttendanceDetailScreenDestinationNavArgs> {

    @Composable
    override fun DestinationScope<MeetingAttendanceDetailScreenDestinationNavArgs>.Content() {
        val args = navArgs
        // The result back-navigator is built with booleanNavType, so this screen can hand only a
        // Boolean result back to the screen that opened it.
        MeetingAttendanceDetailScreen(resultBackNavigator(booleanNavType), args.attendance, args.editable, args.langGroupId)
    }

    override val baseRoute: String = "meeting_attendance_detail_screen"

    /**
     * Each name here must match a placeholder in route, and each type must match the NavType that
     * invoke uses to write that segment; otherwise the argument cannot be parsed on arrival.
     */
    override val arguments: List<NamedNavArgument>
        get() = listOf(
            navArgument("attendance") { type = meetingAttendanceNavType },
            navArgument("editable") { type = booleanNavType },
            navArgument("langGroupId") { type = intNavType },
        )

    /**
     * The placeholder order must stay in step with the segment order that invoke writes:
     * attendance first, then editable, then langGroupId.
     */
    override val route: String = "$baseRoute/{attendance}/{editable}/{langGroupId}"

    override fun invoke(navArgs: MeetingAttendanceDetailScreenDestinationNavArgs): Direction =
        invoke(navArgs.attendance, navArgs.editable, navArgs.langGroupId)

    /**
     * Each value is written by the same NavType that argsFrom later reads it with, so a serialized
     * segment comes back as the same kind of value when the destination opens.
     */
    operator fun invoke(
        attendance: MeetingAttendance,
        editable: Boolean,
        langGroupId: Int,
    ): Direction = Direction("$baseRoute/${meetingAttendanceNavType.serializeValue(attendance)}/${booleanNavType.serializeValue(editable)}/${intNavType.serializeValue(langGroupId)}")

    /**
     * The nullable bundle is passed straight to safeGet; no argument has a default, so any missing
     * one throws a RuntimeException.
     */
    override fun argsFrom(bundle: Bundle?): MeetingAttendanceDetailScreenDestinationNavArgs {
        val resultAttendance = meetingAttendanceNavType.safeGet(bundle, "attendance")
            ?: throw RuntimeException("'attendance' argument is mandatory, but was not present!")
        val resultEditable = booleanNavType.safeGet(bundle, "editable")
            ?: throw RuntimeException("'editable' argument is mandatory, but was not present!")
        val resultLangGroupId = intNavType.safeGet(bundle, "langGroupId")
            ?: throw RuntimeException("'langGroupId' argument is mandatory, but was not present!")

        return MeetingAttendanceDetailScreenDestinationNavArgs(attendance = resultAttendance, editable = resultEditable, langGroupId = resultLangGroupId)
    }

    /**
     * This mirrors the Bundle version but reads from a SavedStateHandle, and it applies the same
     * rule that all three keys are mandatory.
     */
    override fun argsFrom(savedStateHandle: SavedStateHandle): MeetingAttendanceDetailScreenDestinationNavArgs {
        val resultAttendance = meetingAttendanceNavType.get(savedStateHandle, "attendance")
            ?: throw RuntimeException("'attendance' argument is mandatory, but was not present!")
        val resultEditable = booleanNavType.get(savedStateHandle, "editable")
            ?: throw RuntimeException("'editable' argument is mandatory, but was not present!")
        val resultLangGroupId = intNavType.get(savedStateHandle, "langGroupId")
            ?: throw RuntimeException("'langGroupId' argument is mandatory, but was not present!")

        return MeetingAttendanceDetailScreenDestinationNavArgs(attendance = resultAttendance, editable = resultEditable, langGroupId = resultLangGroupId)
    }

    override fun toString(): String = "MeetingAttendanceDetailScreenDestination"
}
