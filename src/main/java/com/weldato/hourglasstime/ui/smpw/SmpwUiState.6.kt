/*
 * Holds the screen states for the smpw feature as an immutable sealed hierarchy. Ready carries the
 * loaded data both tabs share, and its two subclasses add their own selection fields and build
 * view values from that data. Each derived value is computed on first read and then cached for
 * that instance, so new data needs a new state object. TAB_INDEX constants link each state to a
 * tab position.
 */
package com.weldato.hourglasstime.ui.smpw

import com.google.maps.android.compose.MapType
import com.weldato.hourglasstime.models.Absence
import com.weldato.hourglasstime.models.MapPoint
import com.weldato.hourglasstime.models.SmpwLocation
import com.weldato.hourglasstime.models.SmpwMy
import com.weldato.hourglasstime.models.SmpwPairing
import com.weldato.hourglasstime.models.SmpwSchedule
import com.weldato.hourglasstime.models.SmpwUser
import com.weldato.hourglasstime.models.SmpwZone
import com.weldato.hourglasstime.models.SmpwZoneDefault
import com.weldato.hourglasstime.models.SmpwZoneSetting

sealed class SmpwUiState {

    /**
     * The properties are open so each subclass can redeclare them as its own constructor
     * properties and pass the same values up to this base.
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
         * As a data class, equality and copy() cover every constructor property, including
         * selectedLocationId. A copy gets fresh lazy values.
         */
        data class Information(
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
            val selectedLocationId: Int? = null
        ) : Ready(
            smpwMy = smpwMy,
            smpwUsers = smpwUsers,
            smpwLocations = smpwLocations,
            smpwZone = smpwZone,
            smpwZoneDefaults = smpwZoneDefaults,
            smpwAbsences = smpwAbsences,
            smpwPairings = smpwPairings,
            smpwZoneSettings = smpwZoneSettings,
            mapType = mapType,
            invertedShading = invertedShading,
            calendarId = calendarId
        ) {
            /**
             * Reads the zone notes once, on first access, for this instance.
             */
            val spiritualPoint: String by lazy { smpwZone.notes }

            // A location counts as assigned when the user holds an assignment for its zone.
            val locations: List<InfoLocation> by lazy {
                // Builds one InfoLocation per location, in the same order as smpwLocations.
                smpwLocations.map { location ->
                    val zone = smpwZone.getZone(location.zoneId)
                    InfoLocation(
                        id = location.id,
                        name = location.name,
                        zoneName = zone?.name ?: "",
                        notes = location.notes,
                        photoUrl = location.photoKey,
                        geoLocation = location.geoLocation,
                        isAssigned = smpwMy.zoneAssignments.any {
                            // The assignment's zoneId goes through toInt() so it is compared as an
                            // Int with the location's zoneId.
                            it.zoneId.toInt() == location.zoneId
                        }
                    )
                }
            }

            data class InfoLocation(
                val id: Int,
                val name: String,
                val zoneName: String,
                val notes: String,
                val photoUrl: String?,
                val geoLocation: MapPoint?,
                val isAssigned: Boolean = false,
            ) {
                /**
                 * For example, name "Park" and zoneName "North" give "Park (North)". A location
                 * with no zone gives "Park ()".
                 */
                val description: String by lazy { "$name ($zoneName)" }
            }

            override fun onMyLocationsTab(): Ready {
                // Returns this same instance, so the current selectedLocationId and cached values
                // are kept.
                return this
            }

            companion object {
                /**
                 * Tab position of this state; MySchedule uses 0.
                 */
                const val TAB_INDEX = 2
            }
        }

        /**
         * A plain class rather than a data class, so it has no copy() and two instances are equal
         * only if they are the same object.
         */
        class MySchedule(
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
            val scheduleRequest: ScheduleRequest,
            val selectedLocationId: Int?,
            val selectedDate: String,
            val locationSchedules: List<SmpwSchedule>,
            val locationSchedulesLoading: Boolean,
            val shiftAssignError: Throwable?,
        ) : Ready(
            smpwMy = smpwMy,
            smpwUsers = smpwUsers,
            smpwLocations = smpwLocations,
            smpwZone = smpwZone,
            smpwZoneDefaults = smpwZoneDefaults,
            smpwAbsences = smpwAbsences,
            smpwPairings = smpwPairings,
            smpwZoneSettings = smpwZoneSettings,
            mapType = mapType,
            invertedShading = invertedShading,
            calendarId = calendarId
        ) {
            /**
             * Maps each zoneId to its setting. If zoneIds repeat, associateBy keeps the last one.
             */
            private val settingsMap by lazy { smpwZoneSettings.associateBy { it.zoneId } }
            /**
             * True if any zone setting allows open scheduling, even when no location belongs to
             * that zone.
             */
            val hasOpenSchedulingZones by lazy { smpwZoneSettings.any { it.openScheduling } }
            val openLocations by lazy {
                // A location whose zone has no setting gives null, which is not == true, so it is
                // left out.
                smpwLocations.filter { location -> settingsMap[location.zoneId]?.openScheduling == true }
            }
            /**
             * Null when selectedLocationId is null or matches no location id.
             */
            val selectedLocation by lazy { smpwLocations.firstOrNull { it.id == selectedLocationId } }
            val isKeyMan by lazy { smpwMy.zoneAssignments.any { it.keyMan } }
            val confirmPairedEnabled by lazy { smpwPairings.isNotEmpty() }
            /**
             * Keeps pairing order and any repeated userIds.
             */
            val pairedUserIds by lazy { smpwPairings.map { it.userId } }
            /**
             * Exact string match, so the date strings must use the same format as selectedDate to
             * be included.
             */
            val schedules by lazy { locationSchedules.filter { it.date == selectedDate } }

            companion object {
                const val TAB_INDEX = 0
            }
        }

    }
}
