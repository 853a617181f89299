/*
 * Serves meeting schedules and notification statuses through a read-through cache. Each getter
 * runs its block through asyncOpFlowOnIO with the injected dispatcher provider. It returns the
 * cached value when one exists and force is false. Otherwise it calls the HourglassApi client and
 * stores the result back in CacheRepository under the same key arguments before returning it.
 */
package com.weldato.hourglasstime.repository

import com.weldato.hourglasstime.core.CoroutineDispatcherProvider
import com.weldato.hourglasstime.core.network.api.HourglassApi
import com.weldato.hourglasstime.models.AsyncWork
import com.weldato.hourglasstime.models.MidweekSchedule
import com.weldato.hourglasstime.models.Notification
import com.weldato.hourglasstime.models.OtherSchedule
import com.weldato.hourglasstime.models.WeekendSchedule
import com.weldato.hourglasstime.ui.utils.asyncOpFlowOnIO
import java.time.DayOfWeek
import java.time.LocalDate
import kotlinx.coroutines.flow.Flow
import org.koin.core.annotation.Single
import org.koin.java.KoinJavaComponent

@Single(binds = [MeetingsRepository::class])
class MeetingsRepositoryImpl : MeetingsRepository {
    /**
     * Koin's inject delegate resolves each dependency lazily on first access, so Koin must be
     * started before any getter's block runs.
     */
    private val dispatcher by KoinJavaComponent.inject<CoroutineDispatcherProvider>(CoroutineDispatcherProvider::class.java)
    private val client by KoinJavaComponent.inject<HourglassApi>(HourglassApi::class.java)
    private val cacheRepo by KoinJavaComponent.inject<CacheRepository>(CacheRepository::class.java)

    override fun getMidweekSchedule(date: LocalDate, lGroup: Int, force: Boolean): Flow<AsyncWork<MidweekSchedule>> =
        asyncOpFlowOnIO(dispatcher) {
            // takeIf drops a cached schedule when force is true. The cache is still read, but a
            // null or dropped value falls through to the network call, whose result overwrites the
            // cache entry.
            cacheRepo.getMidweekSchedule(date, lGroup)?.takeIf { force.not() }
                ?: client.getMidweekSchedule(date, lGroup).also { it ->
                    cacheRepo.updateMidweekSchedule(date, lGroup, it)
                }
        }

    override fun getWeekendSchedule(date: LocalDate, lGroup: Int, force: Boolean): Flow<AsyncWork<WeekendSchedule>> =
        asyncOpFlowOnIO(dispatcher) {
            cacheRepo.getWeekendSchedule(date, lGroup)?.takeIf { force.not() }
                ?: client.getWeekendSchedule(date, lGroup).also { it ->
                    cacheRepo.updateWeekendSchedule(date, lGroup, it)
                }
        }

    override fun getFieldServiceSchedule(date: LocalDate, force: Boolean): Flow<AsyncWork<List<OtherSchedule>>> =
        asyncOpFlowOnIO(dispatcher) {
            // The API is asked for the whole ISO week around date: a Wednesday maps to the Monday
            // two days earlier and the Sunday four days later. The cache read and write stay keyed
            // by the original date.
            cacheRepo.getFieldServiceSchedule(date)?.takeIf { force.not() }
                ?: client.getFieldServiceSchedule(
                    date.with(DayOfWeek.MONDAY),
                    date.with(DayOfWeek.SUNDAY)
                ).also { it ->
                    cacheRepo.updateFieldServiceSchedule(date, it)
                }
        }

    override fun getNotifications(dateStart: LocalDate, dateEnd: LocalDate, force: Boolean): Flow<AsyncWork<List<Notification>>> =
        asyncOpFlowOnIO(dispatcher) {
            cacheRepo.getNotifications(dateStart, dateEnd)?.takeIf { force.not() }
                ?: client.getNotificationStatuses(dateStart, dateEnd).also { it ->
                    cacheRepo.updateNotifications(dateStart, dateEnd, it)
                }
        }

}
