/*
 * Describes the destination for one territory, identified by a single Int path segment. invoke
 * builds the Direction, and arguments tells the navigation graph how to parse the segment. Either
 * argsFrom method recovers the id from a Bundle or a SavedStateHandle, and Content passes it with
 * the navigator to TerritoryDetailScreen.
 */
package com.weldato.hourglasstime.destinations

import android.os.Bundle
import androidx.compose.runtime.Composable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NamedNavArgument
import androidx.navigation.navArgument
import com.weldato.hourglasstime.ui.territories.TerritoryDetailScreen
import com.ramcosta.composedestinations.navargs.primitives.intNavType
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.BaseRoute
import com.ramcosta.composedestinations.spec.Direction
import com.ramcosta.composedestinations.spec.TypedDestinationSpec

object TerritoryDetailScreenDestination: BaseRoute(), TypedDestinationSpec<TerritoryDetailScreenDestinationNavArgs> {
    override val baseRoute: String = "territory_detail_screen"

    /**
     * The placeholder name must equal the argument name declared in arguments and the key read by
     * both argsFrom methods.
     */
    override val route: String = "$baseRoute/{territoryId}"

    override operator fun invoke(navArgs: TerritoryDetailScreenDestinationNavArgs) : Direction {
        return invoke(territoryId = navArgs.territoryId)
    }

    /**
     * Puts the serialized id after the base route, so territoryId 7 yields
     * "territory_detail_screen/7".
     */
    operator fun invoke(territoryId: Int) : Direction {
        return Direction(
            "$baseRoute/${intNavType.serializeValue(territoryId)}"
        )
    }

    override val arguments: List<NamedNavArgument> =
        listOf(navArgument("territoryId") { type = intNavType })

    @Composable
    override fun DestinationScope<TerritoryDetailScreenDestinationNavArgs>.Content() {
        val (territoryId) = navArgs
        TerritoryDetailScreen(navigator = destinationsNavigator, territoryId = territoryId)
    }

    /**
     * A missing territoryId throws a RuntimeException instead of falling back to a default.
     */
    override fun argsFrom(bundle: Bundle?): TerritoryDetailScreenDestinationNavArgs {
        return TerritoryDetailScreenDestinationNavArgs(territoryId =
        intNavType.safeGet(bundle, "territoryId") ?: throw RuntimeException("'territoryId' argument is mandatory, but was not present!"))
    }

    /**
     * Uses the same rule as the Bundle overload, but reads from a SavedStateHandle.
     */
    override fun argsFrom(savedStateHandle: SavedStateHandle) : TerritoryDetailScreenDestinationNavArgs {
        return TerritoryDetailScreenDestinationNavArgs(territoryId =
        intNavType.get(savedStateHandle, "territoryId") ?: throw RuntimeException("'territoryId' argument is mandatory, but was not present!"))
    }

    override fun toString(): String {
        return "TerritoryDetailScreenDestination"
    }
}
