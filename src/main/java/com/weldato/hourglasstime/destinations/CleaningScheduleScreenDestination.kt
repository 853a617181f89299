/*
 * Registers the cleaning schedule screen as a navigation destination that takes no arguments, so
 * navigating to this object renders CleaningScheduleScreen with the scope's navigator.
 */
package com.weldato.hourglasstime.destinations

import androidx.compose.runtime.Composable
import com.weldato.hourglasstime.ui.cleaning.CleaningScheduleScreen
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.BaseRoute
import com.ramcosta.composedestinations.spec.Direction
import com.ramcosta.composedestinations.spec.DirectionDestinationSpec

data object CleaningScheduleScreenDestination : BaseRoute(), DirectionDestinationSpec {

    /**
     * Calling the object like a function returns the object itself as the Direction, since there
     * are no arguments to encode.
     */
    operator fun invoke(): Direction = this

    override val baseRoute: String = "cleaning_schedule_screen"

    override val route: String = baseRoute

    @Composable
    override fun DestinationScope<Unit>.Content() {
        CleaningScheduleScreen(destinationsNavigator)
    }
}
