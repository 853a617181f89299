/*
 * Registers a navigation destination without arguments, at the fixed route info_board_screen,
 * whose content draws InfoBoardScreen and hands it the scope's navigator.
 */
package com.weldato.hourglasstime.destinations

import androidx.compose.runtime.Composable
import com.weldato.hourglasstime.ui.infoboard.InfoBoardScreen
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.BaseRoute
import com.ramcosta.composedestinations.spec.Direction
import com.ramcosta.composedestinations.spec.DirectionDestinationSpec

object InfoBoardScreenDestination : BaseRoute(), DirectionDestinationSpec {

    /**
     * The object serves as its own Direction, since a route without placeholders is already a
     * complete navigation target.
     */
    operator fun invoke(): Direction = this

    override val baseRoute = "info_board_screen"

    override val route = baseRoute

    @Composable
    override fun DestinationScope<Unit>.Content() {
        InfoBoardScreen(destinationsNavigator)
    }

    override fun toString(): String = "InfoBoardScreenDestination"
}
