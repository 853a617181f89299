/*
 * Models the screen's state as a sealed hierarchy: Loading tracks six data sets as separate
 * AsyncWork values, and Ready.MySchedule holds the resolved lists plus screen selections.
 * MySchedule derives zone settings lookups, open locations, pairing relations and grouped schedule
 * rows from its fields, lazily and once per instance. State changes return new objects.
 * onScheduleSuccess returns an updated copy. onRefresh goes back to Loading, seeded with the
 * current lists marked Successful. onMyScheduleTab returns null on the base class and the state
 * itself on MySchedule.
 */
package com.weldato.hourglasstime.ui.smpw

import androidx.compose.runtime.Immutable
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

@Immutable
sealed class SmpwUiState {
    /**
     * Loading state. [isComplete] is true once every requested piece of data has loaded
     * successfully.
     *
     * @property mapType The currently selected map type.
     * @property calendarId Local ID of the calendar to be displayed
     */
    data class Loading constructor(
        val smpwLoadable: Boolean,
        val lastError: String?,

        val smpwUsers: AsyncWork<List<SmpwUser>>,
        val smpwLocations: AsyncWork<List<SmpwLocation>>,

        val smpwZone: AsyncWork<SmpwZone>,
        val smpwZoneDefaults: AsyncWork<List<SmpwZoneDefault>>,
        val smpwPairings: AsyncWork<List<SmpwPairing>>,
        val smpwZoneSettings: AsyncWork<List<SmpwZoneSetting>>,

        val mapType: MapType,
        val invertedShading: Boolean,
        val calendarId: Long,
        @Suppress("unused")
        val requestId: Int,
    ) : SmpwUiState() {
        /**
         * Default start state: all six data sets are NotLoaded, nothing is loadable yet, there is
         * no error and IDs are 0, so isComplete is false.
         */
        constructor() : this(
            false,
            null,
            AsyncWork.NotLoaded,
            AsyncWork.NotLoaded,
            AsyncWork.NotLoaded,
            AsyncWork.NotLoaded,
            AsyncWork.NotLoaded,
            AsyncWork.NotLoaded,
            MapType.NORMAL,
            false,
            0,
            0,
        )

        /**
         * Looks only at the six AsyncWork fields; smpwLoadable and lastError have no effect on it.
         */
        val isComplete
            get() = smpwUsers is AsyncWork.Successful
                    && smpwLocations is AsyncWork.Successful
                    && smpwZone is AsyncWork.Successful
                    && smpwZoneDefaults is AsyncWork.Successful
                    && smpwPairings is AsyncWork.Successful
                    && smpwZoneSettings is AsyncWork.Successful
    }

