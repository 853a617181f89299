/*
 * Models the SMPW screen as a state machine: a Loading state collects seven asynchronous fetch
 * statuses, and once all of them succeed it turns into one of three Ready tab states chosen by its
 * stored tab index. Every transition returns a new immutable state, built with copy or a
 * constructor, and never mutates the current one. The Ready states share the loaded data through
 * the sealed parent, and the tab transitions move that data between Availability, Information and
 * MySchedule. Refresh transitions return to Loading, carrying over some data as already successful
 * so it need not be fetched again. Derived lists such as schedules, absence conflicts and open
 * locations are lazy values computed from each instance's fields.
 */
package com.weldato.hourglasstime.ui.smpw

import androidx.compose.runtime.Immutable
import com.google.maps.android.compose.MapType
import com.weldato.hourglasstime.models.Absence
import com.weldato.hourglasstime.models.AsyncWork
import com.weldato.hourglasstime.models.MapPoint
import com.weldato.hourglasstime.models.SmpwLocation
import com.weldato.hourglasstime.models.SmpwMy
import com.weldato.hourglasstime.models.SmpwPairing
import com.weldato.hourglasstime.models.SmpwSchedule
import com.weldato.hourglasstime.models.SmpwUser
import com.weldato.hourglasstime.models.SmpwUserAvailability
import com.weldato.hourglasstime.models.SmpwZone
import com.weldato.hourglasstime.models.SmpwZoneDefault
import com.weldato.hourglasstime.models.SmpwZoneSetting
import com.weldato.hourglasstime.ui.utils.localizedTimeRange
import com.weldato.hourglasstime.ui.utils.parseTime
import com.weldato.hourglasstime.ui.utils.successValue
import com.weldato.hourglasstime.ui.utils.throwable
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.LocalTime
import kotlin.math.min

// State of the SMPW screen: either still loading, or ready on one of its tabs.
@Immutable
sealed class SmpwUiState {

