/*
 * Describes one navigation destination that takes a territory id, an address id and a business
 * flag as path segments. A caller gets a Direction from invoke, and the navigation graph matches
 * it against route, using arguments to parse each segment. Either argsFrom method rebuilds the
 * typed arguments from a Bundle or a SavedStateHandle. Content then hands those arguments and the
 * navigator to TerritoryAddressVisitsScreen.
 */
package com.weldato.hourglasstime.destinations

import android.os.Bundle
import androidx.compose.runtime.Composable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NamedNavArgument
import androidx.navigation.navArgument
import com.weldato.hourglasstime.ui.territories.address.TerritoryAddressVisitsScreen
import com.ramcosta.composedestinations.navargs.primitives.booleanNavType
import com.ramcosta.composedestinations.navargs.primitives.intNavType
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.BaseRoute
import com.ramcosta.composedestinations.spec.Direction
import com.ramcosta.composedestinations.spec.TypedDestinationSpec

object TerritoryAddressVisitsScreenDestination: BaseRoute(), TypedDestinationSpec<TerritoryAddressVisitsScreenDestinationNavArgs> {
    override val baseRoute: String = "territory_address_visits_screen"

    /**
     * Each placeholder name must match a name in arguments and a key read by both argsFrom
     * methods. All three values are required path segments, with no optional query part.
     */
    override val route: String = "$baseRoute/{territoryId}/{territoryAddressId}/{isTerritoryBusiness}"

    override operator fun invoke(navArgs: TerritoryAddressVisitsScreenDestinationNavArgs) : Direction {
        return invoke(territoryId = navArgs.territoryId, territoryAddressId = navArgs.territoryAddressId, isTerritoryBusiness = navArgs.isTerritoryBusiness)
    }

    /**
     * Serializes each value into its path segment in the same order as route. For example, 5, 12
     * and true give "territory_address_visits_screen/5/12/true".
     */
    operator fun invoke(territoryId: Int, territoryAddressId: Int, isTerritoryBusiness: Boolean) : Direction {
        return Direction(
            "$baseRoute/${intNavType.serializeValue(territoryId)}/${intNavType.serializeValue(territoryAddressId)}/${booleanNavType.serializeValue(isTerritoryBusiness)}"
        )
    }

    /**
     * Declares the type the navigation library uses to parse each placeholder of route back into
     * an Int or a Boolean. The names here must match the placeholders in route.
     */
    override val arguments: 
    List<NamedNavArgument> = listOf(navArgument(
        "territoryId") {type = intNavType}, navArgument("territoryAddressId") {type =
        intNavType}, navArgument("isTerritoryBusiness") {type = booleanNavType})

    @Composable
    override fun DestinationScope<TerritoryAddressVisitsScreenDestinationNavArgs>.Content() {
        // Destructuring follows the property order of the nav args data class. Reordering its two
        // Int properties would silently swap the ids without any compile error.
        val (territoryId, territoryAddressId, isTerritoryBusiness) = navArgs
        TerritoryAddressVisitsScreen(navigator = destinationsNavigator, territoryId =
        territoryId, territoryAddressId = territoryAddressId,
            isTerritoryBusiness = isTerritoryBusiness)
    }

    /**
     * Any argument that safeGet cannot find ends in a RuntimeException naming that argument,
     * rather than in a default value.
     */
    override fun argsFrom(bundle: Bundle?): TerritoryAddressVisitsScreenDestinationNavArgs {
        return TerritoryAddressVisitsScreenDestinationNavArgs(territoryId =
        intNavType.safeGet(bundle, "territoryId") ?: throw RuntimeException(
        "'territoryId' argument is mandatory, but was not present!"), territoryAddressId =
        intNavType.safeGet(bundle, "territoryAddressId") ?: throw RuntimeException("'territoryAddressId' argument " +
                "is mandatory, but was not present!"),
                isTerritoryBusiness = booleanNavType.safeGet(bundle, "isTerritoryBusiness") ?: throw RuntimeException(
        "'isTerritoryBusiness' argument is mandatory, but was not present!"))
    }

    /**
     * Uses the same lookup and the same failure rule as the Bundle overload, but reads from a
     * SavedStateHandle.
     */
    override fun argsFrom(savedStateHandle: SavedStateHandle) : TerritoryAddressVisitsScreenDestinationNavArgs {
        return TerritoryAddressVisitsScreenDestinationNavArgs(territoryId =
        intNavType.get(savedStateHandle, "territoryId") ?: throw RuntimeException(
    "'territoryId' argument is mandatory, but " +
            "was not present!"), territoryAddressId =
        intNavType.get(savedStateHandle, "territoryAddressId") ?: throw RuntimeException(
         "'territoryAddressId' argument is mandatory, but was not present!"),
        isTerritoryBusiness = booleanNavType.get(savedStateHandle, "isTerritoryBusiness") ?: throw RuntimeException(
        "'isTerritoryBusiness' argument is mandatory, but was not present!"))
    }

    override fun toString(): String {
        return "TerritoryAddressVisitsScreenDestination"
    }
}
