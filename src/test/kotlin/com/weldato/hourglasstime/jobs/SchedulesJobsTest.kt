/*
 * Robolectric and Compose tests check, after signing in through JobTest's openAppAs, the
 * assignments tab, the reminder alarms and the schedules hub with its meetings, events, cleaning
 * and information board screens. Each test passes when its expected text shows or when served
 * reports the request the app sends.
 */
package com.weldato.hourglasstime.jobs

import android.app.AlarmManager
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.weldato.hourglasstime.receiver.AssignmentReminderReceiver
import org.junit.Assert.assertEquals
import org.junit.Test
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** Jobs J22–J29: assignments, schedules hub, meetings, events, cleaning, information board. */
@RunWith(AndroidJUnit4::class)
class SchedulesJobsTest : JobTest() {
    /**
     * Matches the node with the text and the Tab role, so other nodes with the same text are
     * skipped. It fires the OnClick semantics action directly instead of injecting a touch.
     */
    private fun tab(text: String) =
        compose.onNode(hasText(text) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab))
            .performSemanticsAction(SemanticsActions.OnClick)

    @Test
    fun assignmentsListAndAccept() { // J22: John's maintenance task waits for an answer
        openAppAs()
        tab("Assignments")
        waitForText("Replace air filters")
        // The first "Accept" belongs to the maintenance task; the wait that follows requires
        // exactly one status PUT.
        compose.onAllNodesWithText("Accept")[0].performSemanticsAction(SemanticsActions.OnClick)
        compose.waitUntil(20_000) { served("PUT scheduling/notifications/status") == 1 }
    }

    @Test
    fun maintenanceTaskCompleted() { // J23 (the card's details button has no label)
        openAppAs()
        tab("Assignments")
        waitForText("Replace air filters")
        // Any text contains the empty string, so the two negated matchers keep only clickable
        // nodes with no text and no description at all. The first of these is taken as the details
        // button.
        compose.onAllNodes(hasClickAction() and !hasText("", substring = true) and !hasContentDescription("", substring = true))[0]
            .performSemanticsAction(SemanticsActions.OnClick)
        waitForText("Done")
        compose.onAllNodesWithText("Done")[0].performSemanticsAction(SemanticsActions.OnClick)
        compose.waitUntil(20_000) { served("POST scheduling/maintenance/assignments/complete/1") == 1 }
    }

    @Test
    fun acceptedAssignmentsGetReminders() { // J24: John's accepted midweek part of next week
        openAppAs()
        val alarms = shadowOf(ApplicationProvider.getApplicationContext<Context>().getSystemService(AlarmManager::class.java))
        // Accepted assignments lead the app to schedule alarms on its own after sign-in, so the
        // test waits until at least one exists.
        compose.waitUntil(20_000) { alarms.scheduledAlarms.isNotEmpty() }
        // The first alarm's PendingIntent must target AssignmentReminderReceiver.
        assertEquals(AssignmentReminderReceiver::class.java.name,
            shadowOf(alarms.scheduledAlarms[0].operation).savedIntent.component?.className)
    }

    @Test
    fun meetingSchedulesShowTheWeek() { // J25 hub (also in J27, J28) and J26
        openAppAs()
        tab("Schedules")
        click("Meetings")
        waitForText("Gain Wisdom", substring = true)
        click("Weekend")
        waitForText("God Wants You to Respect Authority", substring = true)
    }

    @Test
    fun eventsListed() { // J27
        openAppAs()
        tab("Schedules")
        click("Events")
        waitForText("Hall cleaning day")
        // The test only checks that the event is listed, which shows that a week starting a day
        // late is still included.
        waitForText("Circuit overseer visit") // its week starts a day late
    }

    @Test
    fun cleaningScheduleListed() { // J28
        openAppAs()
        tab("Schedules")
        click("Cleaning")
        waitForText("Group 1")
    }

    @Test
    fun informationBoardListsItems() { // J29
        openAppAs()
        click("Information board")
        waitForText("June announcements")
    }
}
