/*
 * Declares per-language-group attendance reads and writes, each emitted as a Flow of AsyncWork.
 */
package com.weldato.hourglasstime.repository

import com.weldato.hourglasstime.models.AsyncWork
import com.weldato.hourglasstime.models.MeetingAttendance
import kotlinx.coroutines.flow.Flow

interface MeetingAttendanceRepository {
    fun saveAttendance(
        att: MeetingAttendance,
        langGroupId: Int
    ): Flow<AsyncWork<MeetingAttendance>>

    /**
     * The force flag defaults to false, so callers that leave it out accept cached records.
     */
    fun getAttendance(
        langGroupId: Int,
        force: Boolean = false
    ): Flow<AsyncWork<List<MeetingAttendance>>>
}
