/*
 * Wraps the HourglassApi Smpw endpoints behind the repository interface, with each call run as a
 * block that asyncOpFlowOnIO receives along with the dispatcher provider; the block's return value
 * becomes the flow's AsyncWork payload. Most read methods check CacheRepository first and call the
 * network only when forced or when the cached value is missing, then store the fresh result.
 * Writes send the request to the server first, and only some of them then update the cache.
 */
package com.weldato.hourglasstime.repository

import com.weldato.hourglasstime.core.CoroutineDispatcherProvider
import com.weldato.hourglasstime.core.network.api.HourglassApi
import com.weldato.hourglasstime.models.Absence
import com.weldato.hourglasstime.models.AsyncWork
import com.weldato.hourglasstime.models.SmpwInvite
import com.weldato.hourglasstime.models.SmpwLocation
import com.weldato.hourglasstime.models.SmpwMy
import com.weldato.hourglasstime.models.SmpwPairing
import com.weldato.hourglasstime.models.SmpwSchedule
import com.weldato.hourglasstime.models.SmpwUser
import com.weldato.hourglasstime.models.SmpwUserAvailability
import com.weldato.hourglasstime.models.SmpwZone
import com.weldato.hourglasstime.models.SmpwZoneDefault
import com.weldato.hourglasstime.models.SmpwZoneSetting
import com.weldato.hourglasstime.models.SmpwZoneWaitlist
import com.weldato.hourglasstime.ui.utils.asyncOpFlowOnIO

import kotlinx.coroutines.flow.Flow

import org.koin.core.annotation.Single
import org.koin.java.KoinJavaComponent.inject

/**
 * Koin registers one instance and hands it out wherever SmpwRepository is requested.
 */
@Single(binds = [SmpwRepository::class])
class SmpwRepositoryImpl : SmpwRepository {
    /**
     * Koin resolves these lazily, on first access inside a block.
     */
    private val dispatcher: CoroutineDispatcherProvider by inject(CoroutineDispatcherProvider::class.java)
    private val client: HourglassApi by inject(HourglassApi::class.java)
    private val cacheRepo: CacheRepository by inject(CacheRepository::class.java)

    /**
     * The explicit Unit type lets the block end with a call whose result is discarded. The cache
     * lines run only after putSmpwAbsences returns, so a throwing request leaves the cache
     * untouched. Added absences are written to the cache, and deleted ones are removed by id.
     */
    override fun setSmpwAbsences(add: List<Absence>, del: List<Absence>): Flow<AsyncWork<Unit>> = asyncOpFlowOnIO<Unit>(dispatcher) {
        client.putSmpwAbsences(HourglassApi.SmpwAbsencesBulkRequest(add, del))
        add.forEach { cacheRepo.updateSmpwAbsence(it) }
        del.forEach { cacheRepo.deleteSmpwAbsence(it.id) }
    }

    override fun setSmpwUserAvailabilities(add: List<SmpwUserAvailability>, del: List<SmpwUserAvailability>): Flow<AsyncWork<Unit>> = asyncOpFlowOnIO<Unit>(dispatcher) {
        // Only the server receives this bulk change; no cached value is updated here.
        client.putSmpwUserAvailabilities(HourglassApi.SmpwUserAvailabilitiesBulkRequest(add, del))
    }

    override fun getSmpwLocations(force: Boolean): Flow<AsyncWork<List<SmpwLocation>>> = asyncOpFlowOnIO(dispatcher) {
        val cached = cacheRepo.smpwLocations
        // Locations also treat an empty list as a miss: with force false, a null cache gives null
        // == true, which is false, and an empty list fails isNotEmpty, so both fetch.
        if (!force && cached?.isNotEmpty() == true) {
            cached
        } else {
            client.getSmpwLocations().also { cacheRepo.updateSmpwLocations(it) }
        }
    }

    override fun getSmpwMy(force: Boolean): Flow<AsyncWork<SmpwMy>> = asyncOpFlowOnIO(dispatcher) {
        val cached = cacheRepo.smpwMy
        // Unlike locations, any non-null cached value is reused here, even an empty one.
        if (!force && cached != null) {
            cached
        } else {
            client.getSmpwMy().also { cacheRepo.updateSmpwMy(it) }
        }
    }

