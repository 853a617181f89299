/*
 * Declares sending FS reminders and fetching a job by id, each returned as a flow of AsyncWork.
 */
package com.weldato.hourglasstime.repository

import com.weldato.hourglasstime.models.AsyncWork
import com.weldato.hourglasstime.models.HGJob
import kotlinx.coroutines.flow.Flow

interface JobRepository {
    fun sendFSReminders(): Flow<AsyncWork<HGJob>>
    fun getJob(jobId: String): Flow<AsyncWork<HGJob>>
}
