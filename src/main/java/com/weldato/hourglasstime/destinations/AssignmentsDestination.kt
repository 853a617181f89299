/*
 * Declares the assignments destination, reachable through in-app navigation or either of two
 * deep-link URI patterns, with two optional query arguments. invoke builds the query-string route
 * from a user id and a refresh flag. argsFrom restores both from a Bundle or SavedStateHandle, and
 * Content hands them to AssignmentsScreen. Both arguments are nullable with defaults, so the bare
 * base route still resolves, with userId null and refreshCache false.
 */
package com.weldato.hourglasstime.destinations

import android.os.Bundle
import androidx.compose.runtime.Composable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NamedNavArgument
import androidx.navigation.NavDeepLink
import androidx.navigation.navArgument
import androidx.navigation.navDeepLink
import com.weldato.hourglasstime.ui.assignments.AssignmentsScreen
import com.ramcosta.composedestinations.navargs.primitives.booleanNavType
import com.ramcosta.composedestinations.navargs.primitives.intNavType
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.BaseRoute
import com.ramcosta.composedestinations.spec.Direction
import com.ramcosta.composedestinations.spec.TypedDestinationSpec

object AssignmentsDestination : BaseRoute(), TypedDestinationSpec<AssignmentsDestinationNavArgs> {

    override val baseRoute: String = "assignments"
    /**
     * Query parameters, unlike path segments, let each argument be omitted and take its declared
     * default.
     */
    override val route: String = "$baseRoute?userId={userId}&refreshCache={refreshCache}"
    override val arguments: List<NamedNavArgument> = listOf(
        navArgument("userId") {
            type = intNavType
            nullable = true
            defaultValue = null
        },
        navArgument("refreshCache") {
            type = booleanNavType
            nullable = true
            // refreshCache defaults to false but stays nullable, so invoke can still pass an
            // explicit null.
            defaultValue = false
        }
    )

    /**
     * Both patterns reuse the route's query template, so the deep-link parameters map onto the
     * same declared arguments.
     */
    override val deepLinks: List<NavDeepLink> = listOf(
        navDeepLink {
            uriPattern = "https://app.timesheets.example/$baseRoute?userId={userId}&refreshCache={refreshCache}"
        },
        navDeepLink {
            uriPattern =
                "hourglassfsreports://app.timesheets.example/$baseRoute?userId={userId}&refreshCache={refreshCache}"
        }
    )

    /**
     * Example: invoke(userId = 7, refreshCache = true) builds
     * "assignments?userId=7&refreshCache=true".
     */
    operator fun invoke(
        userId: Int? = null,
        refreshCache: Boolean? = false,
    ): Direction =
        Direction(
            "$baseRoute" +
                    "?userId=${intNavType.serializeValue(userId)}" +
                    "&refreshCache=${booleanNavType.serializeValue(refreshCache)}"
        )

    override operator fun invoke(navArgs: AssignmentsDestinationNavArgs): Direction {
        return this.invoke(
            userId = navArgs.userId,
            refreshCache = navArgs.refreshCache,
        )
    }

    @Composable
    override fun DestinationScope<AssignmentsDestinationNavArgs>.Content() {
        val (userId, refreshCache) = navArgs
        AssignmentsScreen(
            userId = userId,
            refreshCache = refreshCache,
        )
    }

    /**
     * Either value may come back null; nulls are kept as they are because both nav args fields are
     * nullable.
     */
    override fun argsFrom(bundle: Bundle?): AssignmentsDestinationNavArgs {
        return AssignmentsDestinationNavArgs(userId = intNavType.safeGet(bundle, "userId"),
            refreshCache = booleanNavType.safeGet(bundle, "refreshCache"))
    }

    override fun argsFrom(savedStateHandle: SavedStateHandle): AssignmentsDestinationNavArgs {
        return AssignmentsDestinationNavArgs(userId = intNavType.get(savedStateHandle, "userId"),
            refreshCache = booleanNavType.get(savedStateHandle, "refreshCache"))
    }

    override fun toString(): String = "AssignmentsDestination"
}
