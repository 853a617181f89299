/*
 * Fetches cleaning schedules for a date range. It reuses the single cached list in CacheRepository
 * only when force is false and the requested range equals the one last fetched from the API.
 * Otherwise it calls the API and replaces both the cache and the remembered range.
 */
package com.weldato.hourglasstime.repository

import com.weldato.hourglasstime.core.CoroutineDispatcherProvider
import com.weldato.hourglasstime.core.network.api.HourglassApi
import com.weldato.hourglasstime.models.AsyncWork
import com.weldato.hourglasstime.models.OtherSchedule
import com.weldato.hourglasstime.ui.utils.asyncOpFlowOnIO
import java.time.LocalDate
import kotlinx.coroutines.flow.Flow
import org.koin.core.annotation.Single
import org.koin.java.KoinJavaComponent

@Single(binds = [OtherSchedulesRepository::class])
class OtherSchedulesRepositoryImpl : OtherSchedulesRepository {
    private val dispatcher by KoinJavaComponent.inject<CoroutineDispatcherProvider>(CoroutineDispatcherProvider::class.java)
    private val client by KoinJavaComponent.inject<HourglassApi>(HourglassApi::class.java)
    private val cacheRepo by KoinJavaComponent.inject<CacheRepository>(CacheRepository::class.java)
    /**
     * Range of the last successful fetch; it is null until then, so the first call always reaches
     * the network.
     */
    private var cleaningSchedulesRange: Pair<LocalDate, LocalDate>? = null

    override fun getCleaningSchedules(force: Boolean, startDate: LocalDate, endDate: LocalDate): Flow<AsyncWork<List<OtherSchedule>>> =
        asyncOpFlowOnIO(dispatcher) {
            // Pair equality compares both dates, so only an identical start and end reuse the
            // cache.
            cacheRepo.cleaningSchedules?.takeIf { force.not() && cleaningSchedulesRange == (startDate to endDate) }
                ?: client.getCleaningSchedules(startDate, endDate).also { it ->
                    cacheRepo.updateCleaningSchedules(it)
                    // This runs only after the client call succeeds and the cache is updated; if
                    // the call throws, neither the cache nor this range changes.
                    cleaningSchedulesRange = startDate to endDate
                }
        }

}
