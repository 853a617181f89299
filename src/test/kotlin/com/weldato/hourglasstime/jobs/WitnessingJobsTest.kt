/*
 * UI tests that drive the public witnessing and metropolitan witnessing (SMPW) screens through the
 * Compose test rule and helpers from JobTest: compose, openAppAs, click, waitForText, served and
 * backend. Each test signs in with an invite code and navigates through the bottom bar and tabs.
 * It then performs the user's action and waits until the back end has received the matching
 * request the expected number of times. Only nextMonday is shared between tests. It is recomputed
 * for each test instance, so the week pickers always aim at the week after the one the test runs
 * in.
 */
package com.weldato.hourglasstime.jobs

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.weldato.hourglasstime.MainActivity
import com.weldato.hourglasstime.ui.utils.formattedLocalDate
import com.weldato.hourglasstime.ui.utils.formattedWeekRange
import com.weldato.hourglasstime.ui.utils.localizedDateRange
import com.weldato.hourglasstime.ui.utils.localizedFull
import java.time.DayOfWeek
import java.time.LocalDate
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** Public witnessing (J30–J32) and SMPW (J33–J37), driven as a user drives them. */
@RunWith(AndroidJUnit4::class)
class WitnessingJobsTest : JobTest() {
    /**
     * with(DayOfWeek.MONDAY) stays inside the current ISO week, so on a Sunday it goes back six
     * days and adding a week lands on the following day; on a Monday it gives the Monday seven
     * days later.
     */
    private val nextMonday = LocalDate.now().with(DayOfWeek.MONDAY).plusWeeks(1)

