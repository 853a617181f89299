/*
 * These Robolectric and Compose tests drive the app as the seed's elder would, through the home
 * screen, the profile and the screens the profile opens. They start from JobTest's launch,
 * openAppAs, click and waitForText helpers. Each test then waits on one of three signals: text in
 * the UI, the request counts that served reports, or the values held by Koin-provided repositories
 * and the backend collections. Tests that change process-wide state (the StubSignIn account
 * property, the default time zone) depend on JobTest's closeApp or their own finally block to
 * reset it. Most waits time out after 20 seconds.
 */
package com.weldato.hourglasstime.jobs

import android.Manifest.permission.READ_CALENDAR
import android.Manifest.permission.WRITE_CALENDAR
import android.app.Application
import android.content.Context
import android.hardware.biometrics.BiometricManager
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsOn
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
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.weldato.hourglasstime.repository.AuthRepository
import com.weldato.hourglasstime.repository.GlobalSettingsRepository
import com.weldato.hourglasstime.stubs.device.DeviceCalendar
import com.weldato.hourglasstime.stubs.signin.StubSignIn
import com.weldato.hourglasstime.ui.utils.formattedLocalDate
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.TimeZone
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt

/** Home, the user's profile and what the profile opens, as the elder John Smith of the seed (a tall screen, so that the profile's rows lie above the bottom bar). */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w360dp-h1600dp")
class HomeJobsTest : JobTest() {
    /** The round profile button at the top of the home screen (labelled "Home", without text). */
    private fun openProfile(signedIn: Boolean = false) {
        // Callers already on the home screen, for example after an invite-plus-link launch, pass
        // signedIn = true so the app is not launched a second time.
        if (!signedIn) openAppAs()
        // Requiring no text skips any clickable node that shows the word "Home" and keeps only the
        // round icon button described as "Home".
        compose.onNode(hasContentDescription("Home") and hasClickAction() and !hasText("Home")).performClick()
        // The congregation name shows on the profile, so its appearance marks the profile as
        // loaded.
        waitForText("Riverside")
    }

    private fun scrollTo(text: String) {
        // Scrolls the first scrollable container until a node with the text is composed. If that
        // container does not hold the text, the scroll fails.
        compose.onAllNodes(hasScrollToNodeAction())[0].performScrollToNode(hasText(text))
    }

    /**
     * Any earlier call of the same kind also satisfies the wait, because it checks for a count
     * above zero rather than a new call.
     */
    private fun awaitServed(call: String) = compose.waitUntil(20_000) { served(call) > 0 }

    /** Waits until [condition] holds, the app idle in between. */
    private fun waitFor(condition: () -> Boolean) = compose.waitUntil(20_000) { compose.waitForIdle(); condition() }

    @Test
    fun homeShowsTheSignedInUsersReportsAndAssignments() {
        openAppAs()
        waitForText("Replace air filters")
        compose.onNodeWithText("Meetings").assertExists()
        // Signing in through the invite fetches whoami at least once before home shows its
        // content.
        assertTrue(served("GET fsreport/whoami") > 0)
    }

    @Test
    fun profileShowsTheUserAndKeepsASetting() {
        openProfile()
        waitForText("Smith, John")
        scrollTo("Hide report hours on home")
        // The first toggle on the profile is taken to be the hide-hours switch, so adding a toggle
        // above it changes which setting this flips.
        compose.onAllNodes(isToggleable())[0].performClick()
        // Waiting on the repository, not the switch, shows that the setting was stored.
        compose.waitUntil(5_000) { koin<GlobalSettingsRepository>().hideHomeReportHours }
        scrollTo("john.smith@example.org")
    }

