/*
 * Models the SMPW screen as a small state machine whose states are immutable objects: a Loading
 * state while data is fetched, and a sealed Ready family for the loaded tabs. Each move from one
 * state to another builds a new object from the current fields instead of changing anything in
 * place. Ready holds the loaded data that all tabs share, and its on… methods carry that data into
 * the target tab's state. Availability adds uncommitted edits and derives its views of that data
 * lazily.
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
import java.time.LocalDate

// State of the SMPW screen: either still loading, or ready on one of its tabs.
sealed class SmpwUiState {

    /**
     * Each per-resource status defaults to null, so a Loading built only from view settings, as
     * onRefreshAll does, starts with no fetch result. mapType, invertedShading, calendarId and
     * currentTabIndex carry the user's view choices across the reload.
     */
    data class Loading(
        val force: Boolean,
        val smpwMyStatus: AsyncWork<SmpwMy>? = null,
        val smpwUsersStatus: AsyncWork<List<SmpwUser>>? = null,
        val smpwLocationsStatus: AsyncWork<List<SmpwLocation>>? = null,
        val smpwZoneStatus: AsyncWork<SmpwZone>? = null,
        val smpwZoneDefaultsStatus: AsyncWork<List<SmpwZoneDefault>>? = null,
        val smpwPairingsStatus: AsyncWork<List<SmpwPairing>>? = null,
        val smpwZoneSettingsStatus: AsyncWork<List<SmpwZoneSetting>>? = null,
        val mapType: MapType,
        val invertedShading: Boolean,
        val calendarId: Long,
        val currentTabIndex: Int,
    ) : SmpwUiState()

    /**
     * Holds the loaded data every tab needs. The on… methods below copy these fields into a new
     * state, so anything held only by a subclass is not carried across.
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
        open val calendarId: Long,
    ) : SmpwUiState() {

        /**
         * The constructor order differs from Ready's: mapType, invertedShading and calendarId come
         * before pairings and zone settings, and onMyAvailabilityTab passes its arguments
         * positionally in this order. selectedDate defaults to today as LocalDate's ISO text,
         * taken when the object is built.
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
            val pendingSmpwUser: SmpwUser? = null,
            val selectedLocationId: Int? = null,
            val selectedDate: String = LocalDate.now().toString(),
            val locationSchedules: List<SmpwSchedule> = emptyList(),
            val locationSchedulesLoading: Boolean = false,
            private val shiftAssignError: Throwable? = null,
            private val waitlistSaving: Boolean = false,
            private val waitlistError: Throwable? = null,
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

            // Takes the first entry whose userId matches smpwMy; it is null when there is none,
            // and availabilities then starts from an empty list.
            private val smpwUser by lazy {
                smpwUsers.find { it.userId == smpwMy.userId }
            }

            // On a duplicate locationId, associateBy keeps the last setting in the list.
            val settingsMap by lazy {
                smpwZoneSettings.associateBy { it.locationId }
            }

            // Both this and hasClosedSchedulingZones are false for an empty settings list, and
            // both can be true at once.
            val hasOpenSchedulingZones by lazy {
                smpwZoneSettings.any { it.open }
            }

            val hasClosedSchedulingZones by lazy {
                smpwZoneSettings.any { !it.open }
            }

            // A location with no setting gives null, and null == true is false, so such a location
            // is left out.
            val openLocations by lazy {
                smpwLocations.filter { settingsMap[it.id]?.open == true }
            }

            // With a null selectedLocationId this finds nothing and yields null.
            val selectedLocation by lazy {
                smpwLocations.find { it.id == selectedLocationId }
            }

            // Saved availability with the pending edits applied
            val availabilities by lazy {
                (smpwUser?.availabilities.orEmpty() - userAvailabilityToRemove.toSet()) + userAvailabilityToAdd
            }

            // Saved absences with the pending edits applied
            val absences by lazy {
                (smpwAbsences - userAbsencesToRemove.toSet()) + userAbsencesToAdd
            }

            // onRefreshAll uses this to reopen the same tab after the reload.
            companion object {
                const val TAB_INDEX = 1
            }
        }

        /**
         * Passes null in the final slot that MySchedule takes, after calendarId.
         */
        open fun onMyScheduleTab(): Ready = MySchedule(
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
            null,
        )

        /**
         * Starts with four empty edit lists and a null saveAvailabilityRequest, so pending changes
         * from an earlier visit to this tab are dropped.
         */
        open fun onMyAvailabilityTab(): Ready = Availability(
            smpwMy,
            smpwUsers,
            smpwLocations,
            smpwZone,
            smpwZoneDefaults,
            smpwAbsences,
            mapType,
            invertedShading,
            calendarId,
            smpwPairings,
            smpwZoneSettings,
            emptyList(),
            emptyList(),
            emptyList(),
            emptyList(),
            null
        )

        /**
         * Passes no location argument, unlike onNavigateToLocation.
         */
        open fun onMyLocationsTab(): Ready = Information(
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
        )

        /**
         * The when has no else branch, so it is exhaustive only because Availability, Information
         * and MySchedule cover every Ready subclass. A new subclass would fail to compile until it
         * gets its own branch.
         */
        fun onRefreshAll(): Loading = Loading(
            force = true,
            mapType = mapType,
            invertedShading = invertedShading,
            calendarId = calendarId,
            currentTabIndex = when (this) {
                is Availability -> Availability.TAB_INDEX
                is Information -> Information.TAB_INDEX
                is MySchedule -> MySchedule.TAB_INDEX
            }
        )

        /**
         * Builds the same Information state as onMyLocationsTab, plus locationId as the extra
         * final argument.
         */
        fun onNavigateToLocation(locationId: Int): Ready = Information(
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
            locationId,
        )

    }
}
