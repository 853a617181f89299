/*
 * Navigation destination for the territory servant screen. With no arguments, the object acts as
 * its own Direction and uses its base route as the route.
 */
package com.weldato.hourglasstime.destinations

import androidx.compose.runtime.Composable
import com.weldato.hourglasstime.ui.territories.TerritoryServantScreen
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.BaseRoute
import com.ramcosta.composedestinations.spec.Direction
import com.ramcosta.composedestinations.spec.DirectionDestinationSpec

object TerritoryServantScreenDestination : BaseRoute(), DirectionDestinationSpec {

    operator fun invoke(): Direction = this

    override val baseRoute: String = "territory_servant_screen"

    override val route: String = baseRoute

    @Composable
    override fun DestinationScope<Unit>.Content() {
        // Hands the scope's navigator to the screen for onward navigation.
        TerritoryServantScreen(destinationsNavigator)
    }

    override fun toString(): String = "TerritoryServantScreenDestination"
}