    /**
     * Gathers the seven fetch statuses. A null status has not been started or has been reset by
     * onRetry. force, mapType, invertedShading, calendarId and currentTabIndex are carried
     * unchanged into whichever Ready state onStatusesChange builds.
     */
    data class Loading (
        val force: Boolean = false,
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
        val currentTabIndex: Int = 0
    ) : SmpwUiState() {

        /**
         * True while any started fetch is still in flight. Statuses that are null, finished or
         * failed do not count.
         */
        val isLoading by lazy {
            smpwMyStatus?.isInFlight == true ||
                smpwUsersStatus?.isInFlight == true ||
                smpwLocationsStatus?.isInFlight == true ||
                smpwZoneStatus?.isInFlight == true ||
                smpwZoneDefaultsStatus?.isInFlight == true ||
                smpwPairingsStatus?.isInFlight == true ||
                smpwZoneSettingsStatus?.isInFlight == true
        }

        /**
         * First failure in a fixed order, from smpwMy through to zone settings. If users and zone
         * both failed, only the users error is reported here.
         */
        val error by lazy {
            smpwMyStatus?.throwable
                ?: smpwUsersStatus?.throwable
                ?: smpwLocationsStatus?.throwable
                ?: smpwZoneStatus?.throwable
                ?: smpwZoneDefaultsStatus?.throwable
                ?: smpwPairingsStatus?.throwable
                ?: smpwZoneSettingsStatus?.throwable
        }

        /**
         * Called with the latest statuses. It returns a Ready state only when every one of the
         * seven is successful, and otherwise returns this Loading with the statuses replaced.
         */
        fun onStatusesChange(
            smpwMyStatus: AsyncWork<SmpwMy>?,
            smpwUsersStatus: AsyncWork<List<SmpwUser>>?,
            smpwLocationsStatus: AsyncWork<List<SmpwLocation>>?,
            smpwZoneStatus: AsyncWork<SmpwZone>?,
            smpwZoneDefaultsStatus: AsyncWork<List<SmpwZoneDefault>>?,
            smpwPairingsStatus: AsyncWork<List<SmpwPairing>>?,
            smpwZoneSettingsStatus: AsyncWork<List<SmpwZoneSetting>>?
        ): SmpwUiState {
            // A null status fails its `== true` check, so one fetch that has not started keeps the
            // screen in Loading.
            if (smpwMyStatus?.isSuccessful == true && smpwUsersStatus?.isSuccessful == true &&
                smpwLocationsStatus?.isSuccessful == true && smpwZoneStatus?.isSuccessful == true &&
                smpwZoneDefaultsStatus?.isSuccessful == true && smpwPairingsStatus?.isSuccessful == true &&
                smpwZoneSettingsStatus?.isSuccessful == true) {
                // The absences for every tab come from my.absences, not from a separate status.
                val my = smpwMyStatus.successValue!!
                // Maps the stored tab index to a tab: 2 gives Information and 1 gives
                // Availability. 0, and any other value, gives MySchedule, matching the TAB_INDEX
                // constants below.
                return when (currentTabIndex) {
                    2 -> {
                        Ready.Information(
                            smpwMy = my,
                            smpwUsers = smpwUsersStatus.successValue!!,
                            smpwLocations = smpwLocationsStatus.successValue!!,
                            smpwZone = smpwZoneStatus.successValue!!,
                            smpwZoneDefaults = smpwZoneDefaultsStatus.successValue!!,
                            smpwAbsences = my.absences,
                            smpwPairings = smpwPairingsStatus.successValue!!,
                            smpwZoneSettings = smpwZoneSettingsStatus.successValue!!,
                            mapType = mapType,
                            invertedShading = invertedShading,
                            calendarId = calendarId
                        )
                    }
                    1 -> {
                        // Availability starts with empty pending lists and no save request.
                        Ready.Availability(
                            smpwMy = my,
                            smpwUsers = smpwUsersStatus.successValue!!,
                            smpwLocations = smpwLocationsStatus.successValue!!,
                            smpwZone = smpwZoneStatus.successValue!!,
                            smpwZoneDefaults = smpwZoneDefaultsStatus.successValue!!,
                            smpwAbsences = my.absences,
                            mapType = mapType,
                            invertedShading = invertedShading,
                            calendarId = calendarId,
                            smpwPairings = smpwPairingsStatus.successValue!!,
                            smpwZoneSettings = smpwZoneSettingsStatus.successValue!!,
                            userAvailabilityToAdd = emptyList(),
                            userAvailabilityToRemove = emptyList(),
                            userAbsencesToAdd = emptyList(),
                            userAbsencesToRemove = emptyList(),
                            saveAvailabilityRequest = null
                        )
                    }
                    else -> {
                        // MySchedule starts with no pending schedule request.
                        Ready.MySchedule(
                            smpwMy = my,
                            smpwUsers = smpwUsersStatus.successValue!!,
                            smpwLocations = smpwLocationsStatus.successValue!!,
                            smpwZone = smpwZoneStatus.successValue!!,
                            smpwZoneDefaults = smpwZoneDefaultsStatus.successValue!!,
                            smpwAbsences = my.absences,
                            smpwPairings = smpwPairingsStatus.successValue!!,
                            smpwZoneSettings = smpwZoneSettingsStatus.successValue!!,
                            mapType = mapType,
                            invertedShading = invertedShading,
                            calendarId = calendarId,
                            scheduleRequest = null
                        )
                    }
                }
            }
            // The statuses are incomplete or unsuccessful, so only they change. force, the display
            // settings and the tab index are kept for the next call.
            return copy(
                smpwMyStatus = smpwMyStatus,
                smpwUsersStatus = smpwUsersStatus,
                smpwLocationsStatus = smpwLocationsStatus,
                smpwZoneStatus = smpwZoneStatus,
                smpwZoneDefaultsStatus = smpwZoneDefaultsStatus,
                smpwPairingsStatus = smpwPairingsStatus,
                smpwZoneSettingsStatus = smpwZoneSettingsStatus
            )
        }

        /**
         * Resets just the first failed status, in the same order as error, to null. If users and
         * zone both failed, the first call clears users and leaves zone failed, so each further
         * failure needs another call. With no failure the same state is returned.
         */
        fun onRetry(): SmpwUiState {
            return when {
                smpwMyStatus?.isFailure == true -> copy(smpwMyStatus = null)
                smpwUsersStatus?.isFailure == true -> copy(smpwUsersStatus = null)
                smpwLocationsStatus?.isFailure == true -> copy(smpwLocationsStatus = null)
                smpwZoneStatus?.isFailure == true -> copy(smpwZoneStatus = null)
                smpwZoneDefaultsStatus?.isFailure == true -> copy(smpwZoneDefaultsStatus = null)
                smpwPairingsStatus?.isFailure == true -> copy(smpwPairingsStatus = null)
                smpwZoneSettingsStatus?.isFailure == true -> copy(smpwZoneSettingsStatus = null)
                else -> this
            }
        }
    }

