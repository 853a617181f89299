/*
 * Declares the argument-free destination for the publishers list, which shows PublishersListScreen
 * with the destination's navigator.
 */
package com.weldato.hourglasstime.destinations

import androidx.compose.runtime.Composable
import com.weldato.hourglasstime.ui.publishers.PublishersListScreen
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.BaseRoute
import com.ramcosta.composedestinations.spec.Direction
import com.ramcosta.composedestinations.spec.DirectionDestinationSpec

public data object PublishersListScreenDestination : BaseRoute(),
        DirectionDestinationSpec {
    override val baseRoute: String = "publishers_list_screen"

    /**
     * With no arguments, the route is just the base name.
     */
    override val route: String = baseRoute

    /**
     * The object itself serves as the Direction, so no path has to be built.
     */
    public operator fun invoke(): Direction = this

    @Composable
    override fun DestinationScope<Unit>.Content() {
        PublishersListScreen(
            navigator = destinationsNavigator)
    }

    public override fun toString(): String = "PublishersListScreenDestination"
}