    /**
     * Holds plain resolved values rather than AsyncWork, including smpwMy and smpwAbsences, which
     * Loading does not track.
     */
    sealed class Ready constructor(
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
         * @property scheduleRequest Pending schedule request; cleared to null once it succeeds.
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
            val selectedLocationId: Int? = null,
            val selectedDate: String = LocalDate.now().toString(),
            val locationSchedules: List<SmpwSchedule> = emptyList(),
            val locationSchedulesLoading: Boolean = false,
            val shiftAssignError: Throwable? = null,
        ) : Ready(
            smpwMy,
            smpwUsers, smpwLocations, smpwZone, smpwZoneDefaults, smpwAbsences,
            smpwPairings, smpwZoneSettings,
            mapType, invertedShading, calendarId,
        ) {
            /**
             * Overrides the base null so that callers can tell this state is already the schedule
             * tab.
             */
            override fun onMyScheduleTab(): Ready = this

            /**
             * Keys zone settings by zoneId; if two settings share a zoneId, associateBy keeps the
             * later one.
             */
            val settingsMap by lazy { smpwZoneSettings.associateBy { it.zoneId } }

            /**
             * Converts each assignment's zoneId with toInt to match the map's key type; a missing
             * setting or a null calculated block counts as disabled.
             */
            val hasOpenSchedulingZones by lazy {
                smpwMy.zoneAssignments.any { assignment ->
                    settingsMap[assignment.zoneId.toInt()]?.calculated?.enableOpenScheduling == true
                }
            }

            /**
             * Keeps, in smpwLocations order, only locations whose zone is assigned to the user and
             * has open scheduling enabled in its settings.
             */
            val openLocations by lazy {
                smpwLocations.filter { location ->
                    smpwMy.zoneAssignments.any { it.zoneId.toInt() == location.zoneId } &&
                        settingsMap[location.zoneId]?.calculated?.enableOpenScheduling == true
                }
            }

            /**
             * Falls back to the first open location when selectedLocationId is null or names no
             * open location; it is null when openLocations is empty.
             */
            val selectedLocation by lazy {
                openLocations.find { it.id == selectedLocationId } ?: openLocations.firstOrNull()
            }

            /**
             * Needs a tag whose name equals "keyman" exactly; the match is case sensitive.
             */
            val isKeyMan by lazy { smpwMy.self.tags.find { it.name == "keyman" } != null }

            /**
             * True if any zone setting enables paired delegation, whether or not the user is
             * assigned to that zone.
             */
            val confirmPairedEnabled by lazy {
                smpwZoneSettings.any { it.calculated?.pairedDelegation == true }
            }

            /**
             * Takes the other member of each "pair" rule involving self; for example, pairings (5,
             * self) and (self, 9) give {5, 9}.
             */
            val pairedUserIds by lazy {
                val selfId = smpwMy.self.id
                smpwPairings
                    .filter { it.rule == "pair" && (it.userId == selfId || it.otherUserId == selfId) }
                    .map { if (it.userId == selfId) it.otherUserId else it.userId }
                    .toSet()
            }

            /**
             * A null assignee is never manageable, and one's own schedule always is; anyone else
             * must be a paired user while paired delegation is enabled.
             */
            fun canManageSchedule(assigneeUserId: Int?): Boolean {
                if (assigneeUserId == null) return false
                val selfId = smpwMy.self.id
                if (assigneeUserId == selfId) return true
                return confirmPairedEnabled && pairedUserIds.contains(assigneeUserId)
            }

            /**
             * Replaces the matching schedule assignment with the request's schedule and clears
             * the pending request.
             */
            fun onScheduleSuccess(request: ScheduleRequest): MySchedule {
                // Leaves all other fields as they are; if no assignment id matches, the list is
                // kept as is but the pending request is still cleared.
                return copy(
                    smpwMy = smpwMy.copy(
                        scheduleAssignments = smpwMy.scheduleAssignments.map {
                            if (it.id == request.schedule.id) request.schedule else it
                        }
                    ),
                    scheduleRequest = null,
                )
            }

            /**
             * Goes back to loading while keeping the data that is already loaded.
             */
            fun onRefresh(): Loading {
                // Marks the state loadable, clears the error and resets requestId to 0; smpwMy and
                // absences are dropped because Loading has no fields for them.
                return Loading(
                    smpwLoadable = true,
                    lastError = null,
                    smpwUsers = AsyncWork.Successful(smpwUsers),
                    smpwLocations = AsyncWork.Successful(smpwLocations),
                    smpwZone = AsyncWork.Successful(smpwZone),
                    smpwZoneDefaults = AsyncWork.Successful(smpwZoneDefaults),
                    smpwPairings = AsyncWork.Successful(smpwPairings),
                    smpwZoneSettings = AsyncWork.Successful(smpwZoneSettings),
                    mapType = mapType,
                    invertedShading = invertedShading,
                    calendarId = calendarId,
                    requestId = 0,
                )
            }

            /**
             * Sorting before groupBy puts the groups in time order, because groupBy keeps the
             * order of each key's first appearance.
             */
            val schedules by lazy {
                val grouped = smpwMy.scheduleAssignments
                    .sortedBy { it.dateTime }
                    .groupBy { "${it.dateTime}|${it.rootZoneId}|${it.locationId}" }

                grouped.mapNotNull { (groupKey, scheduleList) ->
                    val parts = groupKey.split("|")
                    val rootZoneId = parts[1]
                    // For a key ending in "|3|12", rootZoneId is "3" and locationId is 12; a
                    // locationId that isn't numeric becomes 0.
                    val locationId = parts[2].toLongOrNull()?.toInt() ?: 0

                    // The location is null when no location matches both its id and its root zone.
                    val location = smpwLocations.find { it.id == locationId && it.rootZoneId == rootZoneId.toInt() }

                    // Drops assignments whose assignee is not in smpwUsers.
                    val userSchedules = scheduleList.mapNotNull { schedule ->
                        val user = smpwUsers.find { it.id == schedule.assigneeUserId }
                        if (user != null) {
                            UserSchedule(user, schedule)
                        } else {
                            null
                        }
                    }

                    // A group with no known users produces no row.
                    if (userSchedules.isEmpty()) null else {
                        // Timing comes from the group's first assignment, even when its user was
                        // dropped; for example, 09:00 with a duration of 90 ends at 10:30, and
                        // LocalTime wraps past midnight.
                        val first = scheduleList.first()
                        Schedule(
                            dateTime = groupKey,
                            date = first.localDate,
                            start = first.localTime,
                            end = first.localTime.plusMinutes(first.duration),
                            location = location,
                            users = userSchedules
                        )
                    }
                }
            }
        }
    }

    /**
     * Only MySchedule overrides this; every other state returns null.
     */
    open fun onMyScheduleTab(): Ready? = null

    /**
     * One grouped row of assignments that share the same time, root zone and location.
     */
    class Schedule(
        /**
         * $dateTime|$rootZoneId|$locationId
         */
        val dateTime: String,

        val date: LocalDate,
        val start: LocalTime,
        val end: LocalTime,

        val location: SmpwLocation?,
        val users: List<UserSchedule>,
    )

    /**
     * Pairs an assignment with the user found for its assigneeUserId.
     */
    class UserSchedule(
        val user: SmpwUser,
        val schedule: SmpwSchedule,
    )
}
