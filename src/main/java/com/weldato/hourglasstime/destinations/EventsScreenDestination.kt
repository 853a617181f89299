/*
 * Registers the events screen as a navigation destination without arguments, so its route is only
 * its fixed base name.
 */
package com.weldato.hourglasstime.destinations

import androidx.compose.runtime.Composable
import com.weldato.hourglasstime.ui.events.EventsScreen
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.BaseRoute
import com.ramcosta.composedestinations.spec.Direction
import com.ramcosta.composedestinations.spec.DirectionDestinationSpec

object EventsScreenDestination : BaseRoute(), DirectionDestinationSpec {

    /**
     * With no arguments to encode, the object itself serves as the Direction.
     */
    operator fun invoke(): Direction = this

    override val baseRoute: String = "events_screen"

    override val route: String = baseRoute

    @Composable
    override fun DestinationScope<Unit>.Content() {
        // The screen receives the navigator so it can move to other destinations.
        EventsScreen(destinationsNavigator)
    }

    override fun toString(): String = "EventsScreenDestination"
}
