/*
 * Defines the navigation destination for the absence screen, which carries one required Absence in
 * the route path. A caller builds a Direction with invoke, which serializes the Absence into the
 * {absence} segment with absenceNavType. On arrival, argsFrom reads it back from a Bundle or
 * SavedStateHandle. Content then passes it to AbsenceScreen together with a navigator and a
 * result-back navigator. Serializing and parsing must use the same nav type, or the argument will
 * not round-trip.
 */
package com.weldato.hourglasstime.destinations

import android.os.Bundle
import androidx.compose.runtime.Composable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NamedNavArgument
import androidx.navigation.navArgument
import com.weldato.hourglasstime.models.Absence
import com.weldato.hourglasstime.ui.home.AbsenceScreen
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.scope.resultBackNavigator
import com.ramcosta.composedestinations.spec.BaseRoute
import com.ramcosta.composedestinations.spec.Direction
import com.ramcosta.composedestinations.spec.TypedDestinationSpec

object AbsenceScreenDestination : BaseRoute(), TypedDestinationSpec<AbsenceScreenDestinationNavArgs> {

    override val baseRoute: String = "absence_screen"
    /**
     * The argument is a path segment rather than a query parameter, so the route only matches when
     * a value is supplied.
     */
    override val route: String = "$baseRoute/{absence}"
    override val arguments: List<NamedNavArgument> = listOf(
        navArgument("absence") {
            type =
                com.weldato.hourglasstime.navtype.absenceNavType
        }
    )

    /**
     * For an Absence that absenceNavType serializes to S, the resulting route is
     * "absence_screen/S", filling the {absence} placeholder of route.
     */
    operator fun invoke(absence: Absence): Direction =
        Direction("$baseRoute/${com.weldato.hourglasstime.navtype.absenceNavType.serializeValue(absence)}")

    override operator fun invoke(navArgs: AbsenceScreenDestinationNavArgs): Direction {
        return this.invoke(
            absence = navArgs.absence,
        )
    }

    @Composable
    override fun DestinationScope<AbsenceScreenDestinationNavArgs>.Content() {
        // Destructuring relies on the nav args data class having the absence as its only
        // component.
        val (absence) = navArgs
        AbsenceScreen(
            destinationsNavigator,
            resultBackNavigator(com.weldato.hourglasstime.navtype.absenceResultNavType),
            absence = absence,
        )
    }

    /**
     * A missing argument throws instead of falling back to a default, because the nav args field
     * is non-nullable.
     */
    override fun argsFrom(bundle: Bundle?): AbsenceScreenDestinationNavArgs {
        return AbsenceScreenDestinationNavArgs(
            absence =
                com.weldato.hourglasstime.navtype.absenceNavType.safeGet(
                    bundle,
                    key = "absence",
                ) ?: throw RuntimeException("\'absence\' argument is mandatory, but was not present!")
        )
    }

    /**
     * Same contract as the Bundle overload, but reads the value from a SavedStateHandle.
     */
    override fun argsFrom(savedStateHandle: SavedStateHandle): AbsenceScreenDestinationNavArgs {
        return AbsenceScreenDestinationNavArgs(
            absence =
                com.weldato.hourglasstime.navtype.absenceNavType.get(
                    savedStateHandle,
                    key = "absence",
                ) ?: throw RuntimeException("\'absence\' argument is mandatory, but was not present!")
        )
    }

    override fun toString(): String = "AbsenceScreenDestination"
}
