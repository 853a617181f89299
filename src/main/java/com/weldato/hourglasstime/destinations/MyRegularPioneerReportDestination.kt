/*
 * Declares an argument-free navigation destination for the regular pioneer report. Calling the
 * object returns itself as the Direction, and Content hands the current destinationsNavigator to
 * the report screen.
 */
package com.weldato.hourglasstime.destinations

import androidx.compose.runtime.Composable
import com.weldato.hourglasstime.ui.congregation.reports.MyRegularPioneerReport
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.BaseRoute
import com.ramcosta.composedestinations.spec.Direction
import com.ramcosta.composedestinations.spec.DirectionDestinationSpec

object MyRegularPioneerReportDestination : BaseRoute(), DirectionDestinationSpec {

    /**
     * Lets callers write MyRegularPioneerReportDestination() in the same way they call
     * destinations that take arguments.
     */
    operator fun invoke(): Direction = this

    override val route = "my_regular_pioneer_report"

    override val baseRoute = "my_regular_pioneer_report"

    @Composable
    override fun DestinationScope<Unit>.Content() {
        MyRegularPioneerReport(
            navigator = destinationsNavigator
        )
    }

    override fun toString(): String = "MyRegularPioneerReportDestination"
}