    /**
     * Holds the fully loaded data that all three tabs share. Each subclass adds its own
     * tab-specific fields, and the tab transitions defined here rebuild the target tab from these
     * shared fields.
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
         * Lazy values are computed once per instance. copy() builds a new instance, so they are
         * recomputed from the new fields. They are not constructor properties, so equals and
         * hashCode ignore them.
         *
         * Edits are staged in the ToAdd/ToRemove lists and pendingSmpwUser, kept apart from the
         * loaded data.
         */
        @Immutable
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
            val pendingSmpwUser: SmpwUser? = null, // Holds pending limit changes
            val selectedLocationId: Int? = null,
            val selectedDate: String = LocalDate.now().toString(),
            val locationSchedules: List<SmpwSchedule> = emptyList(),
            val locationSchedulesLoading: Boolean = false,
            val shiftAssignError: Throwable? = null,
            val waitlistSaving: Boolean = false,
            val waitlistError: Throwable? = null,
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

            // The signed-in user's record, used as the base for staged limit changes and as the
            // userId of new availabilities.
            val smpwUser by lazy { smpwMy.self }
            // Zone settings keyed by zoneId. Assignment zone ids are converted with toInt() before
            // each lookup.
            val settingsMap by lazy { smpwZoneSettings.associateBy { it.zoneId } }
            // True if at least one assigned zone has open scheduling explicitly enabled.
            val hasOpenSchedulingZones by lazy {
                smpwMy.zoneAssignments.any { settingsMap[it.zoneId.toInt()]?.calculated?.enableOpenScheduling == true }
            }
            // Counts only zones whose setting explicitly says false. A zone with no setting or no
            // calculated value is neither open nor closed.
            val hasClosedSchedulingZones by lazy {
                smpwMy.zoneAssignments.any { settingsMap[it.zoneId.toInt()]?.calculated?.enableOpenScheduling == false }
            }
            // Locations in a zone the user is assigned to and whose zone setting enables open
            // scheduling.
            val openLocations by lazy {
                smpwLocations.filter { location ->
                    smpwMy.zoneAssignments.any { zone ->
                        zone.zoneId.toInt() == location.zoneId && settingsMap[location.zoneId]?.calculated?.enableOpenScheduling == true
                    }
                }
            }
            // Falls back to the first open location when no id is selected or the id is not among
            // the open locations. It is null only when there are no open locations.
            val selectedLocation by lazy {
                openLocations.firstOrNull { it.id == selectedLocationId } ?: openLocations.firstOrNull()
            }
            // One row per distinct start time and duration among the enabled zone defaults, each
            // holding its weekdays. For example, enabled defaults "09:00"/120 on dow 1 and dow 3
            // give a single row with two days.
            val availabilities by lazy {
                smpwZoneDefaults.filter { it.enabled }
                    .groupBy { "${it.time}|${it.duration}" }.map { shiftTypeList ->
                        val split = shiftTypeList.key.split("|")
                        // Both parts of the key come from the groupBy just above, so indexes 0 and
                        // 1 are always present.
                        val time = split[0]
                        // A duration that does not parse as a number becomes 0.
                        val duration = split[1].toLongOrNull() ?: 0
                        // Weekday numbers outside 1..7 are dropped, because AvailabilityDayOfWeek
                        // indexes DayOfWeek.entries with dow - 1. A day is marked available when
                        // the saved availability has the same time, duration and dow.
                        val matched = shiftTypeList.value.filter { it.dow in 1..7 }.map { shift ->
                            AvailabilityDayOfWeek(
                                shift,
                                smpwMy.availability.any { availability ->
                                    availability.time == time && availability.duration == shift.duration && availability.dow == shift.dow
                                }
                            )
                        }
                        // The row's weekdays are built only from saved availability, so staged
                        // adds and removes do not change isAvailable.
                        AvailabilityTime(time, duration, matched)
                    }.toList()
            }
            // Shows saved absences minus those staged for removal (matched by id), plus those
            // staged for addition. Each entry is flagged if it overlaps another absence of the
            // same user.
            val absences by lazy {
                AbsenceConflict.toAbsenceConflicts((smpwAbsences.filter { absence ->
                    userAbsencesToRemove.none { absence.id == it.id }
                } + userAbsencesToAdd).sortedBy {
                    // Sorted by start date so conflicting ranges appear next to each other.
                    it.startDate
                })
            }

