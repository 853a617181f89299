/*
 * Implements AbsencesRepository over HourglassApi, with CacheRepository holding the latest server
 * results. Each operation runs through asyncOpFlowOnIO on the injected dispatcher, and each
 * successful network call then writes the server's response into the cache.
 */
package com.weldato.hourglasstime.repository

import com.weldato.hourglasstime.core.CoroutineDispatcherProvider
import com.weldato.hourglasstime.core.network.api.HourglassApi
import com.weldato.hourglasstime.models.Absence
import com.weldato.hourglasstime.models.AsyncWork
import com.weldato.hourglasstime.ui.utils.asyncOpFlowOnIO

import kotlinx.coroutines.flow.Flow

import org.koin.core.annotation.Single
import org.koin.java.KoinJavaComponent.inject

@Single(binds = [AbsencesRepository::class])
class AbsencesRepositoryImpl : AbsencesRepository {
    private val dispatcher by inject<CoroutineDispatcherProvider>(CoroutineDispatcherProvider::class.java)
    private val client by inject<HourglassApi>(HourglassApi::class.java)
    private val cacheRepo by inject<CacheRepository>(CacheRepository::class.java)

    override fun getAbsences(force: Boolean): Flow<AsyncWork<List<Absence>>> {
        return asyncOpFlowOnIO(dispatcher) {
            // A cached list is returned only when force is false; a null cache or force=true falls
            // through to the fetch, which refreshes the cache.
            cacheRepo.absences?.let {
                if (!force) {
                    return@asyncOpFlowOnIO it
                }
            }
            client.getAbsences().also {
                cacheRepo.updateAbsences(it)
            }
        }
    }

    override fun saveAbsence(absence: Absence): Flow<AsyncWork<Absence>> {
        return asyncOpFlowOnIO(dispatcher) {
            (if (absence.id > 0) {
                client.putAbsence(absence.id, absence)
            } else {
                client.postAbsence(absence)
            }).also {
                cacheRepo.updateAbsence(it)
            }
        }
    }

    override fun deleteAbsence(absence: Absence): Flow<AsyncWork<Unit>> {
        return asyncOpFlowOnIO(dispatcher) {
            // The cache entry is removed only if the API call does not throw.
            client.deleteAbsence(absence.id)
            cacheRepo.deleteAbsence(absence.id)
        }
    }
}
