/*
 * Declines one unanswered assignment and checks that the new status shows both in the repository's
 * list and in the cached whoami, without any network read of assignments.
 */
package com.weldato.hourglasstime.repository

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.weldato.hourglasstime.models.Assignment
import com.weldato.hourglasstime.models.NotificationStatus
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class AssignmentsRepositoryTest : StandInTest() {
    private val repo: AssignmentsRepository get() = koin()

    @Test
    fun answeredStatusReachesTheCachedAssignments() {
        signIn()
        // Takes the notification of the first assignment that has no answer yet, so the status
        // change is visible.
        val pending = repo.getUserAssignments(1).await().first { !it.isAnswered }.notification

        repo.putNotificationStatus(listOf(pending.copy(status = NotificationStatus.Declined))).await()
        val status = { list: List<Assignment> -> list.first { it.notification.id == pending.id }.notification.status }
        assertEquals(NotificationStatus.Declined, status(repo.getUserAssignments(1).await()))
        // The cached whoami's assignment list must carry the same status as the repository's list.
        assertEquals(NotificationStatus.Declined, status(koin<CacheRepository>().whoami!!.assignments))
        // both reads came from the session's whoami, none from the network
        assertEquals(0, served("GET scheduling/assignments/1"))
    }
}
