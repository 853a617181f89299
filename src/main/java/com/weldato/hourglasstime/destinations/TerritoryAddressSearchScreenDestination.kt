/*
 * Registers the argument-free territory address search destination, whose route is just its base
 * route. It renders TerritoryAddressSearchScreen and passes it the destination's navigator.
 */
package com.weldato.hourglasstime.destinations

import androidx.compose.runtime.Composable
import com.weldato.hourglasstime.ui.territories.address.TerritoryAddressSearchScreen
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.BaseRoute
import com.ramcosta.composedestinations.spec.Direction
import com.ramcosta.composedestinations.spec.DirectionDestinationSpec

object TerritoryAddressSearchScreenDestination : BaseRoute(), DirectionDestinationSpec {
    override val baseRoute = "territory_address_search_screen"
    override val route = baseRoute
    /**
     * The object itself serves as the Direction, because with no arguments there are no
     * placeholders to fill.
     */
    operator fun invoke(): Direction = this

    override fun toString(): String = "TerritoryAddressSearchScreenDestination"

    @Composable
    override fun DestinationScope<Unit>.Content() {
        TerritoryAddressSearchScreen(destinationsNavigator)
    }
}
