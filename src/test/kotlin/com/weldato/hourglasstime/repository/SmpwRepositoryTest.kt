/*
 * Checks SmpwRepository, resolved from Koin after signing in as the default user, on zone defaults
 * and on saving a user.
 */
package com.weldato.hourglasstime.repository

import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class SmpwRepositoryTest : StandInTest() {
    private val repo: SmpwRepository get() = koin()

    @Test
    fun zoneDefaultsAreTheCalculatedOnesOfEveryZone() {
        signIn()
        // zone 2 has no defaults of its own and takes those of zone 1 above it
        assertEquals(listOf(1 to 1, 1 to 2, 2 to 3), repo.getSmpwZoneDefaults().await().map { it.id to it.zoneId })
    }

    @Test
    fun savedUserReplacesTheCachedOne() {
        signIn()
        val me = repo.getSmpwUsers().await().first { it.id == 1 }

        repo.saveSmpwUser(me.copy(notes = "Mornings only")).await()
        assertEquals("Mornings only", repo.getSmpwUsers().await().first { it.id == 1 }.notes)
        // One GET in the log means the second getSmpwUsers was answered from the cache the save
        // updated, not refetched.
        assertEquals(1, served("GET smpw/users"))
    }
}
