/*
 * Navigation destination for the public witnessing screen. It takes no arguments, so the object is
 * its own Direction and its route is just the base route.
 */
package com.weldato.hourglasstime.destinations

import androidx.compose.runtime.Composable
import com.weldato.hourglasstime.navtype.absenceResultNavType
import com.weldato.hourglasstime.ui.home.AbsenceResult
import com.weldato.hourglasstime.ui.publicWitnessing.PublicWitnessingScreen
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.scope.resultRecipient
import com.ramcosta.composedestinations.spec.BaseRoute
import com.ramcosta.composedestinations.spec.Direction
import com.ramcosta.composedestinations.spec.DirectionDestinationSpec

object PublicWitnessingScreenDestination : BaseRoute(), DirectionDestinationSpec {

    operator fun invoke(): Direction = this

    override val baseRoute: String = "public_witnessing_screen"

    override val route: String = baseRoute

    @Composable
    override fun DestinationScope<Unit>.Content() {
        PublicWitnessingScreen(
            navigator = destinationsNavigator,
            resultRecipient = resultRecipient<AbsenceScreenDestination, AbsenceResult>(absenceResultNavType)
        )
    }

    override fun toString(): String = "PublicWitnessingScreenDestination"
}
