/*
 * Saves and deletes through UserRepository after sign-in, then reads back from its getters and
 * counts StubBackend requests: one GET means the list was loaded once, zero means the cache
 * answered every read.
 */
package com.weldato.hourglasstime.repository

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.weldato.hourglasstime.models.EmergencyContact
import com.weldato.hourglasstime.models.Pioneer
import com.weldato.hourglasstime.models.Report
import com.weldato.hourglasstime.models.UserId
import java.time.YearMonth
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

/** UserRepository keeps its caches in step with what it saves. */
@RunWith(AndroidJUnit4::class)
class UserRepositoryTest : StandInTest() {
    private val repo: UserRepository get() = koin()

    @Test
    fun savedReportJoinsTheCachedReports() {
        signIn()
        val before = repo.getReports(3).await()
        val month = YearMonth.now()
        // A report for user 3 in the current month, with 600 minutes as a regular pioneer.
        val saved = repo.saveReport(Report(UserId(3), month.monthValue, month.year).copy(minutes = 600, pioneer = Pioneer.Regular)).await()

        val after = repo.getReports(3).await()
        // The new report comes first in the cached list, ahead of what was there.
        assertEquals(listOf(saved) + before, after)
        assertEquals(1, served("GET fsreport/reports/3"))
    }

    @Test
    fun emergencyContactChangesShowOnTheCachedUser() {
        signIn() // the session caches the congregation's users
        // The contact is sent with id 0; the one returned by the save is the one the cached user 2
        // must then hold.
        val contact = repo.saveEmergencyContact(2, EmergencyContact(0, name = "Bob Jones")).await()
        assertEquals(listOf(contact), repo.getUser(2).await().emergencyContacts)

        repo.deleteEmergencyContact(2, contact).await()
        assertEquals(emptyList<EmergencyContact>(), repo.getUser(2).await().emergencyContacts)
        assertEquals(0, served("GET fsreport/users/2"))
    }

    @Test
    fun addressIsTakenFromTheLoadedListAndFollowsSaves() {
        signIn()
        val address = repo.getAddress(2).await()!!
        assertEquals("40 Elm Ave", address.line1)

        repo.saveUserAddress(2, address.copy(line2 = "Apt 4")).await()
        assertEquals("Apt 4", repo.getAddress(2).await()?.line2)
        assertEquals(1, served("GET fsreport/addresses"))
    }
}
