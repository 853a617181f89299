package com.weldato.hourglasstime.jobs

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.weldato.hourglasstime.MainActivity
import com.weldato.hourglasstime.repository.StandInTest
import com.weldato.hourglasstime.stubs.signin.StubSignIn
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.robolectric.shadows.ShadowServiceManager

/**
 * Base of the job tests: the app started as a user starts it, signed in through an invite link
 * against the back-end stand-in, on its home screen.
 */
abstract class JobTest : StandInTest() {
    @get:Rule
    val compose = createEmptyComposeRule()
    var scenario: ActivityScenario<MainActivity>? = null

    @Before
    fun useTheSignInStandIn() {
        // Without the platform's credential service, Credential Manager takes the only provider the
        // manifest names: the Google sign-in stand-in of stubs/signin (src/test/AndroidManifest.xml).
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)
    }

    @After
    fun closeApp() {
        scenario?.close()
        System.clearProperty(StubSignIn.ACCOUNT)
    }

    fun waitForText(text: String, substring: Boolean = false) = compose.waitUntil(20_000) {
        compose.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()
    }

    fun click(text: String) {
        waitForText(text)
        compose.onAllNodesWithText(text)[0].performClick()
    }

    /** Opens the app by an invite link of the seed and waits for the home screen. */
    fun openAppAs(invite: String = "INVITE-JOHN-ELDER") {
        launch("https://app.timecard.example/invite/accept/$invite")
        click("No thanks")
        waitForText("My reports")
    }

    /** Opens MainActivity by [link], or as the launcher does without one; [googleAccount] is the device's Google account. */
    fun launch(link: String? = null, googleAccount: String? = null) {
        googleAccount?.let { System.setProperty(StubSignIn.ACCOUNT, it) }
        val intent = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
        scenario = ActivityScenario.launch(link?.let { intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(it)) } ?: intent)
    }
}