            /*
            Transitions
             */
            override fun onMyAvailabilityTab(): Ready = this

            // Stages a slot, identified by time, duration and dow, for addition, replacing any
            // earlier staged add of that slot with a new entry of id 0. It also drops from the
            // staged removals the saved entry for that slot and any entry for the same slot, so
            // adding a slot back undoes its removal. The new entry is appended even when the slot
            // already exists in the saved availability.
            fun onAddUserAvailability(smpwZoneDefault: SmpwZoneDefault): Availability {
                val existingUserAvailability = smpwMy.availability.find { shift ->
                    shift.time == smpwZoneDefault.time && shift.duration == smpwZoneDefault.duration && shift.dow == smpwZoneDefault.dow
                }
                return copy(
                    userAvailabilityToAdd = (userAvailabilityToAdd.filter { shift ->
                        shift.time != smpwZoneDefault.time || shift.duration != smpwZoneDefault.duration || shift.dow != smpwZoneDefault.dow
                    } + SmpwUserAvailability(
                        id = 0L,
                        rootZoneId = smpwZoneDefault.rootZoneId,
                        userId = smpwUser.id,
                        dow = smpwZoneDefault.dow,
                        time = smpwZoneDefault.time,
                        duration = smpwZoneDefault.duration
                    )),
                    userAvailabilityToRemove = userAvailabilityToRemove.filter { shift ->
                        (existingUserAvailability == null || existingUserAvailability.id != shift.id) && (shift.time != smpwZoneDefault.time || shift.duration != smpwZoneDefault.duration || shift.dow != smpwZoneDefault.dow)
                    },
                )
            }

            // Drops any staged add of the same slot, then appends the given availability to the
            // staged removals. Before appending, entries with id 0 and entries for the same slot
            // are removed, so each slot appears at most once.
            fun onRemoveUserAvailability(availability: SmpwUserAvailability): Availability {
                return copy(
                    userAvailabilityToAdd = userAvailabilityToAdd.filter {
                        it.time != availability.time || it.duration != availability.duration || it.dow != availability.dow
                    },
                    userAvailabilityToRemove = userAvailabilityToRemove.filter { shift ->
                        shift.id != 0L && (shift.time != availability.time || shift.duration != availability.duration || shift.dow != availability.dow)
                    } + availability
                )
            }

            // Same staging as onAddUserAvailability, with an absence identified by userId,
            // startDate and endDate. The match against saved absences lets a re-added absence
            // cancel its own staged removal by id.
            fun onAddUserAbsence(absence: Absence): Availability {
                val existingUserAbsence = smpwAbsences.find {
                    it.userId == absence.userId && it.startDate == absence.startDate && it.endDate == absence.endDate
                }
                return copy(
                    userAbsencesToRemove = userAbsencesToRemove.filter { orig ->
                        (existingUserAbsence == null || existingUserAbsence.id != orig.id) && (orig.userId != absence.userId || orig.startDate != absence.startDate || orig.endDate != absence.endDate)
                    },
                    userAbsencesToAdd = (userAbsencesToAdd.filter { orig ->
                        orig.userId != absence.userId || orig.startDate != absence.startDate || orig.endDate != absence.endDate
                    } + absence)
                )
            }