    @Test // J02: Google sign-in from the start
    fun googleSignInFromTheStartOpensTheAccountsHomeScreen() {
        // Launching with no link opens the app as the launcher does. The property set by launch
        // decides which account the sign-in stub returns.
        launch(googleAccount = "nobody@example.org")
        click("Google")
        // an account the server doesn't know gets the app's own error and stays signed out
        waitForText("This account is not registered", substring = true)
        click("OK")
        // Changing the property before the second tap makes the next sign-in return an account the
        // server knows.
        System.setProperty(StubSignIn.ACCOUNT, "john.smith@example.org")
        click("Google")
        // The notification prompt follows a successful sign-in, so its text marks that sign-in
        // went through.
        waitForText("Allow notifications to get assignment reminders and sign-in confirmations.")
        click("No thanks")
        waitForText("Replace air filters")
    }

    @Test // J04
    fun signInAccountIsLinkedAfterAnInvite() {
        launch("https://app.timecard.example/invite/accept/INVITE-MARY-PUBLISHER", "mary.home@example.org")
        waitForText("Link a sign-in account")
        click("Google")
        // The link request has to reach the server before the notification prompt is dismissed.
        awaitServed("POST auth/link/google")
        click("No thanks")
        waitForText("My reports")
        openProfile(signedIn = true)
        scrollTo("mary.home@example.org")
    }

    @Test // J09
    fun signOutFromTheProfileEndsTheSession() {
        openProfile()
        scrollTo("Sign out")
        click("Sign out")
        waitForText("Do you want to sign out of this device?")
        // The dialog's confirm button comes after the profile row's "Sign out", so the last
        // matching node is taken.
        compose.onAllNodesWithText("Sign out").let { it[it.fetchSemanticsNodes().size - 1] }.performClick()
        // The email prompt marks the signed-out sign-in screen.
        waitForText("Confirm your email address")
        assertFalse(koin<AuthRepository>().currentAuthState.isAuthenticated)
        // the next user signs in with Google and declines the notification prompt once
        System.setProperty(StubSignIn.ACCOUNT, "paul.brown@example.org")
        click("Google")
        click("No thanks")
        // Paul's home lists his territory, which shows that the new session belongs to him.
        waitForText("1 — North Riverside")
    }

