/*
 * Declares the root navigation graph for the app's Compose Destinations host, listing each screen
 * the host can reach and opening at the sign-in screen. The graph has no arguments of its own. Its
 * argument type, argument list and both argument-parsing methods all forward to the sign-in
 * destination, so whatever arguments start the host are the sign-in screen's. The start direction
 * is computed once from the start route, when the object is first initialised, while the
 * destination and argument lists are rebuilt on each read. Screen changes use no animation unless
 * a destination sets its own style.
 */
package com.weldato.hourglasstime.navgraphs

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NamedNavArgument
import com.weldato.hourglasstime.destinations.AbsenceScreenDestination
import com.weldato.hourglasstime.destinations.AssignmentsDestination
import com.weldato.hourglasstime.destinations.AuxiliaryPioneerReportScreenDestination
import com.weldato.hourglasstime.destinations.CleaningScheduleScreenDestination
import com.weldato.hourglasstime.destinations.CongregationInformationScreenDestination
import com.weldato.hourglasstime.destinations.CongregationScreenDestination
import com.weldato.hourglasstime.destinations.DonateScreenDestination
import com.weldato.hourglasstime.destinations.EmergencyContactsScreenDestination
import com.weldato.hourglasstime.destinations.EventsScreenDestination
import com.weldato.hourglasstime.destinations.FsGroupsScreenDestination
import com.weldato.hourglasstime.destinations.HomeScreenDestination
import com.weldato.hourglasstime.destinations.InfoBoardScreenDestination
import com.weldato.hourglasstime.destinations.MeetingAttendanceDetailScreenDestination
import com.weldato.hourglasstime.destinations.MeetingAttendanceScreenDestination
import com.weldato.hourglasstime.destinations.MeetingsScreenDestination
import com.weldato.hourglasstime.destinations.MissingReportDestination
import com.weldato.hourglasstime.destinations.MyContactInfoScreenDestination
import com.weldato.hourglasstime.destinations.MyEmergencyContactsInfoScreenDestination
import com.weldato.hourglasstime.destinations.MyRegularPioneerReportDestination
import com.weldato.hourglasstime.destinations.PublicWitnessingDetailScreenDestination
import com.weldato.hourglasstime.destinations.PublicWitnessingScreenDestination
import com.weldato.hourglasstime.destinations.PublisherScreenDestination
import com.weldato.hourglasstime.destinations.PublishersListScreenDestination
import com.weldato.hourglasstime.destinations.RegularPioneerReportListDestination
import com.weldato.hourglasstime.destinations.ReportSubmitDestination
import com.weldato.hourglasstime.destinations.SchedulesScreenDestination
import com.weldato.hourglasstime.destinations.SignInViewScreenDestination
import com.weldato.hourglasstime.destinations.SignInViewScreenDestinationNavArgs
import com.weldato.hourglasstime.destinations.SmpwScreenDestination
import com.weldato.hourglasstime.destinations.TerritoriesDestination
import com.weldato.hourglasstime.destinations.TerritoryAddressScreenDestination
import com.weldato.hourglasstime.destinations.TerritoryAddressSearchScreenDestination
import com.weldato.hourglasstime.destinations.TerritoryAddressVisitsScreenDestination
import com.weldato.hourglasstime.destinations.TerritoryCheckoutScreenDestination
import com.weldato.hourglasstime.destinations.TerritoryDetailScreenDestination
import com.weldato.hourglasstime.destinations.TerritoryServantScreenDestination
import com.weldato.hourglasstime.destinations.UserProfileDestination
import com.ramcosta.composedestinations.animations.NavHostAnimatedDestinationStyle
import com.ramcosta.composedestinations.animations.defaults.NoTransitions
import com.ramcosta.composedestinations.spec.BaseRoute
import com.ramcosta.composedestinations.spec.Direction
import com.ramcosta.composedestinations.spec.TypedDestinationSpec
import com.ramcosta.composedestinations.spec.TypedNavHostGraphSpec
import com.ramcosta.composedestinations.spec.TypedRoute
import com.ramcosta.composedestinations.spec.defaultStartDirection

