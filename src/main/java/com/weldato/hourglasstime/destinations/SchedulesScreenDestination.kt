/*
 * Navigation destination for the schedules screen. It needs no arguments, so the object serves as
 * its own Direction under the bare base route.
 */
package com.weldato.hourglasstime.destinations

import androidx.compose.runtime.Composable
import com.weldato.hourglasstime.ui.schedules.SchedulesScreen
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.BaseRoute
import com.ramcosta.composedestinations.spec.Direction
import com.ramcosta.composedestinations.spec.DirectionDestinationSpec

object SchedulesScreenDestination : BaseRoute(), DirectionDestinationSpec {

    operator fun invoke(): Direction = this

    override val baseRoute: String = "schedules_screen"

    override val route: String = baseRoute

    @Composable
    override fun DestinationScope<Unit>.Content() {
        // The screen receives the scope's navigator for onward navigation.
        SchedulesScreen(destinationsNavigator)
    }

    override fun toString(): String = "SchedulesScreenDestination"
}
