/*
 * Navigation destination for the territory checkout screen. Taking no arguments, the object is its
 * own Direction, and its route is the base route alone.
 */
package com.weldato.hourglasstime.destinations

import androidx.compose.runtime.Composable
import com.weldato.hourglasstime.ui.territories.TerritoryCheckoutScreen
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.BaseRoute
import com.ramcosta.composedestinations.spec.Direction
import com.ramcosta.composedestinations.spec.DirectionDestinationSpec

object TerritoryCheckoutScreenDestination : BaseRoute(), DirectionDestinationSpec {

    operator fun invoke(): Direction = this

    override val baseRoute: String = "territory_checkout_screen"

    override val route: String = baseRoute

    @Composable
    override fun DestinationScope<Unit>.Content() {
        // Passes the scope's navigator so the screen can navigate further.
        TerritoryCheckoutScreen(destinationsNavigator)
    }

    override fun toString(): String = "TerritoryCheckoutScreenDestination"
}
