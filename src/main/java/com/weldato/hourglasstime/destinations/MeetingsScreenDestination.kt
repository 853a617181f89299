/*
 * Navigation destination for the meetings screen. With no arguments the object is its own
 * Direction, and its route equals its base route.
 */
package com.weldato.hourglasstime.destinations

import androidx.compose.runtime.Composable
import com.weldato.hourglasstime.ui.meetings.MeetingsScreen
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.BaseRoute
import com.ramcosta.composedestinations.spec.Direction
import com.ramcosta.composedestinations.spec.DirectionDestinationSpec

object MeetingsScreenDestination : BaseRoute(), DirectionDestinationSpec {

    operator fun invoke(): Direction = this

    override val baseRoute: String = "meetings_screen"

    override val route: String = baseRoute

    @Composable
    override fun DestinationScope<Unit>.Content() {
        // Hands the scope's navigator to the screen for further navigation.
        MeetingsScreen(destinationsNavigator)
    }

    override fun toString(): String = "MeetingsScreenDestination"
}
