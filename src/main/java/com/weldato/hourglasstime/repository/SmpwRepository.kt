/*
 * Declares the Smpw calls, each returning a Flow of AsyncWork except updateCachedSmpwMy. Reads
 * cover locations, the user's own data, pairings, users, zone data and location schedules, and all
 * but the schedules take a force flag. Writes add and remove absences, availabilities and waitlist
 * entries, save a user and schedules, and answer invites.
 */
package com.weldato.hourglasstime.repository

import com.weldato.hourglasstime.models.Absence
import com.weldato.hourglasstime.models.AsyncWork
import com.weldato.hourglasstime.models.SmpwInvite
import com.weldato.hourglasstime.models.SmpwLocation
import com.weldato.hourglasstime.models.SmpwMy
import com.weldato.hourglasstime.models.SmpwPairing
import com.weldato.hourglasstime.models.SmpwSchedule
import com.weldato.hourglasstime.models.SmpwUser
import com.weldato.hourglasstime.models.SmpwUserAvailability
import com.weldato.hourglasstime.models.SmpwZone
import com.weldato.hourglasstime.models.SmpwZoneDefault
import com.weldato.hourglasstime.models.SmpwZoneSetting
import com.weldato.hourglasstime.models.SmpwZoneWaitlist

import kotlinx.coroutines.flow.Flow

interface SmpwRepository {
    /**
     * Additions and removals go in one call as two lists of Absence.
     */
    fun setSmpwAbsences(addAbsences: List<Absence>, removeAvailabilities: List<Absence>): Flow<AsyncWork<Unit>>
    fun setSmpwUserAvailabilities(addAvailabilities: List<SmpwUserAvailability>, removeAvailabilities: List<SmpwUserAvailability>): Flow<AsyncWork<Unit>>
    fun getSmpwLocations(force: Boolean = false): Flow<AsyncWork<List<SmpwLocation>>>
    fun getSmpwMy(force: Boolean = false): Flow<AsyncWork<SmpwMy>>
    fun getSmpwPairings(force: Boolean = false): Flow<AsyncWork<List<SmpwPairing>>>
    fun getSmpwUsers(force: Boolean = false): Flow<AsyncWork<List<SmpwUser>>>
    fun saveSmpwUser(user: SmpwUser): Flow<AsyncWork<Unit>>
    fun setSmpwSchedules(schedules: List<SmpwSchedule>): Flow<AsyncWork<Unit>>
    fun getSmpwZone(force: Boolean = false): Flow<AsyncWork<SmpwZone>>
    fun getSmpwZoneDefaults(force: Boolean = false): Flow<AsyncWork<List<SmpwZoneDefault>>>
    fun getSmpwZoneSettings(force: Boolean = false): Flow<AsyncWork<List<SmpwZoneSetting>>>
    /**
     * start and end are plain strings, not dates, so callers must match the format the
     * implementation expects.
     */
    fun getSmpwLocationSchedules(locationId: Int, start: String, end: String): Flow<AsyncWork<List<SmpwSchedule>>>
    fun setSmpwWaitlist(add: List<SmpwZoneWaitlist>, del: List<SmpwZoneWaitlist>): Flow<AsyncWork<List<SmpwZoneWaitlist>>>
    fun respondToSmpwInvite(invite: SmpwInvite, accepted: Boolean): Flow<AsyncWork<Unit>>
    /**
     * The only member without a Flow result; it is a plain synchronous call.
     */
    fun updateCachedSmpwMy(smpwMy: SmpwMy)
}
