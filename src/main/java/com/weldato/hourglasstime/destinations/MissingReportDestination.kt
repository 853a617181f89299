/*
 * Registers a navigation destination without arguments, at the fixed route missing_report, whose
 * content shows the MissingReport screen and passes it the scope's navigator.
 */
package com.weldato.hourglasstime.destinations

import androidx.compose.runtime.Composable
import com.weldato.hourglasstime.ui.congregation.reports.MissingReport
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.BaseRoute
import com.ramcosta.composedestinations.spec.Direction
import com.ramcosta.composedestinations.spec.DirectionDestinationSpec

object MissingReportDestination : BaseRoute(), DirectionDestinationSpec {

    /**
     * Returning the object itself works because its route has no placeholders to fill in.
     */
    operator fun invoke(): Direction = this

    override val baseRoute = "missing_report"

    override val route = baseRoute

    @Composable
    override fun DestinationScope<Unit>.Content() {
        MissingReport(destinationsNavigator)
    }

    override fun toString(): String = "MissingReportDestination"
}
