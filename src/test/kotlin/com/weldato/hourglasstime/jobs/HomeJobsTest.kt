package com.weldato.hourglasstime.jobs

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.weldato.hourglasstime.repository.AuthRepository
import com.weldato.hourglasstime.repository.GlobalSettingsRepository
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** Home, the user's profile and what the profile opens, as the elder John Smith of the seed (a tall screen, so that the profile's rows lie above the bottom bar). */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w360dp-h1600dp")
class HomeJobsTest : JobTest() {
    /** The round profile button at the top of the home screen (labelled "Home", without text). */
    private fun openProfile() {
        openAppAs()
        compose.onNode(hasContentDescription("Home") and hasClickAction() and !hasText("Home")).performClick()
        waitForText("Riverside")
    }

    private fun scrollTo(text: String) {
        compose.onAllNodes(hasScrollToNodeAction())[0].performScrollToNode(hasText(text))
    }

    private fun awaitServed(call: String) = compose.waitUntil(20_000) { served(call) > 0 }

    @Test
    fun homeShowsTheSignedInUsersReportsAndAssignments() {
        openAppAs()
        waitForText("Replace air filters")
        compose.onNodeWithText("Meetings").assertExists()
        assertTrue(served("GET fsreport/whoami") > 0)
    }

    @Test
    fun profileShowsTheUserAndKeepsASetting() {
        openProfile()
        waitForText("Smith, John")
        scrollTo("Hide report hours on home")
        compose.onAllNodes(isToggleable())[0].performClick()
        compose.waitUntil(5_000) { koin<GlobalSettingsRepository>().hideHomeReportHours }
        scrollTo("john.smith@example.org")
    }

    @Test
    fun signOutFromTheProfileEndsTheSession() {
        openProfile()
        scrollTo("Sign out")
        click("Sign out")
        waitForText("Do you want to sign out of this device?")
        compose.onAllNodesWithText("Sign out").let { it[it.fetchSemanticsNodes().size - 1] }.performClick()
        // the session is cleared (the sign-in screen then waits on the device's credential store)
        compose.waitUntil(20_000) { !koin<AuthRepository>().currentAuthState.isAuthenticated }
    }

    @Test
    fun absenceIsEditedAndDeletedFromTheProfile() {
        openProfile()
        click("Conference")
        waitForText("Notes")
        compose.onNode(hasSetTextAction()).performTextReplacement("Conference trip")
        compose.onNodeWithContentDescription("Save").performClick()
        awaitServed("PUT scheduling/absence/4")
        click("Conference trip")
        compose.onNodeWithContentDescription("Delete").performClick()
        awaitServed("DELETE scheduling/absence/4")
        waitForText("Riverside")
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Conference trip").fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun absenceIsAddedFromTheProfile() {
        openProfile()
        click("Add")
        waitForText("Notes")
        // without dates it can't be saved
        compose.onNodeWithContentDescription("Save").assertIsNotEnabled()
        // From and Through: today, each picked in the date picker
        val today = LocalDate.now().format(DateTimeFormatter.ofPattern("MMMM d, yyyy", Locale.US))
        repeat(2) {
            click("Add")
            compose.waitUntil(20_000) { compose.onAllNodes(hasText(today, substring = true) and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
            compose.onNode(hasText(today, substring = true) and hasClickAction()).performClick()
            click("OK")
        }
        compose.onNode(hasSetTextAction()).performTextInput("Family visit")
        compose.onNodeWithContentDescription("Save").performClick()
        awaitServed("POST scheduling/absence")
        waitForText("Riverside")
        waitForText("Family visit")
        assertTrue(backend["absences"].any { it["note"]?.jsonPrimitive?.content == "Family visit" })
    }

    @Test
    fun contactInfoIsEdited() {
        openProfile()
        click("Contact information")
        waitForText("12 Oak St")
        click("Edit")
        compose.onNodeWithText("555-0101").performTextReplacement("555-0111")
        compose.onNodeWithText("12 Oak St").performTextReplacement("14 Oak St")
        click("Save")
        awaitServed("PATCH fsreport/users/me")
        waitForText("555-0111")
        assertEquals("555-0111", backend["users"].first { it["id"]?.jsonPrimitive?.content == "1" }["cellPhone"]?.jsonPrimitive?.content)
        assertEquals("14 Oak St", backend["addresses"].first { it["id"]?.jsonPrimitive?.content == "1" }["line1"]?.jsonPrimitive?.content)
    }

    @Test
    fun emergencyContactIsEdited() {
        openProfile()
        click("Emergency contacts")
        click("Anna Smith")
        click("Edit")
        compose.onNode(hasSetTextAction() and hasText("Anna Smith")).performTextReplacement("Anna B. Smith")
        click("Save")
        awaitServed("PUT fsreport/emergencycontacts/1")
        waitForText("Anna B. Smith", substring = true)
    }

    @Test
    fun donateAsksTheServerForAPaymentIntent() {
        openProfile()
        scrollTo("Donate")
        click("Donate")
        waitForText("\$ USD")
        compose.onNode(hasSetTextAction()).performTextReplacement("5")
        compose.onNode(hasText("Donate") and hasClickAction()).performClick()
        awaitServed("POST payment/stripe/intent")
    }
}
