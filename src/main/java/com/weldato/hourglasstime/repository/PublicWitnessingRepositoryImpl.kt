/*
 * Serves public witnessing data, wrapping each operation in asyncOpFlowOnIO with the injected
 * dispatcher provider. Reads of locations, all users, defaults, own availability, own preferences
 * and notifications check CacheRepository first. They call HourglassApi only when the cache yields
 * null, then store what it returns. Overview and schedule reads always go to the API. The two
 * own-data setters send the change, then cache the server's reply so later reads skip the network.
 */
package com.weldato.hourglasstime.repository

import com.weldato.hourglasstime.core.CoroutineDispatcherProvider
import com.weldato.hourglasstime.core.network.api.HourglassApi
import com.weldato.hourglasstime.models.PublicWitnessingAvailability
import com.weldato.hourglasstime.models.PublicWitnessingPreferences
import com.weldato.hourglasstime.models.PublicWitnessingSchedule
import com.weldato.hourglasstime.ui.utils.asyncOpFlowOnIO

import java.time.LocalDate

import org.koin.core.annotation.Single
import org.koin.java.KoinJavaComponent

@Single(binds = [PublicWitnessingRepository::class])
class PublicWitnessingRepositoryImpl : PublicWitnessingRepository {
    /**
     * These are resolved lazily from Koin on first access, so they must be registered before any
     * method here is called.
     */
    private val dispatcher: CoroutineDispatcherProvider by KoinJavaComponent.inject(CoroutineDispatcherProvider::class.java)
    private val client: HourglassApi by KoinJavaComponent.inject(HourglassApi::class.java)
    private val cacheRepo: CacheRepository by KoinJavaComponent.inject(CacheRepository::class.java)

    override fun getLocations() = asyncOpFlowOnIO(dispatcher) {
        // Any non-null cached value is returned as is, even an empty one; only null triggers the
        // network call and the cache write.
        cacheRepo.publicWitnessingLocations ?: run {
            val locations = client.getLocations()
            cacheRepo.updatePublicWitnessingLocations(locations)
            locations
        }
    }

    override fun getPublicWitnessingAllUsers() = asyncOpFlowOnIO(dispatcher) {
        cacheRepo.publicWitnessingAllUsers ?: run {
            val allUsers = client.getPublicWitnessingAllUsers()
            cacheRepo.updatePublicWitnessingAllUsers(allUsers)
            allUsers
        }
    }

    /**
     * Not cached, so each call fetches the range anew.
     */
    override fun getOverview(start: LocalDate, end: LocalDate) = asyncOpFlowOnIO(dispatcher) {
        client.getOverview(start, end)
    }

    override fun getSchedules(start: LocalDate, end: LocalDate) = asyncOpFlowOnIO(dispatcher) {
        client.getSchedule(start, end)
    }

    override fun getSchedulesAtLocation(locationId: Int, start: LocalDate, end: LocalDate) = asyncOpFlowOnIO(dispatcher) {
        client.getScheduleAtLocation(locationId, start, end)
    }

    override fun getNotifications(
        start: LocalDate,
        end: LocalDate,
        force: Boolean
    ) = asyncOpFlowOnIO(dispatcher) {
        // When force is true, takeIf turns a cached entry into null. With an entry cached for the
        // same start and end, force=false returns it, while force=true fetches fresh statuses and
        // overwrites that entry.
        cacheRepo.getNotifications(start, end)?.takeIf { !force } ?: run {
            val notifications = client.getNotificationStatuses(start, end)
            cacheRepo.updateNotifications(start, end, notifications)
            notifications
        }
    }

    /**
     * This call neither reads nor updates any cached entry.
     */
    override fun setSchedule(schedule: PublicWitnessingSchedule) = asyncOpFlowOnIO(dispatcher) {
        client.setPublicWitnessingSchedule(schedule)
    }

    override fun getDefaults() = asyncOpFlowOnIO(dispatcher) {
        cacheRepo.publicWitnessingDefaults ?: run {
            val defaults = client.getPublicWitnessingDefaults()
            cacheRepo.updatePublicWitnessingDefaults(defaults)
            defaults
        }
    }

    override fun getMyAvailability() = asyncOpFlowOnIO(dispatcher) {
        cacheRepo.publicWitnessingMyAvailability ?: run {
            val availability = client.getPublicWitnessingMyAvailability()
            cacheRepo.updatePublicWitnessingMyAvailability(availability)
            availability
        }
    }

    override fun setMyAvailability(avails: List<PublicWitnessingAvailability>) = asyncOpFlowOnIO(dispatcher) {
        // The cache takes the server's response rather than avails, so it holds what the server
        // returned.
        val newAvailability = client.putPublicWitnessingMyAvailability(avails)
        cacheRepo.updatePublicWitnessingMyAvailability(newAvailability)
        newAvailability
    }

    override fun getMyPreferences() = asyncOpFlowOnIO(dispatcher) {
        cacheRepo.publicWitnessingMyPreferences ?: run {
            val preferences = client.getPublicWitnessingMyPreferences()
            cacheRepo.updatePublicWitnessingMyPreferences(preferences)
            preferences
        }
    }

    override fun setMyPreferences(prefs: PublicWitnessingPreferences) = asyncOpFlowOnIO(dispatcher) {
        // The returned preferences replace the cached copy, so the next getMyPreferences call does
        // not reach the API.
        val newPrefs = client.putPublicWitnessingMyPreferences(prefs)
        cacheRepo.updatePublicWitnessingMyPreferences(newPrefs)
        newPrefs
    }
}
