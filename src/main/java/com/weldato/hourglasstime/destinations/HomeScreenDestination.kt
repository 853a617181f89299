/*
 * Registers the home screen as a navigation destination without arguments, whose route equals its
 * fixed base name.
 */
package com.weldato.hourglasstime.destinations

import androidx.compose.runtime.Composable
import com.weldato.hourglasstime.ui.home.HomeScreen
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.BaseRoute
import com.ramcosta.composedestinations.spec.Direction
import com.ramcosta.composedestinations.spec.DirectionDestinationSpec

object HomeScreenDestination : BaseRoute(), DirectionDestinationSpec {

    /**
     * Because nothing needs encoding, the object itself is the Direction.
     */
    operator fun invoke(): Direction = this

    override val baseRoute: String = "home_screen"

    override val route: String = baseRoute

    @Composable
    override fun DestinationScope<Unit>.Content() {
        // The navigator is handed on so the screen can reach other destinations.
        HomeScreen(destinationsNavigator)
    }

    override fun toString(): String = "HomeScreenDestination"
}