    /** Clicks the clickable node showing [text] (a bottom-bar item or a row), not a title of the same text. */
    private fun tap(text: String) {
        // Waits up to 20 seconds for a match; clicking without this wait would fail while the
        // screen is still loading. When several clickable nodes match, the first one in the tree
        // is used.
        compose.waitUntil(20_000) { compose.onAllNodes(hasText(text) and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(hasText(text) and hasClickAction())[0].performClick()
    }

    /**
     * The wait ends only when the count equals times exactly, so a request sent more often than
     * expected keeps it waiting until the 20-second timeout fails the test.
     */
    private fun waitServed(call: String, times: Int = 1) = compose.waitUntil(20_000) { served(call) == times }

    /**
     * The default invite signs in the elder; tests that need another user pass a different invite
     * code.
     */
    private fun openPw(invite: String = "INVITE-JOHN-ELDER") {
        openAppAs(invite)
        tap("Schedules")
        tap("Public witnessing")
    }

    /**
     * Opens the week picker through its content description and picks the entry whose label is
     * next week's range, so later date headings can be computed from nextMonday.
     */
    private fun pickNextWeek() {
        compose.onNodeWithContentDescription("Week").performClick()
        click(nextMonday.formattedWeekRange())
    }

    @Test
    fun j30_browsePublicWitnessingByLocationAndWeek() {
        openPw()
        // Location tab: the seed's two locations with their months' open slots
        waitForText("Train station")
        waitForText("Library square")
        // Each logged request is matched by substring, so any month's overview call satisfies
        // this.
        assertTrue(backend.requestLog.any { "scheduling/pw/schedule/overview/" in it })
        click("Date")
        pickNextWeek()
        // Friday's shift at the library square under its day
        waitForText(localizedFull(nextMonday.plusDays(4)))
        waitForText("Library square")
    }

    @Test
    fun j31_assignAPublisherInTheWeekTable() {
        openPw()
        click("Table")
        pickNextWeek()
        // nextMonday plus two days is that week's Wednesday; waiting for its heading makes sure
        // the table has loaded before Add is clicked.
        waitForText(localizedFull(nextMonday.plusDays(2)))
        click("Add")
        // The publisher's row label contains more than the surname, hence the substring match; the
        // first matching node is picked.
        compose.waitUntil(20_000) { compose.onAllNodesWithText("Brown", substring = true).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodesWithText("Brown", substring = true)[0].performClick()
        // Exactly one PUT of the schedule must reach the back end for the assignment.
        waitServed("PUT scheduling/pw/schedule")
        waitForText("Brown", substring = true)
    }

    @Test
    fun j32_saveMyPublicWitnessingAvailability() {
        openPw("INVITE-PAUL-PIONEER")
        click("Availability")
        // Paul's daily count, 1 in the seed, becomes 3
        waitForText("Daily")
        click("1")
        click("3")
        // The save button has no text, so it is found through its content description.
        compose.onNodeWithContentDescription("Save").performClick()
        waitServed("PUT scheduling/pw/preferences/my")
    }

    @Test
    fun j33_smpwShellLoadsTheZone() {
        openAppAs()
        tap("Metro")
        waitForText("Find a shift")
        // The call name is the assertion message, so a failure names the endpoint that was never
        // requested; the checks run after "Find a shift" shows, once the shell has loaded.
        for (call in listOf("smpw/my", "smpw/users", "smpw/zones", "smpw/locations", "smpw/pairings", "smpw/settings"))
            assertTrue(call, served("GET $call") > 0)
        waitForText("Central Plaza")
        click("Information")
        click("My schedule")
        waitForText("Find a shift")
    }

    @Test
    fun j34_declineMySmpwShift() {
        openAppAs()
        tap("Metro")
        // Monday plus five days is Saturday of the current week, not next week; formattedLocalDate
        // returns a nullable string, hence the !!.
        click(LocalDate.now().with(DayOfWeek.MONDAY).plusDays(5).formattedLocalDate()!!)
        waitForText("Smith", substring = true)
        click("Decline")
        waitServed("PUT smpw/schedules")
    }

    @Test
    fun j35_saveMySmpwAvailability() {
        openAppAs()
        tap("Metro")
        click("Availability")
        waitForText("How often")
        // down to the absences, where one for today is added
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Absence"))
        // Requiring a sibling with the text Absence picks the Add button of the absence section
        // rather than any other Add button on the screen.
        compose.onNode(hasContentDescription("Add") and hasAnySibling(hasText("Absence"))).performClick()
        click("Save")
        // A one-day range from today to today is how the new absence shows up in the list once
        // saved.
        waitForText(localizedDateRange(LocalDate.now(), LocalDate.now()))
        // the top bar's save icon: the second unlabelled button after refresh (text fields aside)
        val unlabelled = SemanticsMatcher("unlabelled") {
            SemanticsProperties.Text !in it.config && SemanticsProperties.ContentDescription !in it.config
        }
        // The matcher also leaves out nodes with a set-text action, so only icon buttons remain,
        // and index 1 is the second of them in tree order.
        compose.onAllNodes(hasClickAction() and unlabelled and !hasSetTextAction())[1].performClick()
        // Both PUTs must be served exactly once after the first save.
        waitServed("PUT smpw/users")
        waitServed("PUT scheduling/absence/smpw")
        // saving again sends the user's settings again
        compose.onAllNodes(hasClickAction() and unlabelled and !hasSetTextAction())[1].performClick()
        // Only the user settings count is checked after the second save; the absence PUT count is
        // not checked again.
        waitServed("PUT smpw/users", 2)
    }

    @Test
    fun j36_smpwMyLocationsList() {
        openAppAs()
        tap("Metro")
        click("Information")
        waitForText("Meeting point")
        // fetchSemanticsNode fails unless exactly one node matches, so this line serves as the
        // assertion that the assigned marker is shown.
        compose.onNodeWithContentDescription("Assigned").fetchSemanticsNode()
        click("Central Plaza (Downtown)")
        // Opening the location must bring up at least one "Show on map" action.
        compose.waitUntil(20_000) { compose.onAllNodesWithContentDescription("Show on map").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun j37_acceptAnSmpwInvitation() {
        // setClass sends the view intent straight to MainActivity, so the invite link is handled
        // without resolving other activities.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://app.timecard.example/invite/accept/INVITE-MARY-PUBLISHER"))
            .setClass(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
        val banner = "You are invited to special metropolitan public witnessing. Tap to answer."
        // The scenario is closed in finally so the activity does not outlive a failing test.
        val app = ActivityScenario.launch<MainActivity>(link)
        try {
            click("No thanks")
            // the app asks a second time; she declines again
            compose.waitUntil(20_000) { compose.onAllNodesWithText(banner).fetchSemanticsNodes().isNotEmpty() || compose.onAllNodesWithText("No thanks").fetchSemanticsNodes().isNotEmpty() }
            if (compose.onAllNodesWithText("No thanks").fetchSemanticsNodes().isNotEmpty()) click("No thanks")
            click(banner)
            waitForText("Invitations")
            // Several Accept buttons can be on the invitations screen; the last one in the tree is
            // clicked.
            compose.onAllNodesWithText("Accept").onLast().performClick()
            waitServed("POST smpw/invite")
            // having joined, she finds Metro in the bottom bar
            tap("Metro")
        } finally { app.close() }
    }
}
