/*
 * Registers the user profile screen as an argument-free navigation destination and renders
 * UserProfile with the navigator and a recipient for results sent back from the absence screen.
 */
package com.weldato.hourglasstime.destinations

import androidx.compose.runtime.Composable
import com.weldato.hourglasstime.navtype.absenceResultNavType
import com.weldato.hourglasstime.ui.home.AbsenceResult
import com.weldato.hourglasstime.ui.home.UserProfile
import com.ramcosta.composedestinations.scope.resultRecipient
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.BaseRoute
import com.ramcosta.composedestinations.spec.Direction
import com.ramcosta.composedestinations.spec.DirectionDestinationSpec

object UserProfileDestination : BaseRoute(), DirectionDestinationSpec {

    /**
     * Returns the object itself as the Direction, because the route has no arguments to fill in.
     */
    operator fun invoke(): Direction = this

    override val baseRoute = "user_profile"

    /**
     * The route adds no argument placeholders, so it is identical to the base route.
     */
    override val route = baseRoute

    @Composable
    override fun DestinationScope<Unit>.Content() {
        UserProfile(
            navigator = destinationsNavigator,
            // Receives the result returned by the absence screen
            resultRecipient = resultRecipient<AbsenceScreenDestination, AbsenceResult>(absenceResultNavType)
        )
    }

    override fun toString(): String = "UserProfileDestination"
}
