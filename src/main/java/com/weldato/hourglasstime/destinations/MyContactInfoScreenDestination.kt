/*
 * Navigation destination for the user's contact info screen. Having no arguments, it serves as its
 * own Direction under its bare base route.
 */
package com.weldato.hourglasstime.destinations

import androidx.compose.runtime.Composable
import com.weldato.hourglasstime.ui.home.MyContactInfoScreen
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.BaseRoute
import com.ramcosta.composedestinations.spec.Direction
import com.ramcosta.composedestinations.spec.DirectionDestinationSpec

object MyContactInfoScreenDestination : BaseRoute(), DirectionDestinationSpec {

    operator fun invoke(): Direction = this

    override val baseRoute: String = "my_contact_info_screen"

    override val route: String = baseRoute

    @Composable
    override fun DestinationScope<Unit>.Content() {
        // The screen gets the scope's navigator so it can move on or back.
        MyContactInfoScreen(destinationsNavigator)
    }

    override fun toString(): String = "MyContactInfoScreenDestination"
}
