/*
 * Completes a maintenance task and checks that the next read of assignments refetches them and
 * shows today's completion date.
 */
package com.weldato.hourglasstime.repository

import androidx.test.ext.junit.runners.AndroidJUnit4
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class MaintenanceRepositoryTest : StandInTest() {

    @Test
    fun completingDropsTheCachedAssignments() {
        signIn("INVITE-MARY-PUBLISHER")
        val assignments: AssignmentsRepository = koin()
        val task = assignments.getUserAssignments(1).await().firstNotNullOf { it.maintenanceAssignment }
        assertEquals(null, task.completed)

        koin<MaintenanceRepository>().completeMaintenanceAssignment(task.id, LocalDate.now()).await()
        val done = assignments.getUserAssignments(1).await().firstNotNullOf { it.maintenanceAssignment }
        assertEquals(LocalDate.now(), done.completed)
        // One GET before and one after the completion, so completing a task must drop the cached
        // assignments.
        assertEquals(2, served("GET scheduling/assignments/1"))
    }
}
