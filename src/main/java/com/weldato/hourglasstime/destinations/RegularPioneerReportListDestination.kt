/*
 * Navigation destination for the regular pioneer report list. With no arguments, the object is its
 * own Direction and its route equals the base route.
 */
package com.weldato.hourglasstime.destinations

import androidx.compose.runtime.Composable
import com.weldato.hourglasstime.ui.congregation.reports.RegularPioneerReportList
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.BaseRoute
import com.ramcosta.composedestinations.spec.Direction
import com.ramcosta.composedestinations.spec.DirectionDestinationSpec

object RegularPioneerReportListDestination : BaseRoute(), DirectionDestinationSpec {

    operator fun invoke(): Direction = this

    override val baseRoute: String = "regular_pioneer_report_list"

    override val route: String = baseRoute

    @Composable
    override fun DestinationScope<Unit>.Content() {
        // Passes the scope's navigator so the list can open further screens.
        RegularPioneerReportList(destinationsNavigator)
    }

    override fun toString(): String = "RegularPioneerReportListDestination"
}
