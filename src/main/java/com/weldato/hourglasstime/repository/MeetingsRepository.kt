package com.weldato.hourglasstime.repository

import com.weldato.hourglasstime.models.AsyncWork
import com.weldato.hourglasstime.models.MidweekSchedule
import com.weldato.hourglasstime.models.Notification
import com.weldato.hourglasstime.models.OtherSchedule
import com.weldato.hourglasstime.models.WeekendSchedule
import java.time.LocalDate
import kotlinx.coroutines.flow.Flow

/**
 * Every read here is cache-first: force defaults to false, so callers get cached data unless they
 * ask for a refetch. Midweek and weekend schedules are scoped to one language group, while field
 * service schedules and notifications are not. The schedule methods take a single date that
 * selects a week, whereas notifications take an explicit first and last day.
 */
interface MeetingsRepository {
    /**
     * Get the field service schedule
     *
     * @param date   The starting date of the search - will determine which week is used
     * @param force  When `true`, the meetings will be re-fetched from the API regardless of the meetings in the cache
     *
     * @return A [Flow] that emits the meetings schedule
     */
    fun getFieldServiceSchedule(
        date: LocalDate,
        force: Boolean = false
    ): Flow<AsyncWork<List<OtherSchedule>>>

    /**
     * Get the midweek meetings schedule for a single language group
     *
     * @param date   The starting date of the search - will determine which week is used
     * @param langGroupId  The language group ID to retrieve meetings for
     * @param force  When `true`, the meetings will be re-fetched from the API regardless of the meetings in the cache
     *
     * @return A [Flow] that emits the meetings schedule
     */
    fun getMidweekSchedule(
        date: LocalDate,
        langGroupId: Int,
        force: Boolean = false
    ): Flow<AsyncWork<MidweekSchedule>>

    /**
     * Get the weekend meetings schedule for a single language group
     *
     * @param date   The starting date of the search - will determine which week is used
     * @param langGroupId  The language group ID to retrieve meetings for
     * @param force  When `true`, the meetings will be re-fetched from the API regardless of the meetings in the cache
     *
     * @return A [Flow] that emits the meetings schedule
     */
    fun getWeekendSchedule(
        date: LocalDate,
        langGroupId: Int,
        force: Boolean = false
    ): Flow<AsyncWork<WeekendSchedule>>

    /**
     * Get any notifications for a date range
     *
     * @param startDate  The first day of the range
     * @param endDate    The last day of the range
     * @param force      When true, the notifications will be re-fetched
     *                   from the API regardless of what's presently in the cache
     */
    fun getNotifications(
        startDate: LocalDate,
        endDate: LocalDate,
        force: Boolean = false
    ): Flow<AsyncWork<List<Notification>>>
}
