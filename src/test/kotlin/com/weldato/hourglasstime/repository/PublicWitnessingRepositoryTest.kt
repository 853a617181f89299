/*
 * Replaces the pioneer's public witnessing availability and checks that the server's answer
 * becomes the cached value.
 */
package com.weldato.hourglasstime.repository

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.weldato.hourglasstime.models.PublicWitnessingAvailability
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class PublicWitnessingRepositoryTest : StandInTest() {
    private val repo: PublicWitnessingRepository get() = koin()

    @Test
    fun savedAvailabilityIsWhatTheServerKept() {
        signIn("INVITE-PAUL-PIONEER")
        assertEquals(listOf(1, 2), repo.getMyAvailability().await().map { it.defaultId })

        // One entry is sent, and the two seeded entries are gone from the answer, so the save
        // replaces the whole list.
        val saved = repo.setMyAvailability(listOf(PublicWitnessingAvailability(0, 3, 3))).await()
        assertEquals(listOf(3), saved.map { it.defaultId })
        assertEquals(saved, repo.getMyAvailability().await())
        // The read after saving returns the cached result without a second GET.
        assertEquals(1, served("GET scheduling/pw/availabilities/my"))
    }
}
