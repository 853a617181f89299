/*
 * Checks that attendance for language group 1 keeps only group 0 and that a saved month is
 * appended to the cached list without a second fetch.
 */
package com.weldato.hourglasstime.repository

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.weldato.hourglasstime.models.MeetingAttendance
import java.time.YearMonth
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class MeetingAttendanceRepositoryTest : StandInTest() {
    private val repo: MeetingAttendanceRepository get() = koin()

    @Test
    fun onlyTheMainGroupIsKeptAndSavesJoinIt() {
        signIn()
        // language group 1, the congregation itself; the answer also holds a month of the video-conference group (id 1)
        val before = repo.getAttendance(1).await()
        assertEquals(listOf(0, 0), before.map { it.groupId })

        val saved = repo.saveAttendance(
            MeetingAttendance(groupId = 0, month = YearMonth.now(), mw1 = 80, we1 = 100, mwAvg = 0, mwCount = 0, mwTotal = 0, weAvg = 0, weCount = 0, weTotal = 0), 1
        ).await()
        // List equality depends on order, so the saved month must come after the existing entries.
        assertEquals(before + saved, repo.getAttendance(1).await())
        // One GET across both reads: the second one is served from the cache.
        assertEquals(1, served("GET fsreport/attendance"))
    }
}
