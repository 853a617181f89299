/*
 * Ties each bottom-bar entry to the Direction it navigates to and to the icon and label it shows.
 * Declaration order is the order that values() and entries return them in.
 */
package com.weldato.hourglasstime.models

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.destinations.AssignmentsDestination
import com.weldato.hourglasstime.destinations.CongregationScreenDestination
import com.weldato.hourglasstime.destinations.HomeScreenDestination
import com.weldato.hourglasstime.destinations.PublishersListScreenDestination
import com.weldato.hourglasstime.destinations.SchedulesScreenDestination
import com.weldato.hourglasstime.destinations.SmpwScreenDestination
import com.weldato.hourglasstime.destinations.UserProfileDestination
import com.ramcosta.composedestinations.spec.Direction

/**
 * The drawable and label fields hold resource IDs, checked by the annotations, and must be
 * resolved through Android resources before display.
 */
enum class BottomBarDestination(
    val direction: Direction,
    @DrawableRes val drawable: Int,
    @StringRes val label: Int
){
    Home(HomeScreenDestination, R.drawable.baseline_home_24, R.string.general_home),
    /**
     * Unlike the other entries, Assignments invokes its destination with no arguments to obtain
     * its Direction.
     */
    Assignments(AssignmentsDestination(), R.drawable.assignment, R.string.schedules_assignment_list_title),
    Schedules(SchedulesScreenDestination, R.drawable.ic_calendar_check, R.string.schedules_schedule),
    Publishers(PublishersListScreenDestination, R.drawable.ic_publishers, R.string.general_persons),
    Congregation(CongregationScreenDestination, R.drawable.congregation, R.string.list_congregation_title),
    Smpw(SmpwScreenDestination,R.drawable.baseline_location_city_24, R.string.smpw_smpw),
    UserProfile(UserProfileDestination, R.drawable.user, R.string.general_home)
}