            // Removes any staged add with the same user and dates, then appends the absence to the
            // staged removals. Entries with id 0 are filtered out first, along with those having
            // the same user and dates.
            fun onRemoveUserAbsence(absence: Absence): Availability {
                return copy(
                    userAbsencesToAdd = userAbsencesToAdd.filter {
                        it.userId != absence.userId || it.startDate != absence.startDate || it.endDate != absence.endDate
                    },
                    userAbsencesToRemove = userAbsencesToRemove.filter { orig ->
                        orig.id != 0 && (orig.userId != absence.userId || orig.startDate != absence.startDate || orig.endDate != absence.endDate)
                    } + absence
                )
            }

            // Builds on pendingSmpwUser when it exists, so successive limit edits accumulate. The
            // weekly and monthly limits are lowered to fit the new daily value. For example,
            // perWeek 25 and perMonth 100 with a new daily value of 3 give perWeek min(25, 21) =
            // 21 and perMonth min(100, 21 * 4) = 84.
            fun onChangeDaily(newValue: Int): Availability {
                val user = pendingSmpwUser ?: smpwUser
                val pendingUpdates = user.copy(
                    perDay = newValue,
                    perWeek = minOf(user.perWeek, newValue * 7),
                    perMonth = minOf(user.perMonth, minOf(user.perWeek, newValue * 7) * 4)
                )
                return copy(pendingSmpwUser = pendingUpdates)
            }

            // the monthly count is capped at four times the new weekly count
            fun onChangeWeekly(newValue: Int): Availability = copy(
                pendingSmpwUser = (pendingSmpwUser ?: smpwUser)
                        .copy(perWeek = newValue, perMonth = min((pendingSmpwUser ?: smpwUser).perMonth, newValue * 4))
            )

            // Sets only the monthly limit; the daily and weekly limits are left as they are.
            fun onChangeMonthly(newValue: Int): Availability = copy(
                pendingSmpwUser = (pendingSmpwUser ?: smpwUser)
                    .copy(perMonth = newValue)
            )

            // Returns to Loading with force set. Locations, zone and zone defaults are carried
            // over as successful, and the other statuses are left null.
            fun onRefresh(): Loading = Loading(
                true,
                calendarId = calendarId,
                smpwLocationsStatus = AsyncWork.Successful(smpwLocations),
                smpwZoneStatus = AsyncWork.Successful(smpwZone),
                smpwZoneDefaultsStatus = AsyncWork.Successful(smpwZoneDefaults),
                mapType = mapType,
                invertedShading = invertedShading,
            )

            // Only stores the request. The staged lists and pendingSmpwUser stay as they are.
            fun onSave(saveAvailabilityRequest: SaveAvailabilityRequest): Availability = copy(
                saveAvailabilityRequest = saveAvailabilityRequest
            )

            // An absence paired with whether it overlaps another absence of the same user.
            data class AbsenceConflict(val absence: Absence, val isConflict: Boolean) {
                companion object {
                    // An absence conflicts when another absence of the same user overlaps its date range
                    fun toAbsenceConflicts(absences: List<Absence>): List<AbsenceConflict> = absences.map { a ->
                        AbsenceConflict(
                            a,
                            absences.any { b -> b.id != a.id && b.userId == a.userId &&
                                b.startDate <= a.endDate && b.endDate >= a.startDate }
                        )
                    }
                }
            }

            // One displayed shift row: a start time string, a duration in minutes and its
            // weekdays.
            data class AvailabilityTime(
                val time: String,
                val duration: Long,
                val zoneDefaultsDaysOfWeek: List<AvailabilityDayOfWeek>) {
                /**
                 * Falls back to the raw text, such as "09:00 + 120 minutes", when parseTime gives
                 * null.
                 */
                val timePeriod by lazy {
                    val fromTime = time.parseTime()
                    val toTime = fromTime?.plusMinutes(duration)
                    fromTime?.let { f -> toTime?.let { t -> f.localizedTimeRange(t) }} ?: "$time + $duration minutes"
                }
            }

            // The dow must lie in 1..7, or the DayOfWeek.entries index throws. The availabilities
            // list filters its entries before building these.
            data class AvailabilityDayOfWeek(val smpwZoneDefault: SmpwZoneDefault, val isAvailable: Boolean) {
                // dow is 1-based, Monday first
                val dayOfWeek: DayOfWeek = DayOfWeek.entries[smpwZoneDefault.dow - 1]
            }