/**
 * A singleton, so the host shares one graph spec; its type parameter ties the graph's arguments to
 * the sign-in screen's navigation arguments.
 */
object RootNavGraph : BaseRoute(), TypedNavHostGraphSpec<SignInViewScreenDestinationNavArgs> {

    /**
     * Sets the first screen shown in the host, and every argument lookup further down goes through
     * this route.
     */
    override val startRoute: TypedRoute<SignInViewScreenDestinationNavArgs> = SignInViewScreenDestination

    // Must be initialised after startRoute, which it is derived from
    override val defaultStartDirection: Direction = defaultStartDirection()

    /**
     * A getter, so each read builds a fresh list rather than reusing one; a screen left out of
     * this list is not registered in this graph, so a new screen must be added here to be
     * reachable from the root host.
     */
    override val destinations: List<TypedDestinationSpec<*>>
        get() = listOf(
            AbsenceScreenDestination,
            AssignmentsDestination,
            AuxiliaryPioneerReportScreenDestination,
            CleaningScheduleScreenDestination,
            CongregationInformationScreenDestination,
            CongregationScreenDestination,
            DonateScreenDestination,
            EmergencyContactsScreenDestination,
            EventsScreenDestination,
            FsGroupsScreenDestination,
            HomeScreenDestination,
            InfoBoardScreenDestination,
            MeetingAttendanceDetailScreenDestination,
            MeetingAttendanceScreenDestination,
            MeetingsScreenDestination,
            MissingReportDestination,
            MyContactInfoScreenDestination,
            MyEmergencyContactsInfoScreenDestination,
            MyRegularPioneerReportDestination,
            PublicWitnessingDetailScreenDestination,
            PublicWitnessingScreenDestination,
            PublisherScreenDestination,
            PublishersListScreenDestination,
            RegularPioneerReportListDestination,
            ReportSubmitDestination,
            SchedulesScreenDestination,
            SignInViewScreenDestination,
            SmpwScreenDestination,
            TerritoriesDestination,
            TerritoryAddressScreenDestination,
            TerritoryAddressSearchScreenDestination,
            TerritoryAddressVisitsScreenDestination,
            TerritoryCheckoutScreenDestination,
            TerritoryDetailScreenDestination,
            TerritoryServantScreenDestination,
            UserProfileDestination
        )

    /**
     * Default style for destinations in this host: screens switch without enter or exit animations
     * unless a destination declares its own style.
     */
    override val defaultTransitions: NavHostAnimatedDestinationStyle = NoTransitions

    /**
     * Route string that identifies this graph; any code that refers to the graph by string must
     * use this same value.
     */
    override val route: String = "root"

    /**
     * Reads the sign-in screen's arguments from a navigation bundle, which may be null; the !!
     * turns a null result from the start route into a NullPointerException, so callers always get
     * a non-null value or an exception.
     */
    override fun argsFrom(bundle: Bundle?): SignInViewScreenDestinationNavArgs {
        return startRoute.argsFrom(bundle)!!
    }

    /**
     * Same delegation as the bundle version, but the arguments are read from a ViewModel's
     * SavedStateHandle, with the same null assertion on the result.
     */
    override fun argsFrom(savedStateHandle: SavedStateHandle): SignInViewScreenDestinationNavArgs {
        return startRoute.argsFrom(savedStateHandle)!!
    }

    /**
     * Exposes the sign-in screen's declared arguments as the graph's own, read again from the
     * start route on each access.
     */
    override val arguments: List<NamedNavArgument>
        get() = startRoute.arguments

    /**
     * Gives logs and debug output the fixed name in place of the default class name and hash code.
     */
    override fun toString(): String = "RootNavGraph"
}