    override fun getSmpwPairings(force: Boolean): Flow<AsyncWork<List<SmpwPairing>>> = asyncOpFlowOnIO(dispatcher) {
        val cached = cacheRepo.smpwPairings
        if (!force && cached != null) {
            cached
        } else {
            client.getSmpwPairings().also { cacheRepo.updateSmpwPairings(it) }
        }
    }

    override fun getSmpwUsers(force: Boolean): Flow<AsyncWork<List<SmpwUser>>> = asyncOpFlowOnIO(dispatcher) {
        val cached = cacheRepo.smpwUsers
        if (!force && cached != null) {
            cached
        } else {
            client.getSmpwUsers().also { cacheRepo.updateSmpwUsers(it) }
        }
    }

    override fun saveSmpwUser(user: SmpwUser): Flow<AsyncWork<Unit>> = asyncOpFlowOnIO<Unit>(dispatcher) {
        // The value passed to the cache is the user returned by the server, not the argument.
        client.putSmpwUsers(user).run { cacheRepo.updateSmpwUser(this) }
    }

    override fun setSmpwSchedules(schedules: List<SmpwSchedule>): Flow<AsyncWork<Unit>> = asyncOpFlowOnIO<Unit>(dispatcher) {
        client.setSmpwSchedules(schedules)
    }

    override fun getSmpwZone(force: Boolean): Flow<AsyncWork<SmpwZone>> = asyncOpFlowOnIO(dispatcher) {
        val cached = cacheRepo.smpwZone
        if (!force && cached != null) {
            cached
        } else {
            client.getSmpwZone().also { cacheRepo.updateSmpwZone(it) }
        }
    }

    override fun getSmpwZoneDefaults(force: Boolean): Flow<AsyncWork<List<SmpwZoneDefault>>> = asyncOpFlowOnIO(dispatcher) {
        val cached = cacheRepo.smpwZoneDefaults
        if (!force && cached != null) {
            cached
        } else {
            // Each element's calculated list is flattened into one list, and that flattened list
            // is cached. For example, two entries with 3 and 2 calculated items give 5 items.
            client.getSmpwZoneDefaults().flatMap {
                it.calculated
            }.also { cacheRepo.updateSmpwZoneDefaults(it) }
        }
    }

    override fun getSmpwZoneSettings(force: Boolean): Flow<AsyncWork<List<SmpwZoneSetting>>> = asyncOpFlowOnIO(dispatcher) {
        val cached = cacheRepo.smpwZoneSettings
        if (!force && cached != null) {
            cached
        } else {
            client.getSmpwZoneSettings().also { cacheRepo.updateSmpwZoneSettings(it) }
        }
    }

    override fun getSmpwLocationSchedules(
        locationId: Int,
        from: String,
        to: String
    ): Flow<AsyncWork<List<SmpwSchedule>>> = asyncOpFlowOnIO(dispatcher) {
        client.getSmpwLocationSchedules(locationId, from, to)
    }

    override fun setSmpwWaitlist(
        add: List<SmpwZoneWaitlist>,
        del: List<SmpwZoneWaitlist>
    ): Flow<AsyncWork<List<SmpwZoneWaitlist>>> = asyncOpFlowOnIO(dispatcher) {
        // The waitlist returned by the server is handed back as is, without being cached.
        client.putSmpwWaitlist(HourglassApi.SmpwWaitlistBulkRequest(add, del))
    }

    override fun respondToSmpwInvite(invite: SmpwInvite, accepted: Boolean): Flow<AsyncWork<Unit>> = asyncOpFlowOnIO<Unit>(dispatcher) {
        // The copy carries the chosen accepted flag, and the caller's invite object stays as it
        // was.
        client.respondToSmpwInvite(invite.copy(accepted = accepted))
    }

    override fun updateCachedSmpwMy(smpwMy: SmpwMy) {
        // This writes only to the cache and makes no network call, so a later getSmpwMy(false)
        // returns this value.
        cacheRepo.updateSmpwMy(smpwMy)
    }
}
