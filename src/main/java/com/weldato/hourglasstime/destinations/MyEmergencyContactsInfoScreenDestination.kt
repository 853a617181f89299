/*
 * Declares a navigation destination that takes no arguments. The object itself is the Direction to
 * navigate to, its route string names it in the nav graph, and Content shows the emergency
 * contacts info screen using the current navigator.
 */
package com.weldato.hourglasstime.destinations

import androidx.compose.runtime.Composable
import com.weldato.hourglasstime.ui.home.MyEmergencyContactsInfoScreen
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.BaseRoute
import com.ramcosta.composedestinations.spec.Direction
import com.ramcosta.composedestinations.spec.DirectionDestinationSpec

object MyEmergencyContactsInfoScreenDestination : BaseRoute(), DirectionDestinationSpec {

    operator fun invoke(): Direction = this

    override val route = "my_emergency_contacts_info_screen"

    /**
     * Equal to route because there are no path or query arguments to append.
     */
    override val baseRoute = "my_emergency_contacts_info_screen"

    @Composable
    override fun DestinationScope<Unit>.Content() {
        MyEmergencyContactsInfoScreen(
            navigator = destinationsNavigator
        )
    }

    override fun toString(): String = "MyEmergencyContactsInfoScreenDestination"
}
