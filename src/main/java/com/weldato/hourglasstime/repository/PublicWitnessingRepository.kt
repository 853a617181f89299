/*
 * Declares the public-witnessing operations, each returning a Flow of AsyncWork around its result.
 * Getters and setters come in pairs for the current user's preferences and availability, and for
 * schedules. Each setter returns the same type it receives. Date-ranged reads take a start and an
 * end LocalDate.
 */
package com.weldato.hourglasstime.repository

import com.weldato.hourglasstime.models.AsyncWork
import com.weldato.hourglasstime.models.Notification
import com.weldato.hourglasstime.models.PublicWitnessingAllUsers
import com.weldato.hourglasstime.models.PublicWitnessingAvailability
import com.weldato.hourglasstime.models.PublicWitnessingDefault
import com.weldato.hourglasstime.models.PublicWitnessingLocation
import com.weldato.hourglasstime.models.PublicWitnessingOverview
import com.weldato.hourglasstime.models.PublicWitnessingPreferences
import com.weldato.hourglasstime.models.PublicWitnessingSchedule
import java.time.LocalDate
import kotlinx.coroutines.flow.Flow

interface PublicWitnessingRepository {
   fun getDefaults(): Flow<AsyncWork<List<PublicWitnessingDefault>>>
   /**
    * Takes a start and end date; getSchedules, getSchedulesAtLocation and getNotifications take
    * the same pair in the same order.
    */
   fun getOverview(startDate: LocalDate, endDate: LocalDate): Flow<AsyncWork<List<PublicWitnessingOverview>>>
   fun getMyPreferences(): Flow<AsyncWork<PublicWitnessingPreferences>>
   fun setMyPreferences(prefs: PublicWitnessingPreferences): Flow<AsyncWork<PublicWitnessingPreferences>>
   fun getMyAvailability(): Flow<AsyncWork<List<PublicWitnessingAvailability>>>
   /**
    * Takes the whole availability list in one call and returns a list, not a single entry.
    */
   fun setMyAvailability(avails: List<PublicWitnessingAvailability>): Flow<AsyncWork<List<PublicWitnessingAvailability>>>
   fun getPublicWitnessingAllUsers(): Flow<AsyncWork<PublicWitnessingAllUsers>>
   fun getLocations(): Flow<AsyncWork<List<PublicWitnessingLocation>>>
   fun getSchedules(startDate: LocalDate, endDate: LocalDate): Flow<AsyncWork<List<PublicWitnessingSchedule>>>
   /**
    * Sends one schedule and returns one schedule, unlike the list-based availability setter.
    */
   fun setSchedule(schedule: PublicWitnessingSchedule): Flow<AsyncWork<PublicWitnessingSchedule>>
   /**
    * Narrows the getSchedules range query to the location with this Int id.
    */
   fun getSchedulesAtLocation(locationId: Int, startDate: LocalDate, endDate: LocalDate): Flow<AsyncWork<List<PublicWitnessingSchedule>>>
   /**
    * force defaults to false, so a cached list for the range is returned unless callers pass
    * true.
    */
   fun getNotifications(
      startDate: LocalDate,
      endDate: LocalDate,
      force: Boolean = false
   ): Flow<AsyncWork<List<Notification>>>
}
