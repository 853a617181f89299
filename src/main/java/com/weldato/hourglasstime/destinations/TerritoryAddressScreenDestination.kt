/*
 * Defines the navigation destination for the territory address screen. It builds route strings
 * from typed arguments, declares each argument's nav type for the graph, reads the arguments back
 * from a Bundle or SavedStateHandle, and renders TerritoryAddressScreen with them. The invoke
 * overloads lead into the route, while argsFrom and Content lead out of it. The argument names in
 * the route pattern, the arguments list and both argsFrom methods must therefore match exactly.
 */
package com.weldato.hourglasstime.destinations

import android.os.Bundle
import androidx.compose.runtime.Composable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NamedNavArgument
import androidx.navigation.navArgument
import com.weldato.hourglasstime.ui.territories.address.TerritoryAddressScreen
import com.ramcosta.composedestinations.navargs.primitives.booleanNavType
import com.ramcosta.composedestinations.navargs.primitives.intNavType
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.BaseRoute
import com.ramcosta.composedestinations.spec.Direction
import com.ramcosta.composedestinations.spec.TypedDestinationSpec

object TerritoryAddressScreenDestination : BaseRoute(), TypedDestinationSpec<TerritoryAddressScreenDestinationNavArgs> {
    override val baseRoute = "territory_address_screen"
    /**
     * The two required arguments are path segments, while territoryAddressId is an optional query
     * parameter, which matches its nullable declaration below.
     */
    override val route = "$baseRoute/{isTerritoryBusiness}/{territoryId}?territoryAddressId={territoryAddressId}"
    /**
     * Fills the pattern's placeholders in the same order, each with its type's serialized value.
     * For example, a business territory 5 with address 12 yields the base route, then the
     * serialized true and 5 as path segments, then the serialized 12 as the query value.
     */
    operator fun invoke(
        isTerritoryBusiness: Boolean,
        territoryId: Int,
        territoryAddressId: Int?,
    ): Direction = Direction(
        route = "$baseRoute/${booleanNavType.serializeValue(isTerritoryBusiness)}/${intNavType.serializeValue(territoryId)}?territoryAddressId=" +
        intNavType.serializeValue(territoryAddressId)
    )

    override val arguments: List<NamedNavArgument>
        get() = listOf(
            navArgument("isTerritoryBusiness") {
                type = booleanNavType
            },
            navArgument("territoryId") {
                type = intNavType
            },
            navArgument("territoryAddressId") {
                type = intNavType
                // This is the only nullable argument, so both argsFrom methods return null for it
                // instead of throwing when it is absent.
                nullable = true
            },
        )

    /**
     * Unpacks the args object and delegates to the parameter-wise invoke, so both entry points
     * produce the same route.
     */
    override fun invoke(navArgs: TerritoryAddressScreenDestinationNavArgs): Direction {
        with(navArgs) {
            return invoke(
                isTerritoryBusiness = isTerritoryBusiness,
                territoryId = territoryId,
                territoryAddressId = territoryAddressId,
            )
        }
    }

    /**
     * A missing isTerritoryBusiness or territoryId throws a RuntimeException, while a missing
     * territoryAddressId simply becomes null.
     */
    override fun argsFrom(bundle: Bundle?): TerritoryAddressScreenDestinationNavArgs {
        return TerritoryAddressScreenDestinationNavArgs(
            isTerritoryBusiness = booleanNavType.safeGet(bundle, "isTerritoryBusiness")
                ?: throw RuntimeException("'isTerritoryBusiness' argument is mandatory, but was not present!"),
            territoryId = intNavType.safeGet(bundle, "territoryId")
                ?: throw RuntimeException("'territoryId' argument is mandatory, but was not present!"),
            territoryAddressId = intNavType.safeGet(bundle, "territoryAddressId"),
        )
    }

    /**
     * Applies the same mandatory and optional rules as the Bundle variant, but reads from saved
     * state.
     */
    override fun argsFrom(savedStateHandle: SavedStateHandle): TerritoryAddressScreenDestinationNavArgs {
        return TerritoryAddressScreenDestinationNavArgs(
            isTerritoryBusiness = booleanNavType.get(savedStateHandle, "isTerritoryBusiness")
                ?: throw RuntimeException("'isTerritoryBusiness' argument is mandatory, but was not present!"),
            territoryId = intNavType.get(savedStateHandle, "territoryId")
                ?: throw RuntimeException("'territoryId' argument is mandatory, but was not present!"),
            territoryAddressId = intNavType.get(savedStateHandle, "territoryAddressId"),
        )
    }

    override fun toString(): String = "TerritoryAddressScreenDestination"

    @Composable
    override fun DestinationScope<TerritoryAddressScreenDestinationNavArgs>.Content() {
        // Destructuring is positional, so it relies on the property order of the NavArgs data
        // class.
        val (isTerritoryBusiness, territoryId, territoryAddressId) = navArgs
        TerritoryAddressScreen(
            destinationsNavigator,
            isTerritoryBusiness,
            territoryId,
            territoryAddressId,
        )
    }

}
