/*
 * Holds the screen state for the availability feature as immutable values. The Ready base carries
 * the loaded user, locations, zone, defaults, absences, pairings, settings and map display
 * options. The Availability variant layers unsaved edits, the selected location and date, schedule
 * loading and error status on top of that. Each transition returns a new state built with a
 * data-class copy, so callers must keep the returned value. Refresh moves to Loading and keeps
 * only the location, zone and zone-default data, as work that has already succeeded.
 */
package com.weldato.hourglasstime.ui.smpw

import com.google.maps.android.compose.MapType
import com.weldato.hourglasstime.models.Absence
import com.weldato.hourglasstime.models.AsyncWork
import com.weldato.hourglasstime.models.SmpwLocation
import com.weldato.hourglasstime.models.SmpwMy
import com.weldato.hourglasstime.models.SmpwPairing
import com.weldato.hourglasstime.models.SmpwSchedule
import com.weldato.hourglasstime.models.SmpwUser
import com.weldato.hourglasstime.models.SmpwUserAvailability
import com.weldato.hourglasstime.models.SmpwZone
import com.weldato.hourglasstime.models.SmpwZoneDefault
import com.weldato.hourglasstime.models.SmpwZoneSetting
import kotlin.math.min

sealed class SmpwUiState {
    /**
     * The fields are open so each concrete Ready state can override them as data-class properties
     * and pass the same values up to this constructor.
     */
    abstract class Ready(
        open val smpwMy: SmpwMy,
        open val smpwUsers: List<SmpwUser>,
        open val smpwLocations: List<SmpwLocation>,
        open val smpwZone: SmpwZone,
        open val smpwZoneDefaults: List<SmpwZoneDefault>,
        open val smpwAbsences: List<Absence>,
        open val smpwPairings: List<SmpwPairing>,
        open val smpwZoneSettings: List<SmpwZoneSetting>,
        open val mapType: MapType,
        open val invertedShading: Boolean,
        open val calendarId: Long,
    ): SmpwUiState() {
        /**
         * The shared fields are declared in a different order than in Ready, so the super call
         * passes them by position in Ready's order. When pendingSmpwUser is null, the count
         * transitions start from smpwUser.
         */
        data class Availability(
            override val smpwMy: SmpwMy,
            override val smpwUsers: List<SmpwUser>,
            override val smpwLocations: List<SmpwLocation>,
            override val smpwZone: SmpwZone,
            override val smpwZoneDefaults: List<SmpwZoneDefault>,
            override val smpwAbsences: List<Absence>,
            override val mapType: MapType,
            override val invertedShading: Boolean,
            override val calendarId: Long,
            override val smpwPairings: List<SmpwPairing>,
            override val smpwZoneSettings: List<SmpwZoneSetting>,
            val userAvailabilityToAdd: List<SmpwUserAvailability>,
            val userAvailabilityToRemove: List<SmpwUserAvailability>,
            val userAbsencesToAdd: List<Absence>,
            val userAbsencesToRemove: List<Absence>,
            val saveAvailabilityRequest: SaveAvailabilityRequest?,
            val pendingSmpwUser: SmpwUser?,
            val selectedLocationId: Int?,
            val selectedDate: String,
            val locationSchedules: List<SmpwSchedule>,
            val locationSchedulesLoading: Boolean,
            val shiftAssignError: Throwable?,
            val waitlistSaving: Boolean,
            val waitlistError: Throwable?,
        ): Ready(
            smpwMy,
            smpwUsers,
            smpwLocations,
            smpwZone,
            smpwZoneDefaults,
            smpwAbsences,
            smpwPairings,
            smpwZoneSettings,
            mapType,
            invertedShading,
            calendarId,
        ) {
            /*
            Transitions
             */
            override fun onMyAvailabilityTab(): Ready = this

            // the monthly count is capped at four times the new weekly count
            fun onChangeWeekly(newValue: Int): Availability = copy(
                pendingSmpwUser = (pendingSmpwUser ?: smpwUser)
                        .copy(perWeek = newValue, perMonth = min((pendingSmpwUser ?: smpwUser).perMonth, newValue * 4))
            )

            // Unlike onChangeWeekly, this applies no cap, so the monthly count may exceed four
            // times the weekly one. Both start from pendingSmpwUser when it is set, so an earlier
            // edit survives. For example, onChangeWeekly(2) on perMonth 10 gives perMonth 8, and a
            // later onChangeMonthly(5) gives perWeek 2, perMonth 5.
            fun onChangeMonthly(newValue: Int): Availability = copy(
                pendingSmpwUser = (pendingSmpwUser ?: smpwUser)
                    .copy(perMonth = newValue)
            )

            // Pending edits, selection, schedules and errors are all dropped here. Users,
            // absences, pairings and zone settings are not passed on either. Only calendarId, the
            // map options, and the locations, zone and defaults wrapped as AsyncWork.Successful
            // carry over.
            fun onRefresh(): Loading = Loading(
                true,
                calendarId = calendarId,
                locationsWork = AsyncWork.Successful(smpwLocations),
                smpwZoneWork = AsyncWork.Successful(smpwZone),
                smpwZoneDefaultsWork = AsyncWork.Successful(smpwZoneDefaults),
                mapType = mapType,
                invertedShading = invertedShading,
            )

            // This only records the request; the add and remove lists and pendingSmpwUser are left
            // unchanged.
            fun onSave(saveAvailabilityRequest: SaveAvailabilityRequest): Availability = copy(
                saveAvailabilityRequest = saveAvailabilityRequest
            )
        }
    }

}
