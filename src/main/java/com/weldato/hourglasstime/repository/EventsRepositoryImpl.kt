/*
 * Fetches events for a language group over a date range inside asyncOpFlowOnIO on the injected
 * dispatcher, and caches them by language group.
 */
package com.weldato.hourglasstime.repository

import com.weldato.hourglasstime.core.CoroutineDispatcherProvider
import com.weldato.hourglasstime.core.network.api.HourglassApi
import com.weldato.hourglasstime.models.AsyncWork
import com.weldato.hourglasstime.models.Event
import com.weldato.hourglasstime.ui.utils.asyncOpFlowOnIO

import java.time.LocalDate

import kotlinx.coroutines.flow.Flow

import org.koin.core.annotation.Single
import org.koin.java.KoinJavaComponent

@Single(binds = [EventsRepository::class])
class EventsRepositoryImpl : EventsRepository {
    private val dispatcher: CoroutineDispatcherProvider by KoinJavaComponent.inject(CoroutineDispatcherProvider::class.java)
    private val client: HourglassApi by KoinJavaComponent.inject(HourglassApi::class.java)
    private val cacheRepo: CacheRepository by KoinJavaComponent.inject(CacheRepository::class.java)

    override fun getEvents(langGroupId: Int, startDate: LocalDate, endDate: LocalDate, force: Boolean): Flow<AsyncWork<List<Event>>> =
        asyncOpFlowOnIO(dispatcher) {
            // The cache is keyed by langGroupId alone, so unless force is set, a cached list is
            // returned whatever startDate and endDate are asked for. A fetched range is stored
            // under the group through updateEvents.
            cacheRepo.getEvents(langGroupId)?.takeIf { !force }
                ?: client.getEvents(startDate, endDate, langGroupId).also {
                    cacheRepo.updateEvents(langGroupId, it)
                }
        }
}
