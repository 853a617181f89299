/*
 * Declares completing a maintenance assignment by id on a given date, reported as an AsyncWork
 * flow with no payload.
 */
package com.weldato.hourglasstime.repository

import com.weldato.hourglasstime.models.AsyncWork
import kotlinx.coroutines.flow.Flow
import java.time.LocalDate

interface MaintenanceRepository {
    fun completeMaintenanceAssignment(
        assignmentId: Int,
        date: LocalDate
    ): Flow<AsyncWork<Unit>>
}
