/*
 * Saves, edits and deletes an absence through AbsencesRepository and checks that each change
 * reaches the cached list. Sets are compared, so order does not matter. Only one GET of absences
 * may be served across the four reads.
 */
package com.weldato.hourglasstime.repository

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.weldato.hourglasstime.models.Absence
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class AbsencesRepositoryTest : StandInTest() {
    private val repo: AbsencesRepository get() = koin()

    @Test
    fun savedAndDeletedAbsencesChangeTheCachedList() {
        signIn()
        val before = repo.getAbsences().await().toSet()
        val start = LocalDate.now().plusWeeks(4)
        // Id 0 marks a new absence; the returned value is compared afterwards, since it is the one
        // the cached list contains.
        val saved = repo.saveAbsence(Absence(0, 1, start.toString(), start.plusDays(3).toString(), "Trip", false)).await()
        assertEquals(before + saved, repo.getAbsences().await().toSet())

        val edited = repo.saveAbsence(saved.copy(note = "Trip abroad")).await()
        assertEquals(before + edited, repo.getAbsences().await().toSet())

        repo.deleteAbsence(edited).await()
        assertEquals(before, repo.getAbsences().await().toSet())
        // The later reads must come from the cache; a refetch after any change would raise this
        // count.
        assertEquals(1, served("GET scheduling/absence"))
    }
}
