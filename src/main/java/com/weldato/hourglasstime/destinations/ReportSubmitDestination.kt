/*
 * Describes how the report submit screen is reached and how its seven query arguments travel:
 * typed values are serialized into a Direction, the navigation library matches that or an incoming
 * deep-link URI against the route pattern, applies the declared defaults, and later rebuilds a
 * ReportSubmitDestinationNavArgs from a Bundle or SavedStateHandle for Content to hand to
 * ReportsForUserScreen. The argument names are repeated by hand in the route, the builder, the
 * declarations, both URI patterns and both readers, so renaming one anywhere stops that value from
 * arriving.
 */
package com.weldato.hourglasstime.destinations

import android.os.Bundle
import androidx.compose.runtime.Composable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NamedNavArgument
import androidx.navigation.NavDeepLink
import androidx.navigation.navArgument
import androidx.navigation.navDeepLink
import com.weldato.hourglasstime.ui.fsreports.ReportsForUserScreen
import com.ramcosta.composedestinations.navargs.primitives.booleanNavType
import com.ramcosta.composedestinations.navargs.primitives.intNavType
import com.ramcosta.composedestinations.navargs.primitives.stringNavType
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.BaseRoute
import com.ramcosta.composedestinations.spec.Direction
import com.ramcosta.composedestinations.spec.TypedDestinationSpec

object ReportSubmitDestination : BaseRoute(), TypedDestinationSpec<ReportSubmitDestinationNavArgs>
    {
    /**
     * Shared path prefix used by the route pattern, by the built Direction and by both deep-link
     * patterns.
     */
    override val baseRoute: String = "report/submit"

    /**
     * Each {name} placeholder has to match a navArgument name declared below for its value to be
     * bound.
     */
    override val route: String =
        "$baseRoute?userId={userId}&month={month}&year={year}&minutes={minutes}&studies={studies}&remarks={remarks}&isDeepLink={isDeepLink}"

    /**
     * Passes every field of the typed args to the operator overload in declaration order.
     */
    override fun invoke(navArgs: ReportSubmitDestinationNavArgs): Direction = invoke(navArgs.userId,
            navArgs.month, navArgs.year, navArgs.minutes, navArgs.studies, navArgs.remarks, navArgs.isDeepLink)

    /**
     * Defaults mirror the NavArgs data class, so a call with no arguments yields userId 0,
     * isDeepLink false and every string null.
     */
    operator fun invoke(
        userId: Int? = 0,
        month: String? = null,
        year: String? = null,
        minutes: String? = null,
        studies: String? = null,
        remarks: String? = null,
        isDeepLink: Boolean = false,
    ): Direction {

      // Each value goes through its nav type's serializer; the string serializer also receives the
      // argument name. For example, invoke(userId = 5, isDeepLink = true) gives a route beginning
      // "report/submit?userId=5" and ending "isDeepLink=true", with the serialized form of null
      // for each string.
      return Direction(baseRoute +
            "?userId=${intNavType.serializeValue(userId)}&month=${stringNavType.serializeValue("month", month)}&year=${stringNavType.serializeValue("year", year)}&minutes=${stringNavType.serializeValue("minutes", minutes)}&studies=${stringNavType.serializeValue("studies", studies)}&remarks=${stringNavType.serializeValue("remarks", remarks)}&isDeepLink=${booleanNavType.serializeValue(isDeepLink)}")
    }

    /**
     * Built in a getter, so a fresh list is created on each access; every argument except
     * isDeepLink accepts null.
     */
    override val arguments: List<NamedNavArgument> get() = listOf(navArgument("userId") {
                type = intNavType
            nullable = true
            defaultValue = 0
            }, navArgument("month") {
                type = stringNavType
            nullable = true
            defaultValue = null
            }, navArgument("year") {
                type = stringNavType
            nullable = true
            defaultValue = null
            }, navArgument("minutes") {
                type = stringNavType
            nullable = true
            defaultValue = null
            }, navArgument("studies") {
                type = stringNavType
            nullable = true
            defaultValue = null
            }, navArgument("remarks") {
                type = stringNavType
            nullable = true
            defaultValue = null
            }, navArgument("isDeepLink") {
                type = booleanNavType
                defaultValue = false
            })

    /**
     * Two URI patterns with identical path and query, one over https and one over a custom scheme,
     * binding the same argument names.
     */
    override val deepLinks: List<NavDeepLink> get() = listOf(navDeepLink {
    uriPattern = "https://app.timecard.example/$baseRoute?userId={userId}&month={month}&year={year}&minutes={minutes}&studies={studies}&remarks={remarks}&isDeepLink={isDeepLink}"
     }, navDeepLink {
    uriPattern =
    "hourglassfsreports://app.timecard.example/$baseRoute?userId={userId}&month={month}&year={year}&minutes={minutes}&studies={studies}&remarks={remarks}&isDeepLink={isDeepLink}"
     })

    @Composable
    override fun DestinationScope<ReportSubmitDestinationNavArgs>.Content() {
        // Destructuring follows the data class's property order, so reordering those properties
        // would silently swap the string values handed to the screen.
        val (userId, month, year, minutes, studies, remarks, isDeepLink) = navArgs
        ReportsForUserScreen(
                destinationsNavigator,
                userId,
                month,
                year,
                minutes,
                studies,
                remarks,
                isDeepLink
        )
    }

    /**
     * Nullable values are kept as returned, but isDeepLink must come back non-null or a
     * RuntimeException is thrown.
     */
    override fun argsFrom(bundle: Bundle?): ReportSubmitDestinationNavArgs {
        val userId = intNavType.safeGet(bundle, "userId")
        val month = stringNavType.safeGet(bundle, "month")
        val year = stringNavType.safeGet(bundle, "year")
        val minutes = stringNavType.safeGet(bundle, "minutes")
        val studies = stringNavType.safeGet(bundle, "studies")
        val remarks = stringNavType.safeGet(bundle, "remarks")
        val isDeepLink = booleanNavType.safeGet(bundle, "isDeepLink")
            ?: throw RuntimeException("'isDeepLink' argument is not mandatory and not nullable but was not present!")
          return ReportSubmitDestinationNavArgs(
               userId = userId,
               month = month,
               year = year,
               minutes = minutes,
               studies = studies,
               remarks = remarks,
               isDeepLink = isDeepLink
          )
    }

    /**
     * Same mapping as the Bundle overload, reading from saved state with identical keys and the
     * same isDeepLink check.
     */
    override fun argsFrom(savedStateHandle: SavedStateHandle): ReportSubmitDestinationNavArgs {
        val userId = intNavType.get(savedStateHandle, "userId")
        val month = stringNavType.get(savedStateHandle, "month")
        val year = stringNavType.get(savedStateHandle, "year")
        val minutes = stringNavType.get(savedStateHandle, "minutes")
        val studies = stringNavType.get(savedStateHandle, "studies")
        val remarks = stringNavType.get(savedStateHandle, "remarks")
        val isDeepLink = booleanNavType.get(savedStateHandle, "isDeepLink")
            ?: throw RuntimeException("'isDeepLink' argument is not mandatory and not nullable but was not present!")
          return ReportSubmitDestinationNavArgs(
               userId = userId,
               month = month,
               year = year,
               minutes = minutes,
               studies = studies,
               remarks = remarks,
               isDeepLink = isDeepLink
          )
    }

    /**
     * Returns a fixed name instead of the default object identity string.
     */
    override fun toString(): String = "ReportSubmitDestination"

    }
