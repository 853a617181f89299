package com.weldato.hourglasstime.jobs

import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.weldato.hourglasstime.ui.utils.localized
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import java.time.YearMonth
import java.time.format.TextStyle
import java.util.Locale

/** Reports, congregation and publisher jobs (CATALOG 1C, 1G, 1H), driven from the bottom bar as a user does. */
// A tall screen, so that the congregation menu (a plain Column) shows all its items.
@Config(qualifiers = "w400dp-h1600dp")
@RunWith(AndroidJUnit4::class)
class PeopleJobsTest : JobTest() {
    private fun openCongregation(item: String, invite: String = "INVITE-JOHN-ELDER") {
        openAppAs(invite)
        click("Congregation")
        tap(item)
    }

    /** Clicks the first node showing [text], scrolled into view where its screen scrolls. */
    private fun tap(text: String, substring: Boolean = false) {
        waitForText(text, substring)
        val node = compose.onAllNodesWithText(text, substring = substring)[0]
        runCatching { node.performScrollTo() }
        node.performClick()
    }

    private fun waitForServed(call: String) = compose.waitUntil(20_000) { served(call) > 0 }

    @Test // J17
    fun submitMonthlyReport() {
        openAppAs()
        tap(YearMonth.now().minusMonths(1).month.getDisplayName(TextStyle.FULL_STANDALONE, Locale.getDefault()))
        tap("Yes")
        tap("Send report")
        waitForServed("PUT fsreport/reports/6")
    }

    @Test // J18
    fun missingReports() {
        openCongregation("Missing reports")
        waitForText("Wilson", substring = true)
    }

    @Test // J19
    fun regularPioneerSummaries() {
        openCongregation("Regular pioneers")
        waitForText("Brown", substring = true)
    }

    @Test // J20
    fun myRegularPioneerSummary() {
        openCongregation("My reports", "INVITE-PAUL-PIONEER")
        waitForServed("GET fsreport/summary/regularpioneers/3")
        waitForText("Brown", substring = true)
    }

    @Test // J21
    fun auxiliaryPioneers() {
        openCongregation("Auxiliary pioneers")
        // this month has none: Mary is added to it, then deleted (the app posts to futureap/delete)
        waitForText("Count")
        compose.onNodeWithContentDescription("Add a future month").performClick()
        waitForText("Jones, Mary A.")
        compose.onNode(hasClickAction() and hasParent(hasText("Jones, Mary A."))).performClick()
        waitForServed("POST fsreport/reports/futureap")
        waitForText("Jones, Mary A.")
        // a cancelled delete leaves the row's delete button usable
        compose.onNode(hasClickAction() and hasParent(hasText("Jones, Mary A."))).performClick()
        tap("Cancel")
        compose.onNode(hasClickAction() and hasParent(hasText("Jones, Mary A."))).performClick()
        tap("Yes")
        waitForServed("POST fsreport/reports/futureap/delete")
        compose.waitUntil(20_000) { compose.onAllNodesWithText("Jones, Mary A.").fetchSemanticsNodes().isEmpty() }
        // two months back Sarah (shown by her preferred name, "Sr.") was one, with 30 hours
        tap(YearMonth.now().localized())
        tap(YearMonth.now().minusMonths(2).localized())
        waitForText("Sr.")
        waitForText("30 hours")
    }

    @Test // J38
    fun congregationMenu() {
        openAppAs()
        click("Congregation")
        listOf("Missing reports", "Regular pioneers", "Auxiliary pioneers", "Meeting attendance", "Publishers",
            "Field service groups", "Information").forEach { waitForText(it) }
    }

    @Test // J39
    fun congregationInformation() {
        openCongregation("Information")
        waitForText("Riverside")
        waitForText("100 River Rd, Springfield")
    }

    @Test // J40
    fun fieldServiceGroups() {
        openCongregation("Field service groups")
        waitForText("Group 2")
        waitForText("Brown", substring = true)
    }

    @Test // J41
    fun meetingAttendance() {
        openCongregation("Meeting attendance")
        // last month of the main congregation: weekly averages 89 and 110, four weekend meetings
        val month = YearMonth.now().minusMonths(1).localized()
        waitForText(month)
        waitForText("110")
        tap(month)
        waitForText("114")
        // week 5's weekend field (the tenth count); a letter is refused, a number taken
        val week5 = compose.onAllNodes(hasSetTextAction())[9]
        week5.performTextReplacement("x")
        week5.assert(hasText(""))
        week5.performTextReplacement("120")
        compose.onNodeWithContentDescription("Save").performClick()
        waitForServed("PUT fsreport/attendance/2")
        // back on the list, the weekend average of five meetings is 112
        waitForText("112")
    }

    @Test // J42
    fun publisherList() {
        openCongregation("Publishers")
        waitForText("Jones", substring = true)
        waitForText("Wilson", substring = true)
    }

    @Test // J43
    fun sendReportReminders() {
        openCongregation("Publishers")
        waitForText("Jones", substring = true)
        compose.onAllNodesWithContentDescription("Send field service reminders")[0].performClick()
        tap("Send")
        waitForServed("POST fsreport/jobs/reminders")
        waitForText("Reminder notifications sent.")
    }

    @Test // J44
    fun publisherDetails() {
        openCongregation("Publishers")
        tap("Jones", true)
        tap("General")
        waitForText("mary.jones@example.org", substring = true)
    }

    @Test // J45
    fun invitePublisher() {
        openCongregation("Publishers")
        tap("Jones", true)
        waitForText("General")
        compose.onAllNodesWithContentDescription("Actions")[0].performClick()
        tap("Send by email")
        waitForServed("POST fsreport/invite/2")
    }

    @Test // J46
    fun publisherEmergencyContacts() {
        openCongregation("Publishers")
        tap("Smith", true)
        tap("General")
        tap("Emergency contacts")
        waitForText("Anna Smith")
        // a contact is added
        compose.onNodeWithContentDescription("Add").performClick()
        compose.onNode(hasSetTextAction() and hasText("Name")).performTextReplacement("Peter Smith")
        compose.onNodeWithContentDescription("Save").performClick()
        waitForServed("POST fsreport/emergencycontacts/1")
        waitForText("Peter Smith")
    }
}