            /**
             * @param smpwUser The user whose availability is to be updated
             * @param addUserAvailabilities The user availabilities intended to be added for that user
             * @param removeUserAvailabilities The user availabilities intended to be removed for that user
             * @param addUserAbsences The user absences intended to be added for that user
             * @param removeUserAbsences The user absences intended to be removed for that user
             * @param smpwUserStatus Update status of the [SmpwUser] data
             * @param smpwUserAvailabilityStatus Update status of the [SmpwUserAvailability] data
             * @param smpwUserAbsenceStatus Update status of the [Absence] data
             */
            data class SaveAvailabilityRequest(
                val smpwUser: SmpwUser,
                val addUserAvailabilities: List<SmpwUserAvailability>,
                val removeUserAvailabilities: List<SmpwUserAvailability>,
                val addUserAbsences: List<Absence>,
                val removeUserAbsences: List<Absence>,
                val smpwUserStatus: AsyncWork<Unit>? = null,
                val smpwUserAvailabilityStatus: AsyncWork<Unit>? = null,
                val smpwUserAbsenceStatus: AsyncWork<Unit>? = null,
            ) {
                /**
                 * True while any of the three save calls is in flight.
                 */
                val isSaving by lazy {
                    listOf(smpwUserStatus, smpwUserAvailabilityStatus, smpwUserAbsenceStatus)
                        .any { it?.isInFlight == true }
                }
                /**
                 * First failure among the user, availability and absence saves, checked in that
                 * order.
                 */
                val error: Throwable? by lazy {
                    smpwUserStatus?.throwable ?: smpwUserAvailabilityStatus?.throwable ?: smpwUserAbsenceStatus?.throwable
                }

                /**
                 * Replaces all three statuses at once, so a null argument clears that status.
                 */
                fun onUpdateStatus(smpwUserStatus: AsyncWork<Unit>?, smpwUserAvailabilityStatus: AsyncWork<Unit>?, smpwUserAbsenceStatus: AsyncWork<Unit>?): SaveAvailabilityRequest = copy(
                    smpwUserStatus = smpwUserStatus,
                    smpwUserAvailabilityStatus = smpwUserAvailabilityStatus,
                    smpwUserAbsenceStatus = smpwUserAbsenceStatus,
                )
            }

