/*
 * Resolves typed navigation argument objects from either a SavedStateHandle or a
 * NavBackStackEntry. The reified extensions pass the requested class to the Class-based navArgs
 * overloads, which look up the matching destination in destinationWithArgsType and let that
 * destination's argsFrom build the arguments. The result is then cast to T. A destination with
 * arguments that lacks a branch in that lookup fails at runtime instead of at compile time.
 */
package com.weldato.hourglasstime

import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavBackStackEntry
import com.weldato.hourglasstime.destinations.AbsenceScreenDestination
import com.weldato.hourglasstime.destinations.AbsenceScreenDestinationNavArgs
import com.weldato.hourglasstime.destinations.AssignmentsDestination
import com.weldato.hourglasstime.destinations.AssignmentsDestinationNavArgs
import com.weldato.hourglasstime.destinations.EmergencyContactsScreenDestination
import com.weldato.hourglasstime.destinations.EmergencyContactsScreenDestinationNavArgs
import com.weldato.hourglasstime.destinations.MeetingAttendanceDetailScreenDestination
import com.weldato.hourglasstime.destinations.MeetingAttendanceDetailScreenDestinationNavArgs
import com.weldato.hourglasstime.destinations.PublicWitnessingDetailScreenDestination
import com.weldato.hourglasstime.destinations.PublicWitnessingDetailScreenDestinationNavArgs
import com.weldato.hourglasstime.destinations.PublisherScreenDestination
import com.weldato.hourglasstime.destinations.PublisherScreenDestinationNavArgs
import com.weldato.hourglasstime.destinations.ReportSubmitDestination
import com.weldato.hourglasstime.destinations.ReportSubmitDestinationNavArgs
import com.weldato.hourglasstime.destinations.SignInViewScreenDestination
import com.weldato.hourglasstime.destinations.SignInViewScreenDestinationNavArgs
import com.weldato.hourglasstime.destinations.TerritoryAddressScreenDestination
import com.weldato.hourglasstime.destinations.TerritoryAddressScreenDestinationNavArgs
import com.weldato.hourglasstime.destinations.TerritoryAddressVisitsScreenDestination
import com.weldato.hourglasstime.destinations.TerritoryAddressVisitsScreenDestinationNavArgs
import com.weldato.hourglasstime.destinations.TerritoryDetailScreenDestination
import com.weldato.hourglasstime.destinations.TerritoryDetailScreenDestinationNavArgs
import com.ramcosta.composedestinations.spec.TypedDestinationSpec

/**
 * Reified T lets callers write handle.navArgs<SomeNavArgs>() without passing a Class object.
 */
inline fun <reified T : Any> SavedStateHandle.navArgs(): T =
    navArgs(T::class.java, this)

inline fun <reified T: Any> NavBackStackEntry.navArgs(): T =
    navArgs(T::class.java, this)

/**
 * The cast is unchecked, so its correctness rests on each branch of destinationWithArgsType
 * pairing an arguments class with its own destination.
 */
fun <T : Any> navArgs(argsClass: Class<T>, argsContainer: NavBackStackEntry): T {
    @Suppress("UNCHECKED_CAST")
    return destinationWithArgsType(argsClass).argsFrom(argsContainer) as T
}

/**
 * Same lookup as the NavBackStackEntry overload, reading the arguments from the SavedStateHandle
 * instead.
 */
fun <T : Any> navArgs(argsClass: Class<T>, argsContainer: SavedStateHandle): T {
    @Suppress("UNCHECKED_CAST")
    return destinationWithArgsType(argsClass).argsFrom(argsContainer) as T
}

private fun <T : Any> destinationWithArgsType(argsClass: Class<T>): TypedDestinationSpec<*> {
    // Matches by exact Class equality, so a subclass of an arguments class does not match. Any
    // unlisted class reaches the else branch, where error() throws IllegalStateException.
    return when(argsClass) {
        AbsenceScreenDestinationNavArgs::class.java -> AbsenceScreenDestination
        PublicWitnessingDetailScreenDestinationNavArgs::class.java -> PublicWitnessingDetailScreenDestination
        ReportSubmitDestinationNavArgs::class.java -> ReportSubmitDestination
        AssignmentsDestinationNavArgs::class.java -> AssignmentsDestination
        TerritoryDetailScreenDestinationNavArgs::class.java -> TerritoryDetailScreenDestination
        TerritoryAddressVisitsScreenDestinationNavArgs::class.java -> TerritoryAddressVisitsScreenDestination
        TerritoryAddressScreenDestinationNavArgs::class.java -> TerritoryAddressScreenDestination
        MeetingAttendanceDetailScreenDestinationNavArgs::class.java -> MeetingAttendanceDetailScreenDestination
        EmergencyContactsScreenDestinationNavArgs::class.java -> EmergencyContactsScreenDestination
        PublisherScreenDestinationNavArgs::class.java -> PublisherScreenDestination
        SignInViewScreenDestinationNavArgs::class.java -> SignInViewScreenDestination
        else -> error("Class $argsClass is not a destination arguments class known by this module!")
    }
}
