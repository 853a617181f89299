/*
 * Makes DonateScreen reachable by navigation under the "donate_screen" route, with no arguments.
 */
package com.weldato.hourglasstime.destinations

import androidx.compose.runtime.Composable
import com.weldato.hourglasstime.ui.home.DonateScreen
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.BaseRoute
import com.ramcosta.composedestinations.spec.Direction
import com.ramcosta.composedestinations.spec.DirectionDestinationSpec

data object DonateScreenDestination : BaseRoute(), DirectionDestinationSpec {

    /**
     * Lets callers write DonateScreenDestination() to get a Direction they can navigate with.
     */
    operator fun invoke(): Direction = this

    override val baseRoute: String = "donate_screen"

    override val route: String = baseRoute

    @Composable
    override fun DestinationScope<Unit>.Content() {
        // Passing the scope's navigator gives DonateScreen a way to issue further navigation.
        DonateScreen(destinationsNavigator)
    }
}
