/*
 * Registers the argument-free territory list as a destination whose route equals its base route.
 * It can also be reached through two deep links, one https and one custom-scheme, both ending in
 * that base route. Content gives TerritoryListScreen the navigator so it can move on to other
 * screens.
 */
package com.weldato.hourglasstime.destinations

import androidx.compose.runtime.Composable
import androidx.navigation.NavDeepLink
import androidx.navigation.navDeepLink

import com.weldato.hourglasstime.ui.territories.TerritoryListScreen
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.BaseRoute
import com.ramcosta.composedestinations.spec.DirectionDestinationSpec
import com.ramcosta.composedestinations.spec.Direction

object TerritoriesDestination : BaseRoute(),
    DirectionDestinationSpec  {
    override val baseRoute: String = "territories"
    override val route: String = baseRoute
    /**
     * Both patterns are built from baseRoute, so renaming the route also changes the deep-link
     * paths.
     */
    override val deepLinks: List<NavDeepLink>
        get() = listOf(
            navDeepLink {
                uriPattern = "https://app.fieldreports.example/$baseRoute"
            },
            navDeepLink {
                uriPattern = "fieldreportsapp://app.fieldreports.example/$baseRoute"
            }
        )

    operator fun invoke(): Direction = this

    @Composable
    override fun DestinationScope<Unit>.Content() {
        TerritoryListScreen(destinationsNavigator)
    }
}