            companion object {
                /**
                 * Matches branch 1 in Loading.onStatusesChange and is used by onRefreshAll to come
                 * back to this tab.
                 */
                const val TAB_INDEX = 1
            }
        }

        /**
         * The locations tab. selectedLocationId is set by onNavigateToLocation.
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
             * The zone's notes text, or null when the zone has none.
             */
            val spiritualPoint: String? by lazy { smpwZone.notes }

            // A location counts as assigned when the user holds an assignment for its zone.
            val locations: List<InfoLocation> by lazy {
                // One entry per loaded location, including locations the user is not assigned to.
                smpwLocations.map { location ->
                    val zone = smpwZone.getZone(location.zoneId.toLong())
                    // When getZone finds no zone for the location's zone id, zoneName becomes an
                    // empty string.
                    InfoLocation(
                        id = location.id,
                        name = location.name,
                        zoneName = zone?.name ?: "",
                        notes = location.notes,
                        photoUrl = location.photoKey,
                        geoLocation = location.geoLocation,
                        isAssigned = smpwMy.zoneAssignments.any {
                            // Assignment zone ids are converted with toInt() to compare with the
                            // location's Int zoneId.
                            it.zoneId.toInt() == location.zoneId
                        }
                    )
                }
            }

            /**
             * Location data prepared for display, with photoUrl taken from the location's
             * photoKey.
             */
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
                 * For example, name "Park" in zone "North" gives "Park (North)". An unknown zone
                 * gives "Park ()".
                 */
                val description: String by lazy { "$name ($zoneName)" }
            }

            /**
             * Already on this tab, so the same instance is returned and selectedLocationId is
             * kept.
             */
            override fun onMyLocationsTab(): Ready {
                return this
            }

            companion object {
                /**
                 * Matches branch 2 in Loading.onStatusesChange.
                 */
                const val TAB_INDEX = 2
            }
        }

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
             * Returning this keeps scheduleRequest and the selection, while the parent version
             * builds a fresh MySchedule.
             */
            override fun onMyScheduleTab(): Ready = this

            /**
             * Same zone-settings lookup as in Availability, keyed by the setting's zoneId.
             */
            val settingsMap by lazy { smpwZoneSettings.associateBy { it.zoneId } }

            /**
             * True if at least one assigned zone has open scheduling explicitly enabled.
             */
            val hasOpenSchedulingZones by lazy {
                smpwMy.zoneAssignments.any { assignment ->
                    settingsMap[assignment.zoneId.toInt()]?.calculated?.enableOpenScheduling == true
                }
            }

            /**
             * Locations in an assigned zone whose setting explicitly enables open scheduling.
             */
            val openLocations by lazy {
                smpwLocations.filter { location ->
                    smpwMy.zoneAssignments.any { it.zoneId.toInt() == location.zoneId } &&
                        settingsMap[location.zoneId]?.calculated?.enableOpenScheduling == true
                }
            }

            /**
             * Falls back to the first open location, or null when there are none.
             */
            val selectedLocation by lazy {
                openLocations.find { it.id == selectedLocationId } ?: openLocations.firstOrNull()
            }

            /**
             * True when the user carries a tag named exactly "keyman".
             */
            val isKeyMan by lazy { smpwMy.self.tags.find { it.name == "keyman" } != null }

            /**
             * True if any zone setting, assigned or not, enables paired delegation.
             */
            val confirmPairedEnabled by lazy {
                smpwZoneSettings.any { it.calculated?.pairedDelegation == true }
            }

            /**
             * Ids of users linked to self by a pairing whose rule is "pair", whichever side self
             * is on. For example, with self 5, pairings (5, 9) and (7, 5) give {9, 7}.
             */
            val pairedUserIds by lazy {
                val selfId = smpwMy.self.id
                smpwPairings
                    .filter { it.rule == "pair" && (it.userId == selfId || it.otherUserId == selfId) }
                    .map { if (it.userId == selfId) it.otherUserId else it.userId }
                    .toSet()
            }

            /**
             * Decides whether self may act on a schedule assigned to the given user.
             */
            fun canManageSchedule(assigneeUserId: Int?): Boolean {
                // An unassigned schedule cannot be managed.
                if (assigneeUserId == null) return false
                val selfId = smpwMy.self.id
                // Self may always manage their own schedules.
                if (assigneeUserId == selfId) return true
                // Anyone else must be a paired user, and only while paired delegation is enabled.
                return confirmPairedEnabled && pairedUserIds.contains(assigneeUserId)
            }

            /**
             * Replaces the matching schedule assignment with the request's schedule and clears
             * the pending request.
             */
            fun onScheduleSuccess(request: ScheduleRequest): MySchedule {
                // Only the assignment whose id matches is replaced, and the others keep their
                // order. If no id matches, the list is unchanged and the request is still cleared.
                return copy(
                    smpwMy = smpwMy.copy(
                        scheduleAssignments = smpwMy.scheduleAssignments.map {
                            // The request's schedule replaces the assignment that has the same id.
                            if (it.id == request.schedule.id) request.schedule else it
                        }
                    ),
                    scheduleRequest = null,
                )
            }

            /**
             * The schedule was saved but its calendar entry could not be written: the request is
             * marked failed, so the error dialog offers a retry or a cancel.
             */
            fun onScheduleError(request: ScheduleRequest): MySchedule = copy(
                scheduleRequest = request.copy(status = AsyncWork.Failure(IllegalStateException()))
            )

            /**
             * Goes back to loading while keeping the data that is already loaded.
             */
            fun onRefresh(): Loading {
                // Absences and smpwMy are not carried over.
                return Loading(
                    force = true,
                    smpwUsersStatus = AsyncWork.Successful(smpwUsers),
                    smpwLocationsStatus = AsyncWork.Successful(smpwLocations),
                    smpwZoneStatus = AsyncWork.Successful(smpwZone),
                    smpwZoneDefaultsStatus = AsyncWork.Successful(smpwZoneDefaults),
                    smpwPairingsStatus = AsyncWork.Successful(smpwPairings),
                    smpwZoneSettingsStatus = AsyncWork.Successful(smpwZoneSettings),
                    mapType = mapType,
                    invertedShading = invertedShading,
                    calendarId = calendarId,
                )
            }

            /**
             * Groups the user's schedule assignments into shifts sharing the same date-time, root
             * zone and location. Each group is one Schedule, in date-time order.
             */
            val schedules by lazy {
                val grouped = smpwMy.scheduleAssignments
                    .sortedBy { it.dateTime }
                    .groupBy { "${it.dateTime}|${it.rootZoneId}|${it.locationId}" }

                // The key is dateTime|rootZoneId|locationId, for example "2030-01-06T09:00|4|12".
                grouped.mapNotNull { (groupKey, scheduleList) ->
                    val parts = groupKey.split("|")
                    // The root zone id stays text here and is converted with toInt() for the
                    // location lookup below.
                    val rootZoneId = parts[1]
                    // A location part that does not parse gives 0, which then matches only a
                    // location whose id is 0.
                    val locationId = parts[2].toLongOrNull()?.toInt() ?: 0

                    // The location must match both id and root zone, and it is null when none
                    // does.
                    val location = smpwLocations.find { it.id == locationId && it.rootZoneId == rootZoneId.toInt() }

                    // Assignments whose assignee is not among the loaded users are left out.
                    val userSchedules = scheduleList.mapNotNull { schedule ->
                        val user = smpwUsers.find { it.id == schedule.assigneeUserId }
                        if (user != null) {
                            UserSchedule(user, schedule)
                        } else {
                            null
                        }
                    }

                    // A group with no known users produces no Schedule at all.
                    if (userSchedules.isEmpty()) null else {
                        // Date, start time and duration come from the first assignment of the
                        // group. Since LocalTime wraps at midnight, a 23:00 start lasting 120
                        // minutes ends at 01:00.
                        val first = scheduleList.first()
                        Schedule(
                            key = groupKey,
                            date = first.localDate,
                            startTime = first.localTime,
                            endTime = first.localTime.plusMinutes(first.duration.toLong()),
                            location = location,
                            userSchedules = userSchedules
                        )
                    }
                }
            }

            companion object {
                /**
                 * Matches the default branch in Loading.onStatusesChange, which also catches any
                 * unknown index.
                 */
                const val TAB_INDEX = 0
            }

            /**
             * One displayed shift: a date, a start and end time, an optional location and the
             * users assigned to it.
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
                    // Users without a cell phone are skipped, and every non-digit is removed. For
                    // example, "(01) 23-45" becomes "012345".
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

            // A user paired with their schedule.
            data class UserSchedule(
                val user:     SmpwUser,
                val schedule: SmpwSchedule
            )

            /**
             * A schedule change in progress for one location. onScheduleError sets its status to a
             * failure.
             */
            data class ScheduleRequest(
                val location: SmpwLocation,
                val schedule: SmpwSchedule,
                val status: AsyncWork<Unit>
            )
        }

        /**
         * Reached from another tab, so it builds a MySchedule with no pending request and default
         * selection. MySchedule itself overrides this to keep its state.
         */
        override fun onMyScheduleTab(): Ready = MySchedule(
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
         * Builds Availability with all four staged lists empty and no save request. Staged edits
         * therefore do not survive a round trip through another tab.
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
         * Builds Information with no location selected.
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
         * Returns to Loading with every status null, keeping only the display settings. The tab
         * index of the current state is recorded so the same tab opens once loading finishes.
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
         * Always opens the Information tab with the given location selected, whatever the current
         * tab.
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

    /**
     * Only Ready states override this; every other state gives null.
     */
    open fun onMyScheduleTab(): Ready? = null

    /**
     * A grouped shift with its users, where dateTime holds the grouping key described below.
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
     * Pairs a user with one schedule assignment.
     */
    class UserSchedule(
        val user: SmpwUser,
        val schedule: SmpwSchedule,
    )
}
