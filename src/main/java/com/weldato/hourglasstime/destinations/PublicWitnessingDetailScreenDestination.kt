/*
 * Declares a typed navigation destination for the public witnessing detail screen. Navigation
 * builds a route with location and month as path segments and onlySchedules as a query parameter,
 * each encoded by its custom nav type. The arguments list declares those same three names and
 * types for the nav graph. On arrival, argsFrom rebuilds the nav args from a Bundle or a
 * SavedStateHandle, and Content destructures them into the screen's parameters.
 */
package com.weldato.hourglasstime.destinations

import android.os.Bundle
import androidx.compose.runtime.Composable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NamedNavArgument
import androidx.navigation.navArgument
import com.weldato.hourglasstime.models.PublicWitnessingLocation
import com.weldato.hourglasstime.models.PublicWitnessingSchedule
import com.weldato.hourglasstime.navtype.publicWitnessingLocationNavType
import com.weldato.hourglasstime.navtype.publicWitnessingScheduleArrayListNavType
import com.weldato.hourglasstime.navtype.yearMonthNavType
import com.weldato.hourglasstime.ui.publicWitnessing.PublicWitnessingDetailScreen
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.BaseRoute
import com.ramcosta.composedestinations.spec.Direction
import com.ramcosta.composedestinations.spec.TypedDestinationSpec
import java.time.YearMonth

object PublicWitnessingDetailScreenDestination : BaseRoute(),
    TypedDestinationSpec<PublicWitnessingDetailScreenDestinationNavArgs> {

    /**
     * Delegates to the operator below, so both entry points build the route the same way.
     */
    override fun invoke(navArgs: PublicWitnessingDetailScreenDestinationNavArgs): Direction = with(navArgs) {
        invoke(location, month, onlySchedules)
    }

    /**
     * Builds routes of the form
     * public_witnessing_detail_screen/<location>/<month>?onlySchedules=<list>, with each part
     * produced by its nav type's serializeValue. The query parameter is appended even when
     * onlySchedules is null, carrying whatever serializeValue returns for null.
     */
    operator fun invoke(
        location: PublicWitnessingLocation,
        month: YearMonth,
        onlySchedules: ArrayList<PublicWitnessingSchedule>? = null
    ): Direction = Direction(
        route = baseRoute +
            "/${publicWitnessingLocationNavType.serializeValue(value = location)}" +
            "/${yearMonthNavType.serializeValue(value = month)}" +
            "?onlySchedules=${publicWitnessingScheduleArrayListNavType.serializeValue(value = onlySchedules)}"
    )

    /**
     * Each placeholder name must match a navArgument name below and a key read in argsFrom;
     * otherwise that value would not be resolved from the route.
     */
    override val route = "public_witnessing_detail_screen/{location}/{month}?onlySchedules={onlySchedules}"

    override val baseRoute = "public_witnessing_detail_screen"

    override val arguments: List<NamedNavArgument>
        get() = listOf(
            navArgument("location") {
                type = publicWitnessingLocationNavType
            },
            navArgument("month") {
                type = yearMonthNavType
            },
            navArgument("onlySchedules") {
                nullable = true
                defaultValue = null
                type = publicWitnessingScheduleArrayListNavType
            }
        )

    @Composable
    override fun DestinationScope<PublicWitnessingDetailScreenDestinationNavArgs>.Content() {
        // Positional destructuring depends on the declaration order of the nav args properties:
        // location, then month, then onlySchedules.
        val (location, month, onlySchedules) = navArgs
        PublicWitnessingDetailScreen(
            navigator = destinationsNavigator,
            location = location,
            month = month,
            onlySchedules = onlySchedules
        )
    }

    /**
     * Location and month are required, so a missing value in the bundle throws a RuntimeException.
     * A missing onlySchedules just stays null.
     */
    override fun argsFrom(bundle: Bundle?): PublicWitnessingDetailScreenDestinationNavArgs {
        return PublicWitnessingDetailScreenDestinationNavArgs(
            location = publicWitnessingLocationNavType.safeGet(bundle, "location")
                ?: throw RuntimeException("'location' argument is mandatory, but was not present!"),
            month = yearMonthNavType.safeGet(bundle, "month")
                ?: throw RuntimeException("'month' argument is mandatory, but was not present!"),
            onlySchedules = publicWitnessingScheduleArrayListNavType.safeGet(bundle, "onlySchedules")
        )
    }

    /**
     * Follows the same rules as the Bundle overload, but reads the values through each nav type's
     * get from a SavedStateHandle.
     */
    override fun argsFrom(savedStateHandle: SavedStateHandle): PublicWitnessingDetailScreenDestinationNavArgs {
        return PublicWitnessingDetailScreenDestinationNavArgs(
            location = publicWitnessingLocationNavType.get(savedStateHandle, "location")
                ?: throw RuntimeException("'location' argument is mandatory, but was not present!"),
            month = yearMonthNavType.get(savedStateHandle, "month")
                ?: throw RuntimeException("'month' argument is mandatory, but was not present!"),
            onlySchedules = publicWitnessingScheduleArrayListNavType.get(savedStateHandle, "onlySchedules")
        )
    }

    override fun toString(): String = "PublicWitnessingDetailScreenDestination"
}
