/*
 * Serves a user's assignments and sends notification statuses, each as a Flow of AsyncWork built
 * by asyncOpFlowOnIO on the injected dispatcher. Reads prefer the per-user cache and fill it after
 * a network fetch, and the status call hands the server's answer to the cache before returning it.
 */
package com.weldato.hourglasstime.repository

import com.weldato.hourglasstime.core.CoroutineDispatcherProvider
import com.weldato.hourglasstime.core.network.api.HourglassApi
import com.weldato.hourglasstime.models.Assignment
import com.weldato.hourglasstime.models.AsyncWork
import com.weldato.hourglasstime.models.Notification
import com.weldato.hourglasstime.ui.utils.asyncOpFlowOnIO

import kotlinx.coroutines.flow.Flow

import org.koin.core.annotation.Single
import org.koin.java.KoinJavaComponent

@Single(binds = [AssignmentsRepository::class])
class AssignmentsRepositoryImpl : AssignmentsRepository {
    private val dispatcher: CoroutineDispatcherProvider by KoinJavaComponent.inject(CoroutineDispatcherProvider::class.java)
    private val client: HourglassApi by KoinJavaComponent.inject(HourglassApi::class.java)
    private val cacheRepo: CacheRepository by KoinJavaComponent.inject(CacheRepository::class.java)

    override fun getUserAssignments(userId: Int, force: Boolean): Flow<AsyncWork<List<Assignment>>> =
        asyncOpFlowOnIO(dispatcher) {
            // When force is set, takeIf turns the cached list into null, so the elvis falls
            // through to the API; a missing cache entry does the same. For example, force=false
            // with a cached list returns that list without a request.
            cacheRepo.getAssignments(userId)?.takeIf { !force }
                ?: client.getAssignments(userId).also {
                    cacheRepo.updateAssignments(userId, it)
                }
        }

    override fun putNotificationStatus(notifications: List<Notification>): Flow<AsyncWork<List<Notification>>> =
        asyncOpFlowOnIO(dispatcher) {
            // The statuses the server returns are written into the cached assignments.
            client.putNotificationStatus(notifications).also {
                cacheRepo.updateWhoamiNotificationStatus(it)
            }
        }
}
