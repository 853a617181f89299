/*
 * Forwards each job call directly to HourglassApi without caching, wrapping it in asyncOpFlowOnIO
 * on the injected dispatcher so the result arrives as an AsyncWork flow. The API client and
 * dispatcher are resolved lazily from Koin on first use.
 */
package com.weldato.hourglasstime.repository

import com.weldato.hourglasstime.core.CoroutineDispatcherProvider
import com.weldato.hourglasstime.core.network.api.HourglassApi
import com.weldato.hourglasstime.models.AsyncWork
import com.weldato.hourglasstime.models.HGJob
import com.weldato.hourglasstime.ui.utils.asyncOpFlowOnIO
import kotlinx.coroutines.flow.Flow
import org.koin.core.annotation.Single
import org.koin.java.KoinJavaComponent

@Single(binds = [JobRepository::class])
class JobRepositoryImpl : JobRepository {
    private val dispatcher: CoroutineDispatcherProvider by KoinJavaComponent.inject(CoroutineDispatcherProvider::class.java)
    private val client: HourglassApi by KoinJavaComponent.inject(HourglassApi::class.java)

    override fun sendFSReminders(): Flow<AsyncWork<HGJob>> = asyncOpFlowOnIO(dispatcher) {
        client.sendFSReminders()
    }

    override fun getJob(jobId: String): Flow<AsyncWork<HGJob>> = asyncOpFlowOnIO(dispatcher) {
        client.getJob(jobId)
    }
}
