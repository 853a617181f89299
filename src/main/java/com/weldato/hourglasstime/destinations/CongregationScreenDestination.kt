/*
 * Maps the congregation route to CongregationScreen. Being a data object, it is a single instance
 * that serves both as the destination's spec and as its Direction.
 */
package com.weldato.hourglasstime.destinations

import androidx.compose.runtime.Composable
import com.weldato.hourglasstime.ui.congregation.CongregationScreen
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.BaseRoute
import com.ramcosta.composedestinations.spec.Direction
import com.ramcosta.composedestinations.spec.DirectionDestinationSpec

data object CongregationScreenDestination : BaseRoute(), DirectionDestinationSpec {

    operator fun invoke(): Direction = this

    override val baseRoute: String = "congregation_screen"

    override val route: String = baseRoute

    /**
     * The Unit scope type means the screen receives no navigation arguments; only the navigator is
     * handed down.
     */
    @Composable
    override fun DestinationScope<Unit>.Content() {
        CongregationScreen(destinationsNavigator)
    }
}
