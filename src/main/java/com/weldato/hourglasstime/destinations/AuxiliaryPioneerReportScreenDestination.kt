/*
 * Navigation destination for the auxiliary pioneer report screen. It takes no arguments, so the
 * object itself is the Direction and its route is the bare base route.
 */
package com.weldato.hourglasstime.destinations

import androidx.compose.runtime.Composable
import com.weldato.hourglasstime.ui.congregation.reports.AuxiliaryPioneerReportScreen
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.BaseRoute
import com.ramcosta.composedestinations.spec.Direction
import com.ramcosta.composedestinations.spec.DirectionDestinationSpec

object AuxiliaryPioneerReportScreenDestination : BaseRoute(), DirectionDestinationSpec {

    operator fun invoke(): Direction = this

    override val baseRoute: String = "auxiliary_pioneer_report_screen"

    override val route: String = baseRoute

    @Composable
    override fun DestinationScope<Unit>.Content() {
        // Hands the scope's navigator on so the screen can navigate further.
        AuxiliaryPioneerReportScreen(destinationsNavigator)
    }

    override fun toString(): String = "AuxiliaryPioneerReportScreenDestination"
}
