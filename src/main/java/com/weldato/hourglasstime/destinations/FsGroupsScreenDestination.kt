/*
 * Registers the field service groups screen as a navigation destination without arguments, so
 * route and base route are the same string.
 */
package com.weldato.hourglasstime.destinations

import androidx.compose.runtime.Composable
import com.weldato.hourglasstime.ui.congregation.FsGroupsScreen
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.BaseRoute
import com.ramcosta.composedestinations.spec.Direction
import com.ramcosta.composedestinations.spec.DirectionDestinationSpec

object FsGroupsScreenDestination : BaseRoute(), DirectionDestinationSpec {

    /**
     * Having no arguments, the object is returned as its own Direction.
     */
    operator fun invoke(): Direction = this

    override val baseRoute: String = "fs_groups_screen"

    override val route: String = baseRoute

    @Composable
    override fun DestinationScope<Unit>.Content() {
        // The navigator is passed on so the screen can open other destinations.
        FsGroupsScreen(destinationsNavigator)
    }

    override fun toString(): String = "FsGroupsScreenDestination"
}
