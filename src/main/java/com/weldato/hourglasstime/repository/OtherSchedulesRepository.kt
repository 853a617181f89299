/*
 * Contract for loading cleaning schedules over a date range.
 */
package com.weldato.hourglasstime.repository

import com.weldato.hourglasstime.models.AsyncWork
import com.weldato.hourglasstime.models.OtherSchedule
import java.time.LocalDate
import kotlinx.coroutines.flow.Flow

interface OtherSchedulesRepository {
    /**
     * force defaults to false but comes before the dates, so callers that omit it must pass the
     * dates by name.
     */
    fun getCleaningSchedules(force: Boolean = false, startDate: LocalDate, endDate: LocalDate): Flow<AsyncWork<List<OtherSchedule>>>
}
