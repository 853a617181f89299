/*
 * Marks a maintenance assignment as completed through HourglassApi and then clears the cached
 * assignments. The work runs inside asyncOpFlowOnIO, which exposes it as a Flow of AsyncWork. The
 * dispatcher, API client and cache are resolved lazily from Koin on first access.
 */
package com.weldato.hourglasstime.repository

import com.weldato.hourglasstime.core.CoroutineDispatcherProvider
import com.weldato.hourglasstime.core.network.api.HourglassApi
import com.weldato.hourglasstime.models.AsyncWork
import com.weldato.hourglasstime.models.MaintenanceCompletionRequest
import com.weldato.hourglasstime.ui.utils.asyncOpFlowOnIO
import java.time.LocalDate
import kotlinx.coroutines.flow.Flow
import kotlinx.datetime.toKotlinLocalDate
import org.koin.core.annotation.Single
import org.koin.java.KoinJavaComponent

/**
 * Registered as a single Koin instance that is bound to the MaintenanceRepository interface.
 */
@Single(binds = [MaintenanceRepository::class])
internal class MaintenanceRepositoryImpl : MaintenanceRepository {

    private val dispatcher: CoroutineDispatcherProvider by KoinJavaComponent.inject(CoroutineDispatcherProvider::class.java)
    private val client: HourglassApi by KoinJavaComponent.inject(HourglassApi::class.java)
    private val cacheRepo: CacheRepository by KoinJavaComponent.inject(CacheRepository::class.java)

    override fun completeMaintenanceAssignment(
        assignmentId: Int,
        completedDate: LocalDate
    ): Flow<AsyncWork<Unit>> = asyncOpFlowOnIO(dispatcher) {
        // Convert LocalDate to kotlinx.datetime.LocalDate for the API
        val request = MaintenanceCompletionRequest(
            assignmentId = assignmentId,
            completionDate = completedDate.toKotlinLocalDate()
        )

        client.completeMaintenanceAssignment(assignmentId, request)
        // This runs only after the API call returns without throwing, so a failed completion
        // leaves cached assignments in place.
        cacheRepo.clearAssignments()
    }
}
