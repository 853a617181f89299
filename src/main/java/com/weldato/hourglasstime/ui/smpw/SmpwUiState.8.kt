/*
 * Models the smpw screen's UI state as a sealed hierarchy. Ready carries the data shared by every
 * ready screen: the user's own record, users, locations, zone, defaults, absences, pairings, zone
 * settings, map type, shading and calendar id. MySchedule overrides each of those and adds its own
 * selection, the loaded schedules, a pending request and an assignment error. Schedule groups one
 * time slot with its user schedules, and ScheduleRequest ties a location and schedule to the
 * request's async status.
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
import com.weldato.hourglasstime.models.SmpwZone
import com.weldato.hourglasstime.models.SmpwZoneDefault
import com.weldato.hourglasstime.models.SmpwZoneSetting
import java.time.LocalDate
import java.time.LocalTime

/**
 * Being sealed, a `when` over this state can be exhaustive over the subclasses declared here.
 */
sealed class SmpwUiState {

    /**
     * Lets code read the shared fields from any ready subclass without knowing which screen it is.
     */
    sealed class Ready(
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
        open val calendarId: Long
    ) : SmpwUiState() {

        /**
         * Every overridden value is passed unchanged to Ready, so both views of a field agree;
         * `copy()` yields each updated state.
         */
        data class MySchedule(
            override val smpwMy: SmpwMy,
            override val smpwUsers: List<SmpwUser>,
            override val smpwLocations: List<SmpwLocation>,
            override val smpwZone: SmpwZone,
            override val smpwZoneDefaults: List<SmpwZoneDefault>,
            override val smpwAbsences: List<Absence>,
            override val smpwPairings: List<SmpwPairing>,
            override val smpwZoneSettings: List<SmpwZoneSetting>,
            override val mapType: MapType,
            override val invertedShading: Boolean,
            override val calendarId: Long,
            val scheduleRequest: ScheduleRequest?,
            val selectedLocationId: Int?,
            val selectedDate: String,
            val locationSchedules: List<SmpwSchedule>,
            val locationSchedulesLoading: Boolean,
            val shiftAssignError: Throwable?
        ) : Ready(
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
            calendarId
        ) {

            /**
             * An empty companion lets extension functions be attached as `MySchedule.Companion`.
             */
            companion object

            /**
             * `userSchedules` defaults to empty, giving an empty `usersCellPhones`.
             */
            data class Schedule(
                val key: String,
                val date: LocalDate,
                val startTime: LocalTime,
                val endTime: LocalTime,
                val location: SmpwLocation?,
                val userSchedules: List<UserSchedule> = emptyList(),
            ) {
                // Digits-only cell phone numbers of the scheduled users that have one
                val usersCellPhones: List<String> by lazy {
                    // Computed on first access and cached per instance, outside equality. A null
                    // phone is dropped: "(555) 123-4567" becomes "5551234567", and a phone without
                    // digits stays as "".
                    userSchedules
                        .map { it.user }
                        .map { smpwUser ->
                            smpwUser.cellPhone?.let { cellPhone ->
                                cellPhone.filter { it.isDigit() }
                            }
                        }
                        .filterNotNull()
                }
            }

            /**
             * `status` tracks the async work for this location and schedule pair.
             */
            data class ScheduleRequest(
                val location: SmpwLocation,
                val schedule: SmpwSchedule,
                val status: AsyncWork<Unit>
            )
        }
    }
}
