/*
 * Declares the congregation information screen as a destination without arguments. Its route
 * string identifies it in the navigation graph, and Content draws CongregationInformationScreen.
 */
package com.weldato.hourglasstime.destinations

import androidx.compose.runtime.Composable
import com.weldato.hourglasstime.ui.congregation.CongregationInformationScreen
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.BaseRoute
import com.ramcosta.composedestinations.spec.Direction
import com.ramcosta.composedestinations.spec.DirectionDestinationSpec

data object CongregationInformationScreenDestination : BaseRoute(), DirectionDestinationSpec {

    operator fun invoke(): Direction = this

    override val baseRoute: String = "congregation_information_screen"

    /**
     * The full route adds no argument placeholders, so it is exactly the base route.
     */
    override val route: String = baseRoute

    @Composable
    override fun DestinationScope<Unit>.Content() {
        CongregationInformationScreen(destinationsNavigator)
    }
}
