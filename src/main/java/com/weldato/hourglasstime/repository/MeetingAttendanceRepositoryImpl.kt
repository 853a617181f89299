/*
 * Loads and saves meeting attendance for a language group, checking CacheRepository before calling
 * HourglassApi. Every result is written back into the cache. Both operations run inside
 * asyncOpFlowOnIO with the injected dispatcher provider.
 */
package com.weldato.hourglasstime.repository

import com.weldato.hourglasstime.core.CoroutineDispatcherProvider
import com.weldato.hourglasstime.core.network.api.HourglassApi
import com.weldato.hourglasstime.models.AsyncWork
import com.weldato.hourglasstime.models.MeetingAttendance
import com.weldato.hourglasstime.ui.utils.asyncOpFlowOnIO
import kotlinx.coroutines.flow.Flow
import org.koin.core.annotation.Single
import org.koin.java.KoinJavaComponent

@Single(binds = [MeetingAttendanceRepository::class])
internal class MeetingAttendanceRepositoryImpl : MeetingAttendanceRepository {
    private val dispatcher: CoroutineDispatcherProvider by KoinJavaComponent.inject(CoroutineDispatcherProvider::class.java)
    private val client: HourglassApi by KoinJavaComponent.inject(HourglassApi::class.java)
    private val cacheRepo: CacheRepository by KoinJavaComponent.inject(CacheRepository::class.java)

    override fun getAttendance(
        langGroupId: Int,
        force: Boolean
    ): Flow<AsyncWork<List<MeetingAttendance>>> = asyncOpFlowOnIO(dispatcher) {
        val cached = cacheRepo.getAttendance(langGroupId)
        // A null from the cache always triggers a fetch, but an empty cached list counts as a hit
        // unless force is true.
        if (cached != null && !force) {
            return@asyncOpFlowOnIO cached
        }

        val response = client.getAttendance(langGroupId)
        // Only records whose groupId is 0 are kept and cached. For example, records with groupIds
        // 0, 5 and 0 yield a two-item list.
        val list = response.attendance.filter {
            it.groupId == 0
        }
        cacheRepo.updateAttendances(langGroupId, list)
        list
    }

    override fun saveAttendance(
        att: MeetingAttendance,
        langGroupId: Int
    ): Flow<AsyncWork<MeetingAttendance>> =asyncOpFlowOnIO(dispatcher) {
        // A null or zero id is sent as a POST, while id 12 goes to putAttendance with 12.
        val result = if ((att.id ?: 0) > 0) {
            client.putAttendance((att.id ?: 0), att, langGroupId)
        } else {
            client.postAttendance(att, langGroupId)
        }

        // The record returned by the API is cached, not the argument that was passed in.
        cacheRepo.updateAttendance(result, langGroupId)

        result
    }
}
