/*
 * Holds the immutable Compose UI state for an availability and absence editing screen.
 * Ready.Availability pairs the loaded data with pending edits: availability slots and absences to
 * add or remove, a pending per-day limit, and the selected location. Its derived views are lazy
 * properties, and every edit method returns a new copy instead of changing the current one, so
 * each user action yields a fresh state. Pending availability entries are matched by time,
 * duration and day of week, and absences by user, start date and end date.
 */
package com.weldato.hourglasstime.ui.smpw

import androidx.compose.runtime.Immutable
import com.weldato.hourglasstime.models.Absence
import com.weldato.hourglasstime.models.SmpwLocation
import com.weldato.hourglasstime.models.SmpwMy
import com.weldato.hourglasstime.models.SmpwUser
import com.weldato.hourglasstime.models.SmpwUserAvailability
import com.weldato.hourglasstime.models.SmpwZoneDefault
import com.weldato.hourglasstime.models.SmpwZoneSetting

@Immutable
sealed class SmpwUiState {
    /**
     * The properties every ready state shares: the loaded data and an optional shift assignment
     * error.
     */
    sealed class Ready : SmpwUiState() {
        abstract val smpwMy: SmpwMy
        abstract val smpwLocations: List<SmpwLocation>
        abstract val smpwZoneDefaults: List<SmpwZoneDefault>
        abstract val smpwAbsences: List<Absence>
        abstract val smpwZoneSettings: List<SmpwZoneSetting>
        abstract val shiftAssignError: Throwable?

        @Immutable
        data class Availability(
            override val smpwMy: SmpwMy,
            override val smpwLocations: List<SmpwLocation>,
            override val smpwZoneDefaults: List<SmpwZoneDefault>,
            override val smpwAbsences: List<Absence>,
            override val smpwZoneSettings: List<SmpwZoneSetting>,
            val userAvailabilityToAdd: List<SmpwUserAvailability>,
            val userAvailabilityToRemove: List<SmpwUserAvailability>,
            val userAbsencesToAdd: List<Absence>,
            val userAbsencesToRemove: List<Absence>,
            private val pendingSmpwUser: SmpwUser?, // Holds pending limit changes
            val selectedLocationId: Int?,
            override val shiftAssignError: Throwable? = null,
            val waitlistSaving: Boolean = false,
            val waitlistError: Throwable? = null,
        ) : Ready() {
            companion object

            // A lazy property is computed once per instance. Since each edit builds a new instance
            // through copy, these views are recomputed after every change.
            val smpwUser by lazy { smpwMy.self }
            // If two settings share a zoneId, associateBy keeps the last one.
            val settingsMap by lazy { smpwZoneSettings.associateBy { it.zoneId } }
            // Both flags can be true at once when the assigned zones differ. A zone with no
            // setting, or no calculated value, counts toward neither flag.
            val hasOpenSchedulingZones by lazy {
                smpwMy.zoneAssignments.any { settingsMap[it.zoneId.toInt()]?.calculated?.enableOpenScheduling == true }
            }
            val hasClosedSchedulingZones by lazy {
                smpwMy.zoneAssignments.any { settingsMap[it.zoneId.toInt()]?.calculated?.enableOpenScheduling == false }
            }
            // A location is kept only if the user is assigned to its zone and that zone's
            // calculated setting enables open scheduling.
            val openLocations by lazy {
                smpwLocations.filter { location ->
                    smpwMy.zoneAssignments.any { zone ->
                        zone.zoneId.toInt() == location.zoneId && settingsMap[location.zoneId]?.calculated?.enableOpenScheduling == true
                    }
                }
            }
            // Falls back to the first open location when selectedLocationId is null or names no
            // open location. The result is null if there are no open locations.
            val selectedLocation by lazy {
                openLocations.firstOrNull { it.id == selectedLocationId } ?: openLocations.firstOrNull()
            }
            // Enabled defaults are grouped by time and duration. For example, defaults at "08:00"
            // with duration 240 on dow 1 and dow 3 form one AvailabilityTime with two day entries.
            // Each entry is flagged by matching only the saved smpwMy.availability, not the
            // pending lists.
            val availabilities by lazy {
                smpwZoneDefaults.filter { it.enabled }
                    .groupBy { "${it.time}|${it.duration}" }.map { shiftTypeList ->
                        val split = shiftTypeList.key.split("|")
                        val time = split[0]
                        // A duration that does not parse becomes 0.
                        val duration = split[1].toLongOrNull() ?: 0
                        // Entries with a dow outside 1..7 are dropped.
                        val matched = shiftTypeList.value.filter { it.dow in 1..7 }.map { shift ->
                            AvailabilityDayOfWeek(
                                shift,
                                smpwMy.availability.any { availability ->
                                    availability.time == time && availability.duration == shift.duration && availability.dow == shift.dow
                                }
                            )
                        }
                        AvailabilityTime(time, duration, matched)
                    }.toList()
            }
            // Saved absences whose id is pending removal are dropped, pending additions are
            // appended, and the list is sorted by startDate before conflicts are built.
            val absences by lazy {
                AbsenceConflict.toAbsenceConflicts((smpwAbsences.filter { absence ->
                    userAbsencesToRemove.none { absence.id == it.id }
                } + userAbsencesToAdd).sortedBy {
                    it.startDate
                })
            }

            // A new entry with id 0 replaces any pending add for the same slot. Pending removals
            // for that slot, or for the saved entry's id, are dropped, so adding a slot again
            // undoes its pending removal.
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

            // Cancels any pending add for the same slot. Earlier removals with id 0 or for the
            // same slot are dropped before the given availability is appended, so the slot appears
            // once in the removal list.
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

            // Works like onAddUserAvailability, but keyed by userId, startDate and endDate. A
            // matching saved absence's id is also cleared from the pending removals.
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

            // Cancels a pending add with the same key, drops earlier removals with id 0 or the
            // same key, and then appends the given absence.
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

            // Starts from the pending user when one exists, so successive edits build on each
            // other. The weekly and monthly limits are capped, never raised. For example, perWeek
            // 40, perMonth 200 and newValue 5 give perWeek min(40, 35) = 35 and perMonth min(200,
            // 35 * 4) = 140.
            fun onChangeDaily(newValue: Int): Availability {
                val user = pendingSmpwUser ?: smpwUser
                val pendingUpdates = user.copy(
                    perDay = newValue,
                    perWeek = minOf(user.perWeek, newValue * 7),
                    perMonth = minOf(user.perMonth, minOf(user.perWeek, newValue * 7) * 4)
                )
                return copy(pendingSmpwUser = pendingUpdates)
            }
        }
    }
}