    @Test
    fun absenceIsEditedAndDeletedFromTheProfile() {
        openProfile()
        click("Conference")
        waitForText("Notes")
        // The absence editor has one text field, the notes, so the node that accepts text is that
        // field.
        compose.onNode(hasSetTextAction()).performTextReplacement("Conference trip")
        compose.onNodeWithContentDescription("Save").performClick()
        // The seed's "Conference" absence has id 4, so both the save and the delete hit that path.
        awaitServed("PUT scheduling/absence/4")
        click("Conference trip")
        compose.onNodeWithContentDescription("Delete").performClick()
        awaitServed("DELETE scheduling/absence/4")
        waitForText("Riverside")
        // After deletion the row may take a moment to leave, so the test polls until no node with
        // the edited note is left.
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Conference trip").fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun absenceIsAddedFromTheProfile() {
        openProfile()
        // click takes the first "Add", which here opens a new absence. Inside the editor, the
        // later "Add" taps open the date pickers.
        click("Add")
        waitForText("Notes")
        // without dates it can't be saved
        compose.onNodeWithContentDescription("Save").assertIsNotEnabled()
        // From and Through: today, each picked in the date picker
        val today = LocalDate.now().format(DateTimeFormatter.ofPattern("MMMM d, yyyy", Locale.US))
        // The first pass fills From and the second fills Through, both with today.
        repeat(2) {
            click("Add")
            // The picker composes after the tap, so the test waits for a clickable day cell before
            // clicking it.
            compose.waitUntil(20_000) { compose.onAllNodes(hasText(today, substring = true) and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
            compose.onNode(hasText(today, substring = true) and hasClickAction()).performClick()
            click("OK")
        }
        compose.onNode(hasSetTextAction()).performTextInput("Family visit")
        compose.onNodeWithContentDescription("Save").performClick()
        awaitServed("POST scheduling/absence")
        waitForText("Riverside")
        waitForText("Family visit")
        // The note has to reach the stored absences, which shows the POST body carried it.
        assertTrue(backend["absences"].any { it["note"]?.jsonPrimitive?.content == "Family visit" })
    }

    @Test
    fun contactInfoIsEdited() {
        openProfile()
        click("Contact information")
        waitForText("12 Oak St")
        click("Edit")
        // The current values of the fields serve as locators, and performTextReplacement clears
        // the old text before typing.
        compose.onNodeWithText("555-0101").performTextReplacement("555-0111")
        compose.onNodeWithText("12 Oak St").performTextReplacement("14 Oak St")
        click("Save")
        awaitServed("PATCH fsreport/users/me")
        waitForText("555-0111")
        // One PATCH updates both user 1's phone and address 1's first line, checked in the backend
        // store.
        assertEquals("555-0111", backend["users"].first { it["id"]?.jsonPrimitive?.content == "1" }["cellPhone"]?.jsonPrimitive?.content)
        assertEquals("14 Oak St", backend["addresses"].first { it["id"]?.jsonPrimitive?.content == "1" }["line1"]?.jsonPrimitive?.content)
    }

    @Test
    fun emergencyContactIsEdited() {
        openProfile()
        click("Emergency contacts")
        click("Anna Smith")
        click("Edit")
        // The editable field holding the name is picked, not the list row that shows the same
        // text.
        compose.onNode(hasSetTextAction() and hasText("Anna Smith")).performTextReplacement("Anna B. Smith")
        click("Save")
        awaitServed("PUT fsreport/emergencycontacts/1")
        waitForText("Anna B. Smith", substring = true)
    }

    @Test
    fun lastEmergencyContactIsDeleted() {
        openProfile()
        click("Emergency contacts")
        waitForText("Anna Smith")
        click("Delete")
        waitForText("Delete emergency contact")
        // The confirm button of the dialog is the last "Delete" node.
        compose.onAllNodesWithText("Delete").let { it[it.fetchSemanticsNodes().size - 1] }.performClick()
        awaitServed("DELETE fsreport/emergencycontacts/1/1")
        // Deleting the only contact leaves the empty-list message.
        waitForText("No emergency contacts found.")
        assertTrue(compose.onAllNodesWithText("Anna Smith").fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun donateAsksTheServerForAPaymentIntent() {
        openProfile()
        scrollTo("Donate")
        click("Donate")
        // The backslash keeps the dollar sign literal instead of starting a string template.
        waitForText("\$ USD")
        compose.onNode(hasSetTextAction()).performTextReplacement("5")
        // The clickable "Donate" button in the form is matched, not the profile row that was used
        // to open it.
        compose.onNode(hasText("Donate") and hasClickAction()).performClick()
        awaitServed("POST payment/stripe/intent")
    }

    @Test // J08
    fun biometricLockUnlocksOrSignsOut() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // The shadowed manager reports that strong biometrics can authenticate, so the profile
        // offers the biometric switch.
        Shadow.extract<ShadowBiometricManager>(context.getSystemService(BiometricManager::class.java)).apply {
            setCanAuthenticate(true)
            setAuthenticatorType(BiometricManager.Authenticators.BIOMETRIC_STRONG)
        }
        openProfile()
        scrollTo("Confirm your identity to continue")
        // The third toggle is taken to be the biometric lock.
        compose.onAllNodes(isToggleable())[2].performClick()
        // The wait ends once the stored minutes are 0, the value the toggle stores here.
        compose.waitUntil(5_000) { koin<GlobalSettingsRepository>().deviceBiometricAuthMinutes == 0L }
        scenario!!.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        waitForText("My reports")
        // Stepping the activity back to STARTED and forward to RESUMED pauses and resumes it,
        // after which the lock screen with "Unlock" must appear.
        val lock = {
            scenario!!.moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)
            waitForText("Unlock")
        }
        lock()
        // the home screen behind the lock takes no clicks
        compose.onNode(hasContentDescription("Home") and hasClickAction() and !hasText("Home")).performClick()
        compose.waitForIdle()
        assertTrue(compose.onAllNodesWithText("Riverside").fetchSemanticsNodes().isEmpty())
        // A successful biometric result dismisses the lock and shows home again.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Unlock").fetchSemanticsNodes().isEmpty() }
        waitForText("My reports")
        lock()
        // After one failed attempt, cancelling the prompt signs the user out instead of unlocking.
        ShadowBiometricPrompt.failCurrentSessionOnce()
        click("Cancel")
        // signed out, on the sign-in screen (which then waits on the device's credential store)
        compose.waitUntil(20_000) { !koin<AuthRepository>().currentAuthState.isAuthenticated }
        compose.waitUntil(5_000) { compose.onAllNodesWithText("My reports").fetchSemanticsNodes().isEmpty() }
    }

    @Test // J54 (with J22 and J34), on a device in the congregation's time zone
    fun assignmentsAndShiftsGoToTheChosenCalendar() {
        // Two device calendars are installed. Choosing "Work" stores calendar id 2, as the
        // calendarId assertion below checks.
        val calendar = DeviceCalendar.install("Personal", "Work")
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(READ_CALENDAR, WRITE_CALENDAR)
        val deviceZone = TimeZone.getDefault()
        // The original zone is saved first and restored in the finally block, so later tests keep
        // the device zone.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Chicago"))
        // with(DayOfWeek.MONDAY) moves within the Monday-to-Sunday week, so on a Sunday it goes
        // back six days and on a Monday it stays.
        val monday = LocalDate.now().with(DayOfWeek.MONDAY)
        // Collects the start times of events with that title in calendar 2 only.
        fun startOf(title: String) = calendar.events.filter { it["title"] == title && it["calendar_id"] == 2L }.map { it["dtstart"] }
        // A one-item list of the epoch millis for that hour in the default zone, now Chicago.
        // Comparing it with startOf therefore expects exactly one such event.
        fun at(day: LocalDate, hour: Int) = listOf(day.atTime(hour, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli())
        try {
            openProfile()
            scrollTo("Add assignments to calendar")
            // The second toggle is taken to be the calendar switch; turning it on opens the
            // calendar choice.
            compose.onAllNodes(isToggleable())[1].performClick()
            waitForText("Personal")
            click("Work")
            compose.onAllNodes(isToggleable())[1].assertIsOn()
            assertEquals(2L, koin<GlobalSettingsRepository>().calendarId)
            scenario!!.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            // J22: John accepts his maintenance task of Friday (at the midweek meeting's time), then releases it
            compose.onNode(hasText("Assignments") and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab)).performClick()
            waitForText("Replace air filters")
            compose.onAllNodesWithText("Accept")[0].performClick()
            // Friday is Monday plus 4, and the task's event must start at 19:00 on that day.
            waitFor { startOf("Replace air filters") == at(monday.plusDays(4), 19) }
            // The second "Accepted" node is the one that opens the release action.
            compose.onAllNodesWithText("Accepted")[1].performClick()
            click("Release")
            // The last "Decline" is the confirmation dialog's, and releasing the task removes its
            // event.
            compose.onAllNodesWithText("Decline").let { it[it.fetchSemanticsNodes().size - 1] }.performClick()
            waitFor { calendar.events.isEmpty() }
            // J34: his Saturday shift at 10:00 declined, accepted again, and declined
            compose.onNode(hasText("Metro") and hasClickAction()).performClick()
            // The shift's day is found by the same date label the app builds with
            // formattedLocalDate.
            click(monday.plusDays(5).formattedLocalDate()!!)
            click("Decline")
            // Declining the shift sends exactly one schedules PUT, so later ones would break this
            // equality.
            waitFor { served("PUT smpw/schedules") == 1 }
            click("Accept")
            // Saturday is Monday plus 5, and accepting again adds an event at 10:00.
            waitFor { startOf("Metro - Central Plaza") == at(monday.plusDays(5), 10) }
            click("Decline")
            waitFor { calendar.events.isEmpty() }
        } finally {
            // This runs even when a step fails, so a failure does not leave Chicago as the default
            // zone.
            TimeZone.setDefault(deviceZone)
        }
    }
}
